/*
 * Opens connections through Connector against servers bound to loopback. An HttpServer on a free
 * port records each request as method, URI, X-Game header and body. It answers with "got " plus
 * that same text and an X-Score header of 42, so each test can check what went out and what came
 * back. A one-shot socket peer reads one byte and returns it plus one. A URL scheme with no
 * connection type must fail with ActivityLaunchException.
 */
package javax.microedition.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solsatra.android.GloftEA91.AppTestRunner;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A game's connections opened through the runtime, against small servers on loopback. */
@RunWith(AppTestRunner.class)
public class ConnectorTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() later reads back the actual address and
        // port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A missing X-Game header appears as the text "null", because getFirst returns null
            // and string concatenation prints it.
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " " + read(exchange.getRequestBody());
            // Trimming drops the trailing space left when the body is empty. A GET is therefore
            // recorded as "GET /top?n=3 EA91".
            requests.add(request.trim());
            byte[] answer = ("got " + request.trim()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Score", "42");
            // The content length is the exact byte count of the answer.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // This reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        // The stream is closed here, so callers get back only the decoded text.
        in.close();
        return bytes.toString("UTF-8");
    }

    private String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    @Test
    public void anHttpGetAndPostGoOutAsSuchAndTheirAnswerAndHeadersAreRead() throws IOException {
        HttpConnection get = (HttpConnection) Connector.open(url("/top?n=3"));
        // The header must be set before getResponseCode, the first call that needs the answer.
        get.setRequestProperty("X-Game", "EA91");
        assertEquals(HttpConnection.HTTP_OK, get.getResponseCode());
        assertEquals("OK", get.getResponseMessage());
        assertEquals("42", get.getHeaderField("X-Score"));
        // The header value "42" parses to 42, and a missing header falls back to the given
        // default.
        assertEquals(42, get.getHeaderFieldInt("X-Score", 0));
        assertEquals(-1, get.getHeaderFieldInt("X-Missing", -1));
        assertEquals("got GET /top?n=3 EA91", read(get.openInputStream()));
        get.close();

        HttpConnection post = (HttpConnection) Connector.open(url("/score"));
        // The method is set before the output stream is opened.
        post.setRequestMethod("POST");
        OutputStream body = post.openOutputStream();
        body.write("points=10".getBytes(StandardCharsets.UTF_8));
        body.close();
        assertEquals(HttpConnection.HTTP_OK, post.getResponseCode());
        // The POST carried no X-Game header, so the server recorded "null".
        assertEquals("got POST /score null points=10", read(post.openInputStream()));
        post.close();
        // The server saw exactly the two requests, in the order they were sent.
        assertEquals(List.of("GET /top?n=3 EA91", "POST /score null points=10"), requests);
    }

    @Test
    public void aSocketConnectionCarriesBytesBothWaysAndAnUnknownSchemeCannotBeOpened() throws Exception {
        // The socket server is bound to loopback with a backlog of 1, enough for the single peer.
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket socket = echo.accept()) {
                    int b = socket.getInputStream().read();
                    // The peer answers 41 with 42.
                    socket.getOutputStream().write(b + 1);
                } catch (IOException ignored) {
                }
            });
            peer.start();
            StreamConnection socket = (StreamConnection) Connector.open("socket://" + echo.getInetAddress().getHostAddress() + ":" + echo.getLocalPort());
            socket.openOutputStream().write(41);
            socket.openOutputStream().flush();
            assertEquals(42, socket.openInputStream().read());
            socket.close();
            // The join is bounded, so a peer that never finishes cannot hang the test.
            peer.join(5000);
        }
        try {
            Connector.open("sms://+5550100");
            fail("no connection type for sms");
        } catch (ActivityLaunchException expected) {
            // The exception message starts with the URL's scheme.
            assertTrue(expected.getMessage().startsWith("sms:"));
        }
    }
}
