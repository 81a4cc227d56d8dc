package javax.microedition.net;

import java.io.IOException;

/**
 * Base of every connection.
 */
public interface Connection
{
	public void close() throws IOException;
}
