/*
 * Plain holder for a response's entity tag, body bytes, key and HTTP status.
 */
package com.solsatra.http;

public final class HttpResponse
{
    public String etag;
    public byte[] data;
    public String key;
    public int statusCode;
}
