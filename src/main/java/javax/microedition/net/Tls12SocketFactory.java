/*
 * An SSLSocketFactory that wraps the default TLS context's factory and sets every SSLSocket it
 * creates to allow only TLSv1.2. HttpsConnectionImpl installs it as the default from API 16 on.
 */
package javax.microedition.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class Tls12SocketFactory extends SSLSocketFactory {
	private SSLSocketFactory delegate;

	public Tls12SocketFactory()
			throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// With null managers and null random, the context uses the platform default key managers,
		// trust managers and SecureRandom.
		context.init(null, null, null);
		this.delegate = context.getSocketFactory();
	}

	// Restricts SSL sockets to TLSv1.2.
	private static Socket enableTls12(Socket socket) {
		// Anything that is not an SSLSocket, including null, is returned unchanged.
		// setEnabledProtocols replaces the whole list, so other versions are turned off. It throws
		// IllegalArgumentException if the platform lacks TLSv1.2, so socket creation fails rather
		// than falling back to an older version.
		if (socket != null && socket instanceof SSLSocket) {
			((SSLSocket) socket)
					.setEnabledProtocols(new String[] { "TLSv1.2" });
		}
		return socket;
	}

	@Override
	public final Socket createSocket(String host, int port) throws IOException {
		// Every createSocket overload goes through enableTls12, so every SSL socket from here is
		// narrowed the same way.
		return enableTls12(this.delegate.createSocket(host, port));
	}

	@Override
	public final Socket createSocket(String host, int port,
			InetAddress localHost, int localPort) throws IOException {
		return enableTls12(this.delegate.createSocket(host, port, localHost,
				localPort));
	}

	@Override
	public final Socket createSocket(InetAddress host, int port)
			throws IOException {
		return enableTls12(this.delegate.createSocket(host, port));
	}

	@Override
	public final Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return enableTls12(this.delegate.createSocket(address, port,
				localAddress, localPort));
	}

	@Override
	public final Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		// This form wraps an already connected socket s in SSL, and the result is narrowed like
		// the others.
		return enableTls12(this.delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public final String[] getDefaultCipherSuites() {
		// Cipher suites pass through from the delegate unchanged; only the protocol list is
		// narrowed.
		return this.delegate.getDefaultCipherSuites();
	}

	@Override
	public final String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}
}
