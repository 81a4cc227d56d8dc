package com.solsatra.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import org.json.JSONObject;

/**
 * Stand-in of the game's online service (the server is not rebuilt), for the tests and the start command: an HTTP
 * server on loopback that answers each path from the reply it is given (404 otherwise), keeps what is POSTed and the
 * player's profile at /profile (GET, POST ?mode=set|merge, DELETE). It points AccessTokens' URLs at itself.
 */
public final class ServiceServer {
    private final HttpServer server;
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /** Each request as "METHOD /path?query", followed by " Bearer token" when it carried one. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The player's profile as JSON text; null when there is none (GET answers 404). */
    public volatile String profile;
    /** The server's address, e.g. http://localhost:41234. */
    public final String base;

    public ServiceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        AccessTokens.dataCentersUrl = base + "/datacenters";
        AccessTokens.authUrl = base + "/token";
        AccessTokens.versionUrl = base + "/version";
        AccessTokens.permissionUrl = base + "/permission";
        AccessTokens.fileUrl = base + "/files/";
        AccessTokens.assetUrl = base + "/assets/";
        AccessTokens.profileUrl = base + "/profile";
    }

    /** The bodies POSTed to each path. */
    public final Map<String, List<byte[]>> posted = new ConcurrentHashMap<>();
    /** Requests of these paths wait until their latch is counted down, as over a slow network. */
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    /** Answers GETs and POSTs of path with status and body from now on. */
    public void reply(String path, int status, String body) {
        reply(path, status, body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Likewise with bytes, and an ETag header when etag is not null (HEADs get the headers only). */
    public void reply(String path, int status, byte[] body, String etag) {
        replies.put(path, new Object[] {status, body, etag});
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests so far whose text contains part. */
    public long count(String part) {
        return requests.stream().filter(r -> r.contains(part)).count();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bytes, StandardCharsets.UTF_8);
        if (method.equals("POST")) {
            posted.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(bytes);
        }
        requests.add(method + " " + path + (query == null ? "" : "?" + query) + (auth == null ? "" : " " + auth));
        if (held.containsKey(path)) {
            try {
                held.get(path).await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        int status = 404;
        String text = "";
        byte[] out = null;
        try {
            if (path.equals("/profile")) {
                if (method.equals("GET") && profile != null) {
                    status = 200;
                    text = profile;
                } else if (method.equals("POST")) {
                    JSONObject merged = query.contains("mode=merge") && profile != null ? new JSONObject(profile) : new JSONObject();
                    JSONObject sent = new JSONObject(body);
                    for (java.util.Iterator<String> keys = sent.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        merged.put(key, sent.get(key));
                    }
                    profile = merged.toString();
                    status = 200;
                } else if (method.equals("DELETE")) {
                    profile = null;
                    status = 200;
                }
            } else if (replies.containsKey(path)) {
                Object[] reply = replies.get(path);
                status = (Integer) reply[0];
                text = null;
                out = method.equals("HEAD") ? new byte[0] : (byte[]) reply[1];
                if (reply[2] != null) {
                    exchange.getResponseHeaders().add("ETag", (String) reply[2]);
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        if (text != null) {
            out = text.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
