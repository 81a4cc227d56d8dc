package javax.microedition.net;

import java.io.IOException;

/**
 * Opens a connection by the scheme of its URL: "http" gives an HTTP connection
 * (HttpConnectionImpl), "https" an HTTPS one (HttpsConnectionImpl) and "socket" a TCP socket
 * (SocketConnectionImpl, "socket://host:port").
 */
public final class Connector
{
	private Connector()
	{
	}

	public static Connection open(String url) throws IOException
	{
		String lower = url.toLowerCase();
		if (lower.startsWith("https:"))
		{
			return new HttpsConnectionImpl(url, 3);
		}
		if (lower.startsWith("http:"))
		{
			return new HttpConnectionImpl(url, 3);
		}
		if (lower.startsWith("socket:"))
		{
			return new SocketConnectionImpl(url);
		}
		throw new ActivityLaunchException(url);
	}
}
