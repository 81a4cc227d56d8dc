/*
 * An HTTPS counterpart of HttpConnectionImpl. Before opening the URL, the constructor replaces
 * HttpsURLConnection's process-wide default SSL socket factory, so every later HttpsURLConnection
 * uses it, not just this one. If setting the factory fails, the error is printed and the previous
 * default stays. No request method is set, so HttpURLConnection's default GET applies. Without an
 * HttpsURLConnection view, the code and message fall back to 200 and "OK", setRequestMethod is a
 * no-op and close does nothing.
 */
package javax.microedition.net;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpsConnectionImpl implements HttpConnection {
	private boolean hk = false;
	private URLConnection connection;
	private HttpsURLConnection httpsConnection;

	public HttpsConnectionImpl(String url, int mode) throws IOException {
		try {
			// Below API 16, a TLS context with default managers is used. From API 16 on,
			// Tls12SocketFactory limits sockets to TLSv1.2.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				SSLContext sc = SSLContext.getInstance("TLS");
				// With null key and trust managers, init uses the platform defaults.
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			} else {
				// The factory's constructor can throw KeyManagementException or
				// NoSuchAlgorithmException, which the catch below swallows.
				HttpsURLConnection.setDefaultSSLSocketFactory(new Tls12SocketFactory());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		URL u = new URL(url);
		this.connection = u.openConnection();
		if (this.connection instanceof HttpsURLConnection)
			this.httpsConnection = (HttpsURLConnection) this.connection;
		// Output is enabled only when a body is sent (openOutputStream): with it, Android sends a GET as a POST.
		this.connection.setDoInput(true);
	}

	@Override
	public final int getHeaderFieldInt(String headerName, int defaultValue) {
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
		// Like the HTTP class, this must be called before anything connects, or setDoOutput throws
		// IllegalStateException.
		this.connection.setDoOutput(true);
		return this.connection.getOutputStream();
	}

	@Override
	public final int getResponseCode() throws IOException {
		return this.httpsConnection != null ? this.httpsConnection.getResponseCode() : HTTP_OK;
	}

	@Override
	public final String getResponseMessage() throws IOException {
		return this.httpsConnection != null ? this.httpsConnection.getResponseMessage() : "OK";
	}

	@Override
	public final long getDate() {
		return this.connection.getDate();
	}

	@Override
	public final void setRequestMethod(String method) throws ProtocolException {
		if (this.httpsConnection != null)
			this.httpsConnection.setRequestMethod(method);
	}

	@Override
	public final String getHeaderField(String key) {
		return this.connection.getHeaderField(key);
	}

	@Override
	public final void close() {
		if (this.httpsConnection != null) {
			this.httpsConnection.disconnect();
		}
	}
}
