package javax.microedition.a;

import java.io.IOException;
import java.io.OutputStream;

/**
 * d returns its URLConnection's output stream for this.
 */
public interface h extends a
{
	// Connection that opens an output stream.
	public OutputStream IB() throws IOException;
}
