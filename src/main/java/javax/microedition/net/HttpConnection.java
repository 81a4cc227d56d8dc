package javax.microedition.net;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * HTTP-style connection. In HttpConnectionImpl, a non-HTTP URL answers 200 and "OK" for the code
 * and the message.
 */
public abstract interface HttpConnection extends StreamConnection {
    public static final int HTTP_OK = 200;
    public abstract int getHeaderFieldInt(String headerName, int defaultValue);
    public abstract void setRequestProperty(String key, String value);
    public abstract int getResponseCode() throws IOException;
    public abstract String getResponseMessage() throws IOException;
    public abstract long getDate();
    public abstract void setRequestMethod(String method) throws ProtocolException;
    public abstract String getHeaderField(String field);
}
