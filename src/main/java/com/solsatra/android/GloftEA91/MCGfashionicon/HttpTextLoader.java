package com.solsatra.android.GloftEA91.MCGfashionicon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.net.Connector;
import javax.microedition.net.HttpConnection;

/**
 * Loads text via HTTP
 * <p>
 * The result of the process can be found in the attribute "result". When
 * an error occurs during the download proccess, the failed attribute will be true
 */
public final class HttpTextLoader implements Runnable {

    /**
     * url that will be downloaded
     */
    private String url;
    /**
     * result of the download operation
     */
    public String result;
    /**
     * response code of the request (usually 200)
     */
    private int responseCode;
    /**
     * true if an error occured during the download proccess
     */
    public boolean failed;
    /**
     * used to prevent the connection from being made twice
     */
    boolean busy;
    private HttpConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Thread worker;
    private boolean active = true;
    private boolean closed;
    private boolean aborted;

    public HttpTextLoader() {
        this(true);
    }

    private HttpTextLoader(boolean active) {
    }

    /**
     * Ends connection
     */
    public final synchronized void disconnect() {
        // The closed flag makes a second call return at once. Close failures are ignored, and busy
        // is cleared so a waiting fetch can continue.
        if (closed) {
            return;
        }
        closed = true;
        if (connection != null) {
            if (inputStream != null) {
                try {
                    synchronized (connection) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                try {
                    synchronized (connection) {
                        connection.close();
                    }
                } catch (Exception e) {
                }
            }
            if (outputStream != null) {
                try {
                    synchronized (outputStream) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                }
            }
            outputStream = null;
        }
        inputStream = null;
        connection = null;
        busy = false;
        worker = null;
    }

    /**
     * Initializes de download proccess
     *
     * @param server url of the server
     * @param param  parameters that will be added to the url
     */
    public final void fetch(String server, String param) {
        aborted = false;

        // Polls every 50 ms until the previous download clears busy; there is no timeout.
        while (busy) {
            try {
                // Wait
                synchronized (this) {
                    wait(50);
                }
            } catch (Exception e) {
            }
        }
        disconnect();
        result = null;

        busy = true;
        // closed must be reset before the worker starts, or run() returns at its first closed
        // check.
        closed = false;
        url = new StringBuffer().append(server).append(param).toString();
        failed = false;

        worker = new Thread(this);
        worker.start();
    }

    /**
     * download task
     */
    @Override
    public final void run() {
        if (url == null) {
            disconnect();
            failed = true;
            busy = false;
            return;
        }
        try {
            failed = false;

            // A disconnect() from another thread sets closed; this check and the later ones end
            // the download with result left null.
            if (closed) {
                busy = false;
                return;
            }

            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Connection", "close");
            responseCode = connection.getResponseCode();

            connection.getResponseMessage();
            connection.getDate();

            if (responseCode != HttpConnection.HTTP_OK) {
                disconnect();
                failed = true;
                busy = false;
                return;
            }

            if (closed) {
                busy = false;
                return;
            }

            synchronized (connection) {
                inputStream = connection.openInputStream();
            }

            // Retrieve data from http resource

            Thread.yield();

            final ByteArrayOutputStream bufOs = new ByteArrayOutputStream();

            int chunk = 16;
            int i = chunk;
            byte[] b = new byte[chunk];

            int bb = 0;
            int read = 0;

            while (bb != -1) {
                if (closed) {
                    busy = false;
                    return;
                }

                // Vaciar el buffer entre lectura y lectura
                for (i = 0; i < chunk; i++) {
                    b[i] = 0;
                }
                read = inputStream.read(b, 0, chunk);
                bb = read;
                if (bb == -1) {
                    break;
                }
                // All bytes read into the chunk are written
                bufOs.write(b, 0, read);
            }

            // Decoded with the platform default charset.
            result = bufOs.toString();

            bufOs.toByteArray();
        } catch (Exception e) {

            // Any exception leaves failed true, and the finally block still calls disconnect().
            failed = true;
            busy = false;
        } finally {
            disconnect();
        }
    }

}
