package javax.microedition.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * HttpConnectionImpl returns its URLConnection's output stream for this.
 */
public interface OutputConnection extends Connection
{
	// Connection that opens an output stream.
	public OutputStream openOutputStream() throws IOException;
}
