/*
 * Points the start-up's data-centre, auth, popup and event URLs at a local JDK HttpServer and
 * launches the app. The data-centre and popup handlers hold their replies until the list is in
 * front. The test waits for the popup's WebView, then checks its loaded page, its saved ETag and
 * its margins from config.json. Through the page's JavaScript object it fires trackAction, which
 * opens a browser and posts an event, and then onVisibilityChanged, which closes the popup. The
 * server is stopped in finally.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.solsatra.http.AccessTokens;
import com.solsatra.popup.PopupSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ServerPopupTest {
    @Test
    public void thePopupOfferedAtStartIsFetchedShownOverTheListTrackedAndClosed() throws Exception {
        // The service answers the start-up's first request and the popup's once the list is in
        // front, as a slow network would.
        CountDownLatch listInFront = new CountDownLatch(1);
        List<String> events = new CopyOnWriteArrayList<>();
        // The config's fractions become margins of the screen; for example, on a 480-pixel-wide
        // screen left 0.1 gives a 48-pixel margin and a width of 384.
        byte[] zip = zip("<html><body>Offer</body></html>", "{\"left\":0.1,\"right\":0.1,\"top\":0.25,\"bottom\":0.25}");
        // Port 0 lets the system choose a free port, which is read back to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps handlers blocked on the latch from holding up the auth and events
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/datacenters", exchange -> {
            await(listInFront);
            reply(exchange, "[]".getBytes());
        });
        server.createContext("/auth", exchange -> reply(exchange, "{\"access_token\":\"token1\"}".getBytes()));
        server.createContext("/popups/shop.zip", exchange -> {
            await(listInFront);
            exchange.getResponseHeaders().add("ETag", "v1");
            // A HEAD request gets only the headers with the ETag, and a null body sends no
            // content.
            reply(exchange, exchange.getRequestMethod().equals("HEAD") ? null : zip);
        });
        server.createContext("/events", exchange -> {
            events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            reply(exchange, new byte[0]);
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // These static URLs are set before launch, so the start-up talks to this server.
        AccessTokens.dataCentersUrl = base + "/datacenters";
        AccessTokens.authUrl = base + "/auth";
        AccessTokens.popupUrl = base + "/popups/";
        GloftEngine.eventsUrl = base + "/events";
        try {
            StartProgram app = new StartProgram();
            assertTrue(app.launch());
            app.act("press:ibtn_Accept");
            Activity list = app.top();
            assertTrue(list instanceof SelectGameActivity);
            // The held handlers reply only now, after the list is the top activity.
            listInFront.countDown();

            WebView popup = waitFor(() -> webView(list));
            File dir = new File(list.getFilesDir(), "popup_lib_wd/shop");
            // The popup is loaded from its unpacked index.html under popup_lib_wd/shop.
            assertEquals(Uri.fromFile(new File(dir, "index.html")).toString(), shadowOf(popup).getLastLoadedUrl());
            assertEquals("v1", new String(Files.readAllBytes(new File(dir, "shop_etg").toPath())));
            int width = list.getWindowManager().getDefaultDisplay().getWidth();
            FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) popup.getLayoutParams();
            assertEquals((int) (0.1 * width), place.leftMargin);
            // The width leaves the same margin on each side, and each margin is truncated to an
            // int first.
            assertEquals(width - 2 * (int) (0.1 * width), place.width);

            Object page = shadowOf(popup).getJavascriptInterface("popup");
            // A "goto:" action starts a VIEW intent for the address after the prefix.
            call(page, "trackAction", String.class, "goto:" + base + "/offer");
            Intent browser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(base + "/offer", browser.getDataString());
            // The supplier gives null until some batch posted to /events contains the offer URL,
            // so waitFor keeps polling.
            waitFor(() -> events.stream().anyMatch(batch -> batch.contains(base + "/offer")) ? true : null);

            // A visibility value of 1 removes the WebView and leaves no popup pending, as the next
            // two asserts check.
            call(page, "onVisibilityChanged", int.class, 1);
            assertNull(webView(list));
            assertFalse(PopupSession.getInstance().hasPendingPopup());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Builds an in-memory zip with the page as index.html and the layout as config.json.
     */
    static byte[] zip(String page, String config) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(page.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(config.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void await(CountDownLatch latch) throws IOException {
        try {
            // The boolean from the await is ignored, so after 60 s the handler replies anyway.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The handlers may throw only IOException, so the interrupt is wrapped in one.
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // A length of -1 tells HttpExchange that no body follows; 0 would mean a chunked body of
        // any length.
        exchange.sendResponseHeaders(200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static WebView webView(Activity activity) {
        // Only direct children of the content view are searched, so a WebView nested deeper is not
        // found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets the app run until what is asked for is there (at most 20 s). */
    private static <T> T waitFor(Supplier<T> what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Runs the tasks posted to Robolectric's main looper, which do not run while the test
            // thread sleeps.
            shadowOf(Looper.getMainLooper()).idle();
            T found = what.get();
            if (found != null) {
                return found;
            }
        }
        // fail throws, so the return is never reached; it is there only so the method compiles.
        fail("not reached in 20 s");
        return null;
    }

    /** A call of the page's JavaScript object. */
    private static void call(Object page, String name, Class<?> type, Object arg) throws Exception {
        Method method = page.getClass().getMethod(name, type);
        // getMethod finds only public methods, and setAccessible lets the call go through when the
        // page's class itself is not public.
        method.setAccessible(true);
        method.invoke(page, arg);
    }
}
