package javax.microedition.a;

import java.io.IOException;

/**
 * Base of every connection.
 */
public interface a
{
	public void close() throws IOException;
}
