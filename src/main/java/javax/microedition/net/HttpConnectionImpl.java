package javax.microedition.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public final class HttpConnectionImpl implements HttpConnection {
    private URLConnection bij;
    private HttpURLConnection bik;

    /**
     * Only HTTP connections get a request method here; other schemes keep what openConnection
     * returned.
     */
    public HttpConnectionImpl(String urlStr, int i) throws IOException {
        URL url = new URL(urlStr);
        this.bij = url.openConnection();
        if (this.bij instanceof HttpURLConnection) {
            this.bik = (HttpURLConnection) this.bij;
            this.bik.setRequestMethod("GET");
        }
        // Input is enabled before connecting, because URLConnection rejects these setters once it
        // is connected. Output is enabled only when a body is sent (openOutputStream): with it, Android sends a
        // GET as a POST.
        this.bij.setDoInput(true);
    }

    @Override
    public final int getHeaderFieldInt(String headerName, int defaultValue) {
        return this.bij.getHeaderFieldInt(headerName, defaultValue);
    }

    @Override
    public final void setRequestProperty(String key, String value) {
        this.bij.setRequestProperty(key, value);
    }

    @Override
    public final InputStream openInputStream() throws IOException {
        return this.bij.getInputStream();
    }

    @Override
    public final OutputStream openOutputStream() throws IOException {
        this.bij.setDoOutput(true);
        return this.bij.getOutputStream();
    }

    @Override
    public final int getResponseCode() throws IOException {
        // A non-HTTP connection has no status line, so callers see 200 and stay on the success
        // path.
        return this.bik != null ? this.bik.getResponseCode() : 200;
    }

    @Override
    public final String getResponseMessage() throws IOException {
        return this.bik != null ? this.bik.getResponseMessage() : "OK";
    }

    @Override
    public final long getDate() {
        return this.bij.getDate();
    }

    @Override
    public final void setRequestMethod(String method) throws ProtocolException {
        // Has no effect on non-HTTP connections.
        if (this.bik != null) {
            this.bik.setRequestMethod(method);
        }
    }

    @Override
    public final String getHeaderField(String key) {
        return this.bij.getHeaderField(key);
    }

    @Override
    public final void close() {
        // Only HTTP connections are disconnected; other connection types are left open.
        if (this.bik != null) {
            this.bik.disconnect();
        }
    }
}
