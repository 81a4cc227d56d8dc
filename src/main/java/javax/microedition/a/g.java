package javax.microedition.a;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implemented through c by d, which returns its URLConnection's input stream here.
 */
public interface g extends a, h
{
	// Connection that opens an input stream; the output stream comes from h.
	public InputStream IA() throws IOException;
}
