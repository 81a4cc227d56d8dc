/*
 * Runs a QueueWorker on its own thread against a loopback popup service whose one /popups/ context
 * answers HEAD and GET from the archives map, with an ETag, and logs each request as its method
 * and name. Setup points AccessTokens at the server, gives it a token, binds a set-up activity,
 * and wires a fresh PopupQueue into PopupSession with "shop" as the current key, so the worker
 * fetches shop without being asked. The tests then swap archives and enqueue names, watching the
 * request log, the files under popup_lib_wd in the activity's files directory and the WebView in
 * the content view.
 */
package com.solsatra.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.AccessTokens;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The popup queue's worker against a popup service on loopback, started as GameState.initShop starts it. */
@RunWith(AppTestRunner.class)
public class QueueWorkerTest {
    /**
     * Maps a name to its ETag and archive bytes; a concurrent map because the server thread reads
     * it while the test replaces entries.
     */
    private final Map<String, Object[]> archives = new ConcurrentHashMap<>();
    /**
     * Appended on the server thread and read by the test thread; copy-on-write lets the test read
     * it while requests arrive.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Activity activity;
    private PopupQueue queue;

    @Before
    public void startTheWorker() throws IOException {
        // The first archive is version v1 of shop, with the page "one".
        archives.put("shop", new Object[] {"v1", zip("one")});
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With no executor set, handlers run one at a time on the server's own thread, so requests
        // are logged in the order served.
        server.createContext("/popups/", this::answer);
        server.start();
        AccessTokens.popupUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/popups/";
        AccessTokens.handleTokenResponse("{\"access_token\":\"token1\"}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProvider.setActivity(activity);
        PopupLauncher.init();
        PopupSession session = PopupSession.getInstance();
        session.currentKey = "shop";
        session.data.pendingPopup = "";
        queue = new PopupQueue();
        session.queue = queue;
        QueueWorker worker = new QueueWorker(queue);
        worker.queue = queue;
        new Thread(worker).start();
    }

    @After
    public void stopTheWorker() {
        queue.active = false;
        server.stop(0);
    }

    @Test
    public void anArchiveIsDownloadedAgainOnlyWhenItsEtagChangesAndThePreviousCopyIsKept() throws Exception {
        // The first fetch is a HEAD and then a GET, and the ETag is kept in shop/shop_etg.
        waitFor(() -> "v1".equals(read("shop/shop_etg")) && queue.items.isEmpty());
        assertEquals(Arrays.asList("HEAD shop", "GET shop"), requests);

        // An unchanged ETag makes the worker stop after the HEAD.
        queue.enqueue("shop");
        waitFor(() -> queue.items.isEmpty());
        assertEquals(Arrays.asList("HEAD shop", "GET shop", "HEAD shop"), requests);

        // A new ETag brings a HEAD and a GET. The new page replaces shop/, and the page before it
        // is moved to shop_copy/.
        archives.put("shop", new Object[] {"v2", zip("two")});
        queue.enqueue("shop");
        waitFor(() -> "v2".equals(read("shop/shop_etg")) && queue.items.isEmpty());
        assertEquals(Arrays.asList("HEAD shop", "GET shop", "HEAD shop", "HEAD shop", "GET shop"), requests);
        assertEquals("two", read("shop/index.html"));
        assertEquals("one", read("shop_copy/index.html"));
    }

    @Test
    public void anArchiveThatDoesNotUnzipIsDroppedAndDownloadedAgainNextTime() throws Exception {
        // The service's bytes for shop are not a zip archive, and after the GET nothing is kept
        // under the shop folder.
        archives.put("shop", new Object[] {"v1", "not a zip archive".getBytes()});
        waitFor(() -> requests.contains("GET shop") && queue.items.isEmpty());
        assertFalse(new File(activity.getFilesDir(), "popup_lib_wd/shop").exists());

        queue.enqueue("shop");
        // With nothing kept, the next enqueue sends both a HEAD and a GET again, which makes four
        // requests.
        waitFor(() -> requests.size() == 4 && queue.items.isEmpty());
        assertEquals(Arrays.asList("HEAD shop", "GET shop", "HEAD shop", "GET shop"), requests);
    }

    @Test
    public void aPopupArrivingWhileOneIsOnScreenWaitsUntilThatOneIsClosed() throws Exception {
        waitFor(() -> page("shop").equals(onScreen()));

        archives.put("news", new Object[] {"v1", zip("news")});
        // While the shop page is on screen, enqueue returns false for news.
        assertFalse(queue.enqueue("news"));
        // Calls the page's "popup" bridge by reflection, as the page would when it closes;
        // setAccessible allows the call even when the interface class is not public.
        Object script = shadowOf(webView()).getJavascriptInterface("popup");
        Method closed = script.getClass().getMethod("onVisibilityChanged", int.class);
        closed.setAccessible(true);
        closed.invoke(script, 1);
        waitFor(() -> page("news").equals(onScreen()));
        // News is fetched only after shop was closed, and its page is then loaded.
        assertEquals(Arrays.asList("HEAD shop", "GET shop", "HEAD news", "GET news"), requests);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // The name is the path without its prefix and .zip, so "/popups/shop.zip" gives "shop".
        String name = exchange.getRequestURI().getPath().replace("/popups/", "").replace(".zip", "");
        requests.add(exchange.getRequestMethod() + " " + name);
        Object[] archive = archives.get(name);
        // The ETag goes out on HEAD and GET alike, so either can tell the worker whether the
        // archive changed.
        exchange.getResponseHeaders().add("ETag", (String) archive[0]);
        // A HEAD gets no body, and a length of -1 tells the server to send none.
        byte[] body = exchange.getRequestMethod().equals("HEAD") ? null : (byte[]) archive[1];
        exchange.sendResponseHeaders(200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * Builds an archive with index.html holding the page text and a config.json holding "{}".
     */
    private static byte[] zip(String page) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(page.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /**
     * Returns null when the file is missing or unreadable, so waitFor conditions stay false
     * instead of throwing.
     */
    private String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(activity.getFilesDir(), "popup_lib_wd/" + path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file URI of the popup's index.html, the form compared with the WebView's last loaded
     * URL.
     */
    private String page(String name) {
        return Uri.fromFile(new File(activity.getFilesDir(), "popup_lib_wd/" + name + "/index.html")).toString();
    }

    /** The page on screen once the main thread has run what was posted to it, or null. */
    private String onScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        return webView() == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    /**
     * The first WebView among the children of the content view, or null when none is there.
     */
    private WebView webView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof WebView) {
                return (WebView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets the worker run until the condition holds (at most 20 s). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 50 ms; unlike idleUntil it does not run the main looper, so conditions that
        // need it call onScreen.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("not reached in 20 s");
    }
}
