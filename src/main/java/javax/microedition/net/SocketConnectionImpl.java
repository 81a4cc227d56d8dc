/*
 * Opens a TCP socket to the URL's host and port at construction; its streams and close are the
 * socket's own.
 */
package javax.microedition.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnectionImpl implements StreamConnection {

	private Socket socket;

	// Expects "scheme://host:port".
	public SocketConnectionImpl(String host) throws IOException {
		int lastIndex = host.indexOf("://") + 3;
		int firstIndex = host.lastIndexOf(":") + 1;
		String adress = host.substring(lastIndex, firstIndex - 1);
		String port = host.substring(firstIndex);
		// A non-numeric port throws NumberFormatException before any socket is opened.
		this.socket = new Socket(adress, Integer.parseInt(port));
	}

	@Override
	public final InputStream openInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	@Override
	public final OutputStream openOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}

	@Override
	public final void close() throws IOException {
		this.socket.close();
	}
}
