/*
 * Runs one HTTP request at a time on a worker thread and leaves the outcome in public fields such
 * as responseCode, responseText, body and errored. redirect calls start, which waits for any
 * running request, cancels and clears the previous one, builds the final URL and starts run on a
 * new thread. run splits the URL into protocol, host, port and path, opens an HttpURLConnection
 * with the method chosen by requestType, sends queued headers and any POST body, then reads the
 * status, the requested response headers and the body. cancel is shared by both threads: it closes
 * the streams and connection and clears running, which awaitIdle polls.
 */
package com.solsatra.http;

import com.solsatra.android.wrapper.ActivityProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class HttpRequest implements Runnable
{
    /**
     * Final request URL: for every method but POST it already carries the postData query, and
     * toString prints it.
     */
    private String url;
    public String responseText;
    public Exception exception;

    /**
     * When set and the server sends a positive Content-Length, the body is read straight into a
     * byte array of that size instead of a growing stream.
     */
    boolean presized;
    /**
     * Set by start before the worker begins and cleared by cancel or on run's exit paths;
     * awaitIdle polls it, so the next start waits for this request.
     */
    private boolean running;

    /**
     * Reused read chunk; each read takes at most 1024 bytes.
     */
    private byte[] buffer = new byte[1024];
    public byte[] body;

    /**
     * Sent as Content-Type only with POST requests.
     */
    private String contentType = "application/x-www-form-urlencoded";
    private String postData;

    public boolean errored;
    private boolean aborted;

    /**
     * When non-empty, each entry is set as a request property and the map is then cleared, so
     * these headers apply to one request only.
     */
    HashMap requestHeaders;
    public HashMap responseHeaders;
    /**
     * Names queued by addResponseHeader; readResponseHeaders looks each one up once and empties
     * the list, so names must be added again before every request.
     */
    private ArrayList headerNames;

    /**
     * Set by cancel and cleared by start; run checks it before connecting, before opening the
     * input stream and before each read, so a cancel from another thread stops a download at the
     * next chunk.
     */
    private boolean cancelled;
    /**
     * The worker started by start; run's finally block compares it with the current thread to
     * decide whether it still owns the connection.
     */
    private Thread thread;

    private String tag;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;

    /**
     * 0 GET, 1 POST, 2 DELETE, 3 HEAD, as run maps them.
     */
    private int requestType;
    private boolean redirected;
    /**
     * True from the constructor; when false, run stores the requested headers and a fixed message
     * instead of reading the body.
     */
    boolean followRedirects;
    public int responseCode;
    public String responseMessage;
    /**
     * From HttpURLConnection.getDate: milliseconds since the epoch, or 0 when the response has no
     * Date header.
     */
    public long responseDate;

    public HttpRequest()
    {
        followRedirects = true;
        // The decimal identity hash code, used only to label toString output.
        tag = "" + hashCode();
    }

    /**
     * Polls every 50 ms while a request runs; an interruption is stored in exception and the wait
     * goes on, so the caller blocks until running is cleared.
     */
    private void awaitIdle()
    {
        while (running)
        {
            try
            {
                synchronized (this)
                {
                    wait(50L);
                }
            }
            catch (Exception e)
            {
                exception = e;
            }
        }
    }

    /**
     * Only names with a non-null value enter responseHeaders, which addResponseHeader created
     * together with the list; a lookup that throws is skipped.
     */
    private void readResponseHeaders()
    {
        if (headerNames != null && headerNames.size() > 0)
        {
            for (int i = 0; i < headerNames.size(); i++)
            {
                String name = (String) headerNames.get(i);
                try
                {
                    String value = connection.getHeaderField(name);
                    if (value != null)
                    {
                        responseHeaders.put(name, value);
                    }
                }
                catch (Exception e)
                {
                }
            }
            headerNames.clear();
        }
    }

    /**
     * Explicit text wins over the stream; otherwise the bytes are decoded as UTF-8, and the stream
     * is emptied either way.
     */
    private synchronized void storeResult(ByteArrayOutputStream baos, String text) throws UnsupportedEncodingException
    {
        if (text != null)
            responseText = text;
        else
            responseText = baos.toString("UTF-8");
        baos.reset();
    }

    private void start(String url, String postData, int requestType, boolean supportAutomaticRedirect)
    {
        this.requestType = requestType;
        String reqType[] = {"GET", "POST", "DELETE", "HEAD"};

        // Waits for a running request to finish, then reset cancels any leftover connection and
        // clears the previous result.
        awaitIdle();
        reset();

        // Set before the thread starts so that a start from another thread already waits in
        // awaitIdle.
        running = true;
        cancelled = false;

        if (requestType == 1)
        {
            this.url = url;
            this.postData = postData;
        }
        else
        {
            if (postData != null && !"".equals(postData))
            {
                this.url = url + (!postData.startsWith("?") && !url.endsWith("?") ? "?" + postData: postData);
            }
            else
            {
                this.url = url;
            }
        }

        errored = false;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Acts once per request: the cancelled flag makes later calls return at once until start
     * clears it. Closes the input stream, disconnects and closes the output stream, recording any
     * failure in exception, then drops the references, clears running and reports
     * ActivityProvider.onConnectionClosed.
     */
    private synchronized void cancel()
    {
        if (cancelled)
            return;
        cancelled = true;

        if (connection != null)
        {
            if (inputStream != null)
            {
                try
                {
                    synchronized (connection)
                    {
                        inputStream.close();
                    }
                }
                catch (Exception e)
                {
                    exception = e;
                }
            }
            if (connection != null)
            {
                try
                {
                    synchronized (connection)
                    {
                        connection.disconnect();
                    }
                }
                catch (Exception e)
                {
                    exception = e;
                }
            }
            if (outputStream != null)
            {
                try
                {
                    synchronized (outputStream)
                    {
                        outputStream.close();
                    }
                }
                catch (Exception e)
                {
                    exception = e;
                }
            }
            outputStream = null;
        }

        inputStream = null;
        connection = null;
        running = false;
        thread = null;

        ActivityProvider.onConnectionClosed();
        aborted = false;
    }

    private static String getProtocol(String url)
    {
        int idx = url.indexOf("://");
        if (idx != -1)
        {
            return url.substring(0, idx);
        }
        return null;
    }

    private static String getHost(String url)
    {
        if (getProtocol(url) != null)
        {
            url = stripProtocol(url);
        }
        int idx = url.indexOf("/");
        int q = url.indexOf("?");
        if (q != -1 && (idx == -1 || q < idx))
        {
            idx = q;
        }
        return "" + (idx != -1 ? url.substring(0, idx): url);
    }

    /**
     * Requires a scheme; without "://" getProtocol returns null and the length() call throws
     * NullPointerException.
     */
    private static String stripProtocol(String url)
    {
        return url.substring(getProtocol(url).length() + 3);
    }

    /**
     * Cancels any request in progress and clears errored, responseText and body; responseHeaders
     * and exception are kept.
     */
    public final void reset()
    {
        cancel();
        errored = false;
        responseText = null;
        body = null;
    }

    /**
     * A name already listed is not added twice; the response map is created here so
     * readResponseHeaders has somewhere to put values.
     */
    public final void addResponseHeader(String header)
    {
        if (headerNames == null)
        {
            headerNames = new ArrayList();
        }
        if (!headerNames.contains(header))
        {
            headerNames.add(header);
        }
        if (responseHeaders == null)
        {
            responseHeaders = new HashMap();
        }
    }

    /**
     * Public way to start a request; run also calls it to follow a 302.
     */
    public final void redirect(String url, String postData, int requestType)
    {
        start(url, postData, requestType, true);
    }

    @Override
    public final void run()
    {
        String portStr;
        String host;
        long t0 = System.currentTimeMillis();
        // A missing URL, or a POST without data, ends as errored at once without opening a
        // connection.
        if (url == null) {
            aborted = true;
            cancel();
            errored = true;
            running = false;
            return;
        } else if (requestType == 1 && postData == null) {
            aborted = true;
            cancel();
            errored = true;
            running = false;
            return;
        }
    	try
    	{
            String protocol;
	        errored = false;
	        // When cancelled before connecting, control skips to clearing running below.
	        if (!cancelled)
	        {
	            protocol = getProtocol(url);
	            host = getHost(url);
	            int idx1 = host.indexOf(":");
	            if (idx1 != -1)
	            {
	                host = host.substring(0, idx1);
	            }
	            portStr = getHost(url);
	            int idx2 = portStr.indexOf(":");
	            if (idx2 != -1)
	            {
	                portStr = portStr.substring(idx2 + 1, portStr.length());
	            } else
                {
                    portStr = null;
                }
	            String after = url;
	            after = getProtocol(after) != null? stripProtocol(after): after;
	            int idx3 = getHost(url).length();
	            after = after.substring(idx3);
	            if (after.startsWith("?"))
	            {
	                after = "/" + after;
	            }
	            // Without an explicit port, https gets 443 and every other scheme gets 80.
	            if (portStr == null)
	            {
	                if ("https".equals(protocol))
	                {
	                    portStr = "443";
	                }
	                else
	                {
	                	portStr = "80";
	                }
	            }
	            // A port that is not a number makes parseInt throw, and the catch below turns that
	            // into errored.
	            URL url = new URL(protocol, host, Integer.parseInt(portStr), after);
	            connection = (HttpURLConnection)url.openConnection();

	            if (requestType == 1)
	            {
	                connection.setDoOutput(true);
	            }
	            else
	            {
	                connection.setDoOutput(false);
	            }
	            if (requestType == 2)
	            {
	                connection.setRequestMethod("DELETE");
	            }
	            if (requestType == 3)
	            {
	                connection.setRequestMethod("HEAD");
                    connection.setRequestProperty("Accept-Encoding", "");
	            }
	            if (requestType == 1)
	            {
	                connection.setRequestMethod("POST");
	            }
	            else if (requestType == 0)
	            {
	                connection.setRequestMethod("GET");
	            }
	            if (requestHeaders != null && requestHeaders.size() > 0)
	            {
	                Iterator it = requestHeaders.keySet().iterator();
	                while (it.hasNext())
	                {
	                    String name = (String) it.next();
	                    String value = (String) requestHeaders.get(name);
	                    connection.setRequestProperty(name, value);
	                }
	                requestHeaders.clear();
	            }
	            // Content-Length counts the bytes from getBytes(), which uses the platform default
	            // charset, so it matches what is written rather than the character count.
	            if (requestType == 1)
	            {
	                connection.setRequestProperty("Content-Type", contentType);
	                String postData = this.postData;
                    byte[] postBytes = postData.getBytes();
                    connection.setRequestProperty("Content-Length", String.valueOf(postBytes.length));
                    outputStream = connection.getOutputStream();
                    outputStream.write(postBytes);
                    outputStream.flush();
                }

                // getResponseCode sends the request and waits for the status; an IOException here
                // reaches the catch below.
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                responseDate = connection.getDate();

	            // A 302 is followed here before followRedirects is checked, with the same method
	            // and, for a POST, postData. The finally block leaves the connection fields to
	            // the new request, which now owns them.
	            if (responseCode == 302)
	            {
	                running = false;
	                redirected = true;
	                redirect(connection.getHeaderField("Location"), requestType == 1 ? postData : null, requestType);
	                return;
	            }
	            if (followRedirects)
	            {
	                if (responseCode == 302)
	                {
	                    running = false;
	                    redirected = true;
	                    redirect(connection.getHeaderField("Location"), postData, requestType);
	                } else {
    	                readResponseHeaders();
    	                // Only 200 and 202 count as success: any other status, such as 404, is
    	                // marked errored and cancelled without reading the body.
    	                if (responseCode != 200 && responseCode != 202)
    	                {
    	                    aborted = true;
    	                    cancel();
    	                    errored = true;
    	                    running = false;
    	                    return;
    	                } else {
	                        if (cancelled)
	                        {
	                            running = false;
	                            return;
	                        }
	                        synchronized (connection)
	                        {
	                            inputStream = connection.getInputStream();
	                        }
	                        Thread.yield();
	                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                        int offset = 0;
	                        int size = 0;
	                        // A Content-Length of -1, meaning unknown, leaves body null, so the
	                        // bytes go to the stream instead.
	                        if (presized)
	                        {
	                            int len = connection.getContentLength();
	                            if (len > 0)
	                            {
	                                body = new byte[len];
	                            }
	                        }
	                        while (size != -1)
	                        {
	                            if (cancelled)
	                            {
	                                running = false;
	                                return;
	                            }
	                            size = inputStream.read(buffer, 0, 1024);
	                            if (size == -1)
	                            {
	                                break;
	                            }
	                            // A chunk goes into a presized body only while it fits: with
	                            // Content-Length 1500, reads of 1024 and then 476 bytes fill it
	                            // exactly.
	                            if (!presized || body == null)
	                            {
	                                baos.write(buffer, 0, size);
	                            }
	                            else if (size > 0 && (offset + size) <= body.length)
	                            {
	                                System.arraycopy(buffer, 0, body, offset, size);
	                                offset += size;
	                            }
	                        }
	                        // With presized set, body ends up filled either way and responseText
	                        // is its UTF-8 text; without it, only responseText is set and body
	                        // stays null.
	                        if (presized && body == null)
	                            body = baos.toByteArray();
	                        if (!presized)
	                            storeResult(baos, null);
	                        else
	                            responseText = new String(body, "UTF-8");
    	                }
	                }
	            }
	            else
	            {
	                readResponseHeaders();
	                responseText = "Auto redirect is disabled";
	            }
	            // Success returns here; finally still cancels so the connection is released.
	            return;
	        }
	        // Reached only when the request was cancelled before connecting.
	        running = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // Any failure, including a malformed URL or an I/O error, leaves errored set and the
            // exception stored.
            errored = true;
            running = false;
            exception = e;
        }
        finally
        {
            // Only the thread that still owns the request cleans up: after a redirect the field
            // names the new worker, and after cancel it is null, so nothing is closed twice.
            if (thread == Thread.currentThread())
            {
                aborted = true;
                cancel();
            }
            redirected = false;
        }
    }

    @Override
    public final String toString()
    {
        return tag + ": " + url;
    }
}
