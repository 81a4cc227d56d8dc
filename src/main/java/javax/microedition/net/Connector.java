package javax.microedition.net;

import java.io.IOException;

/**
 * Opens a connection by the scheme of its URL: "http" gives an HTTP connection (a.d), "https" an
 * HTTPS one (a.e) and "socket" a TCP socket (a.i, "socket://host:port").
 */
public final class Connector
{
	private Connector()
	{
	}

	public static javax.microedition.a.a open(String url) throws IOException
	{
		String lower = url.toLowerCase();
		if (lower.startsWith("https:"))
		{
			return new javax.microedition.a.e(url, 3);
		}
		if (lower.startsWith("http:"))
		{
			return new javax.microedition.a.d(url, 3);
		}
		if (lower.startsWith("socket:"))
		{
			return new javax.microedition.a.i(url);
		}
		throw new ActivityLaunchException(url);
	}
}
