package com.solsatra.android.GloftEA91;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request of the tracking engine at a time, made on the caller's thread, and its outcome:
 * failed when no reply came, else statusCode and body (null when the reply has none). Redirects
 * are not followed, so a 302 leaves its body here.
 */
final class HttpResponse {
    boolean failed;
    String body;
    int statusCode;

    /**
     * GET of base followed by path.
     */
    void send(String base, String path) {
        request("GET", base + path, null, null);
    }

    void post(String url, byte[] data, String contentType) {
        request("POST", url, data, contentType);
    }

    private void request(String method, String url, byte[] data, String contentType) {
        this.failed = false;
        this.body = null;
        this.statusCode = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(method);
            if (data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            this.statusCode = connection.getResponseCode();
            InputStream in = this.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                if (bytes.size() > 0) {
                    this.body = bytes.toString("UTF-8");
                }
            }
        } catch (Exception e) {
            this.failed = true;
            CacheFileStore.v("HTTP " + method + " " + url + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
