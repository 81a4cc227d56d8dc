/*
 * Adapts a java.net URLConnection to HttpConnection. The constructor opens the connection for any
 * URL scheme; for HTTP or HTTPS it keeps the HttpURLConnection view and sets the method to GET.
 * Calls that need HTTP (response code and message, request method, close) use that view and fall
 * back to defaults or do nothing without it. Header, property, date and stream calls go to the
 * plain URLConnection.
 */
package javax.microedition.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public final class HttpConnectionImpl implements HttpConnection {
    private URLConnection connection;
    /**
     * This is the same object as connection for HTTP(S) URLs and null otherwise; every HTTP-only
     * method checks it.
     */
    private HttpURLConnection httpConnection;

    public HttpConnectionImpl(String urlStr, int mode) throws IOException {
        // A malformed URL throws MalformedURLException, which is an IOException.
        URL url = new URL(urlStr);
        this.connection = url.openConnection();
        if (this.connection instanceof HttpURLConnection) {
            this.httpConnection = (HttpURLConnection) this.connection;
            this.httpConnection.setRequestMethod("GET");
        }
        // Input is enabled before connecting, because URLConnection rejects these setters once it
        // is connected. Output is enabled only when a body is sent (openOutputStream): with it, Android sends a
        // GET as a POST.
        this.connection.setDoInput(true);
    }

    @Override
    public final int getHeaderFieldInt(String headerName, int defaultValue) {
        // Returns defaultValue when the header is missing or not a number.
        return this.connection.getHeaderFieldInt(headerName, defaultValue);
    }

    @Override
    public final void setRequestProperty(String key, String value) {
        this.connection.setRequestProperty(key, value);
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        return this.connection.getInputStream();
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
        // setDoOutput throws IllegalStateException once the connection is connected, so a body
        // must be opened before openInputStream or getResponseCode.
        this.connection.setDoOutput(true);
        return this.connection.getOutputStream();
    }

    @Override
    public final int getResponseCode() throws IOException {
        // For a non-HTTP URL this reports 200 without contacting anything; for HTTP it connects
        // and sends the request if that has not happened yet.
        return this.httpConnection != null ? this.httpConnection.getResponseCode() : HTTP_OK;
    }

    @Override
    public final String getResponseMessage() throws IOException {
        return this.httpConnection != null ? this.httpConnection.getResponseMessage() : "OK";
    }

    @Override
    public final long getDate() {
        // Returns 0 when the response has no Date header.
        return this.connection.getDate();
    }

    @Override
    public final void setRequestMethod(String method) throws ProtocolException {
        // This is ignored for non-HTTP URLs; HttpURLConnection throws ProtocolException for an
        // unknown method or once connected.
        if (this.httpConnection != null) {
            this.httpConnection.setRequestMethod(method);
        }
    }

    @Override
    public final String getHeaderField(String key) {
        return this.connection.getHeaderField(key);
    }

    @Override
    public final void close() {
        // For non-HTTP URLs close does nothing.
        if (this.httpConnection != null) {
            this.httpConnection.disconnect();
        }
    }
}
