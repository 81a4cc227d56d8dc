/*
 * Runs an HTTP server on a free loopback port for tests. Each request is logged as method and
 * path, then answered with the status and body that answer set for that path, or 200 and empty
 * otherwise. A POST answered 200 has its body parsed into events, which awaitEvent polls for. The
 * answers, requests and events are shared between the server's thread and the test thread, so
 * every access holds the instance lock and readers get copies.
 */
package com.solsatra.android.GloftEA91;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the tracking server for the tests, on loopback: answers each path as told (200 with
 * no body otherwise) and keeps the events of the batches POSTed to it.
 */
final class TrackingServer {
    private final HttpServer server;
    private final Map<String, Object[]> answers = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<List<Object>> events = new ArrayList<>();

    TrackingServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = read(exchange.getRequestBody());
            Object[] answer;
            synchronized (this) {
                answer = answers.getOrDefault(path, new Object[] {200, ""});
                requests.add(exchange.getRequestMethod() + " " + path);
            }
            int status = (Integer) answer[0];
            if (status == 200 && exchange.getRequestMethod().equals("POST")) {
                List<List<Object>> batch = events(body);
                synchronized (this) {
                    events.addAll(batch);
                }
            }
            byte[] reply = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    synchronized void answer(String path, int status, String body) {
        answers.put(path, new Object[] {status, body});
    }

    synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Each event accepted so far: its id, then its values (Integer or String). */
    synchronized List<List<Object>> events() {
        return new ArrayList<>(events);
    }

    /** Waits up to 10 s of real time for an event with this id. */
    List<Object> awaitEvent(int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (List<Object> event : events()) {
                if (event.get(0).equals(id)) {
                    return event;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    void stop() {
        server.stop(0);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** The events of a batch: after each event header (kind 25), id, time, language, count, values. */
    static List<List<Object>> events(byte[] batch) {
        List<Object> values = new ArrayList<>();
        int[] at = {0};
        while (at[0] < batch.length) {
            int kind = (batch[at[0]++] & 0xFF) >> 3;
            if (kind == 25) {
                values.add(null);
            } else if (kind == 8) {
                values.add(varint(batch, at, 7));
            } else if (kind == 7) {
                values.add(varint(batch, at, 6));
            } else if (kind == 16) {
                at[0] += 8;
                values.add(0.0);
            } else if (kind == 17) {
                int length = varint(batch, at, 7);
                values.add(new String(batch, at[0], length, StandardCharsets.UTF_8));
                at[0] += length;
            }
        }
        List<List<Object>> events = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                List<Object> event = new ArrayList<>();
                event.add(values.get(i + 1));
                int count = (Integer) values.get(i + 4);
                event.addAll(values.subList(i + 5, i + 5 + count));
                events.add(event);
            }
        }
        return events;
    }

    /** Unsigned (7 bits first) or signed (6 bits and a sign flag first), 7 bits a byte after. */
    private static int varint(byte[] bytes, int[] at, int firstBits) {
        int b = bytes[at[0]++] & 0xFF;
        boolean negative = firstBits == 6 && (b & 0x40) != 0;
        int value = b & ((1 << firstBits) - 1);
        int shift = firstBits;
        while ((b & 0x80) != 0) {
            b = bytes[at[0]++] & 0xFF;
            value |= (b & 0x7F) << shift;
            shift += 7;
        }
        return negative ? -value : value;
    }
}
