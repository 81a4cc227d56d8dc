package javax.microedition.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implemented through HttpConnection by HttpConnectionImpl, which returns its URLConnection's
 * input stream here.
 */
public interface StreamConnection extends Connection, OutputConnection
{
	// Connection that opens an input stream; the output stream comes from OutputConnection.
	public InputStream openInputStream() throws IOException;
}
