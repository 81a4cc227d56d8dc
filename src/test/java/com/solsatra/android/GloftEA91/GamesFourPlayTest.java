package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import com.solsatra.android.GloftEA91.MCGalienquarantine.GloftALQU;
import com.solsatra.android.GloftEA91.MCGdetectiveridley.GloftDTRI;
import com.solsatra.android.GloftEA91.MCGfashionicon.GloftFSIC;
import com.solsatra.android.GloftEA91.MCGlittle_big_city_mobile.GloftLBCM;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the alienquarantine (0), detectiveridley (3), fashionicon (5) and little_big_city_mobile
 * (8) entries starts each game, which paints and answers keys; quitting goes back to the list.
 * fashionicon's purchase answer stays on screen when its news fetch ends after it.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesFourPlayTest {
    private StartProgram app;

    private GameCanvas play(int arrows, Class<?> midlet) throws Exception {
        for (int i = 0; i < arrows; i++) {
            app.act("press:iv_arrow_right");
        }
        app.act("press:buttonPlay");
        assertTrue(midlet.isInstance(app.top()));
        GameCanvas canvas = (GameCanvas) ClassicControls.getGameCanvas();
        assertNotNull(canvas);
        return canvas;
    }

    private void key(int keyCode) {
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The games are played one after the other, each quit back to the list, as a user would. */
    @Test
    public void eachGameRunsFromTheList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        alienQuarantineLoadsThenPagesTheStoryAndShowsTheSupportLink();
        detectiveRidleyWalksAlongTheFoundPath();
        fashionIconShowsTheFetchedTextAndPurchasesStayUnpaid();
        littleBigCityMovesTheCameraAndHalvesTheScale();
    }

    private void alienQuarantineLoadsThenPagesTheStoryAndShowsTheSupportLink() throws Exception {
        GameCanvas canvas = play(0, GloftALQU.class);
        // After the loading screen, the story box opens.
        assertTrue(waitFor(() -> StartProgram.paint(canvas).getPixel(21, 300) == 0xFF203050, 5000));
        // Each key 5 turns a page; after the last one the box slides out and the support link shows.
        boolean closed = false;
        for (int i = 0; i < 10 && !closed; i++) {
            key(KeyEvent.KEYCODE_5);
            closed = waitFor(() -> StartProgram.paint(canvas).getPixel(21, 300) == 0xFF000000, 600);
        }
        assertTrue(closed);
        // The support link is the app's URL-SUPPORT: a long line of text, not the "-" of no link.
        assertTrue(240 * 320 - count(StartProgram.paint(canvas), 0xFF000000) > 200);
        app.quit();
    }

    private void detectiveRidleyWalksAlongTheFoundPath() throws Exception {
        GameCanvas canvas = play(3, GloftDTRI.class);
        int detective = 0xFF2040E0;
        int path = 0xFFE0C040;
        Bitmap before = StartProgram.paint(canvas);
        assertEquals(detective, before.getPixel(30, 30));
        key(KeyEvent.KEYCODE_5);
        Bitmap after = StartProgram.paint(canvas);
        assertTrue(after.getPixel(30, 30) != detective);
        // The detective stands on a neighbouring cell that was marked as the path's first step.
        int steps = 0;
        for (int y = 10; y <= 50; y += 20) {
            for (int x = 10; x <= 50; x += 20) {
                if (after.getPixel(x, y) == detective) {
                    assertEquals(path, before.getPixel(x, y));
                    steps++;
                }
            }
        }
        assertEquals(1, steps);
        app.quit();
    }

    private void fashionIconShowsTheFetchedTextAndPurchasesStayUnpaid() throws Exception {
        GameCanvas canvas = play(2, GloftFSIC.class);
        // Offline, the fetch fails and the polling shows it within about a second.
        assertTrue(waitFor(() -> count(StartProgram.paint(canvas), 0xFFF0C0D8) < 240 * 320, 3000));
        Bitmap offline = StartProgram.paint(canvas);
        key(KeyEvent.KEYCODE_5);
        assertTrue(!offline.sameAs(StartProgram.paint(canvas)));
        app.quit();

        // A news fetch that ends after the purchase leaves the purchase's answer showing.
        CountDownLatch purchased = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            try {
                purchased.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 6);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("Trends".getBytes("US-ASCII"));
            }
        });
        server.start();
        Field news = Class.forName("com.solsatra.android.GloftEA91.MCGfashionicon.ExitDialogHolder")
                .getDeclaredField("newsUrl");
        news.setAccessible(true);
        news.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/news");
        try {
            GameCanvas waiting = play(0, GloftFSIC.class);
            key(KeyEvent.KEYCODE_5);
            Bitmap unpaid = StartProgram.paint(waiting);
            assertTrue(count(unpaid, 0xFFF0C0D8) < 240 * 320);
            purchased.countDown();
            // The polling looks at the fetch once a second: two looks pass.
            Thread.sleep(2500);
            assertTrue(unpaid.sameAs(StartProgram.paint(waiting)));
        } finally {
            news.set(null, "");
            server.stop(0);
        }
        app.quit();
    }

    private void littleBigCityMovesTheCameraAndHalvesTheScale() throws Exception {
        GameCanvas canvas = play(3, GloftLBCM.class);
        int building = 0xFF8060A0;
        assertEquals(30, firstColumn(StartProgram.paint(canvas), 150, building));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(10, firstColumn(StartProgram.paint(canvas), 150, building));
        key(KeyEvent.KEYCODE_5);
        // Half scale halves the position only: (60 >> 1) - 20 - 30 = -20, cut at the left edge.
        assertEquals(0, firstColumn(StartProgram.paint(canvas), 40, building));
        app.quit();
    }

    private interface Check {
        boolean holds();
    }

    private static boolean waitFor(Check check, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    private static int firstColumn(Bitmap screen, int y, int colour) {
        for (int x = 0; x < screen.getWidth(); x++) {
            if (screen.getPixel(x, y) == colour) {
                return x;
            }
        }
        return -1;
    }

    private static int count(Bitmap screen, int colour) {
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == colour) {
                    n++;
                }
            }
        }
        return n;
    }
}
