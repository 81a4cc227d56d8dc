package javax.microedition.net;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * HTTP-style connection. In HttpConnectionImpl, a non-HTTP URL answers 200 and "OK" for the code
 * and the message.
 */
public abstract interface HttpConnection extends StreamConnection {
    public static final int HTTP_OK = 200;
    public abstract int C(String headerName, int defaultValue);
    public abstract void C(String key, String value);
    public abstract int Ix() throws IOException;
    public abstract String Iy() throws IOException;
    public abstract long Iz();
    public abstract void cL(String method) throws ProtocolException;
    public abstract String cM(String field);
}
