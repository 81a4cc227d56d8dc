package com.solsatra.android.GloftEA91.MCGfashionicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solsatra.android.GloftEA91.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The game's text download, against a server on loopback; offline (no URL) it fails at once. */
@RunWith(AppTestRunner.class)
public class HttpTextLoaderTest {
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            // 20 bytes: the chunk of 16 then 4, each with zero bytes at its end.
            byte[] body = {'T', 'r', 'e', 'n', 'd', 's', ' ', 'o', 'f', ' ', 't', 'h', 'e', 0, 0, 0, 'd', 'a', 'y', 0};
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static HttpTextLoader fetch(String server, String param) throws InterruptedException {
        HttpTextLoader loader = new HttpTextLoader();
        loader.fetch(server, param);
        long end = System.currentTimeMillis() + 5000;
        while (loader.busy && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(loader.busy);
        return loader;
    }

    @Test
    public void theServerAndParameterMakeTheUrlAndEveryByteReadIsKept() throws Exception {
        HttpTextLoader loader = fetch(base, "/text");
        assertFalse(loader.failed);
        assertEquals("Trends of the\u0000\u0000\u0000day\u0000", loader.result);
    }

    @Test
    public void anAnswerOtherThanOkOrNoServerFails() throws Exception {
        HttpTextLoader missing = fetch(base, "/missing");
        assertTrue(missing.failed);
        assertNull(missing.result);
        HttpTextLoader offline = fetch("", "");
        assertTrue(offline.failed);
        assertNull(offline.result);
    }
}
