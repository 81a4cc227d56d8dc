/*
 * Runs the whole update path from a launch of the app. The loopback server answers the version
 * check at /update, holds the online version status at /version until statusSent opens, and serves
 * a 64 KiB random file at /game.apk in two halves around fileSent. The test checks the request the
 * app sent, releases the status so the update status becomes 1, opens the update dialog from the
 * list and presses Update, then releases the second half and waits for the exit that follows the
 * download. It then checks the progress shown, the install intent and the file's bytes.
 * UpdateRulesTest reuses ShadowUtils, idleUntil and the server helpers.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.buongiorno.wrapper.util.Utils;
import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.http.AccessTokens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MidletActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The update job from the program's start. The update server and the online service are not part of the app: a
 * small server on loopback answers the version check, the version status and serves the file.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = UpdateTest.ShadowUtils.class)
public class UpdateTest {
    private HttpServer server;
    private String base;
    /**
     * Filled from Random(7) in setup, so the file is the same on every run and can be compared
     * byte for byte with what was saved.
     */
    private final byte[] apk = new byte[64 * 1024];
    /**
     * Each latch opens on its single countDown and lets one held-back reply go on.
     */
    private final CountDownLatch statusSent = new CountDownLatch(1);
    private final CountDownLatch fileSent = new CountDownLatch(1);
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String checkRequest;

    /** Leaving the app ends the process; here it is only counted. */
    @Implements(Utils.class)
    public static class ShadowUtils {
        /**
         * Static and never reset, so callers compare against a value read before the action.
         */
        static volatile int exits;

        /**
         * Stands in for Utils.exit, so a test run does not end the JVM when the app leaves.
         */
        @Implementation
        public static void exit(int status) {
            exits++;
        }
    }

    @Before
    public void startServer() throws Exception {
        new Random(7).nextBytes(apk);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/update", exchange -> {
            // Records the method and the still-encoded query, so the assertion can see the POST
            // and the %20 in the operator name.
            checkRequest = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery();
            reply(exchange, "[VERSION_AVAILABLE]=1.2.5[DOWNLOAD_URL]" + base + "/game.apk");
        });
        // The online service's version status comes once the test lets it.
        server.createContext("/version", exchange -> {
            // The handler blocks here until the test opens statusSent.
            await(statusSent);
            reply(exchange, "{\"status\":\"optional\",\"version\":\"1.2.5\"}");
        });
        // Half the file, then the rest once the test lets it.
        server.createContext("/game.apk", exchange -> {
            // The full length goes out before any bytes, so the client knows the total size while
            // only half has come.
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk, 0, apk.length / 2);
            out.flush();
            await(fileSent);
            out.write(apk, apk.length / 2, apk.length - apk.length / 2);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Opening both latches frees any handler still waiting, so stop(0) does not leave blocked
        // threads behind.
        statusSent.countDown();
        fileSent.countDown();
        server.stop(0);
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialogOnTheListAndUpdateDownloadsAndInstallsIt() throws Exception {
        // The URL template keeps the API_NUMBER and SIM_OPERATOR_NAME placeholders, which the app
        // fills in: with SDK 30 and this operator the query becomes
        // api=30&operator=Solsatra%20Mobile.
        setProperty("URL-UPDATE", base + "/update?api=API_NUMBER&operator=SIM_OPERATOR_NAME");
        AccessTokens.versionUrl = base + "/version";
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Solsatra Mobile");
        // On a device the app's external files lie in the external storage that the installer's file provider shares.
        String files = context.getExternalFilesDir(null).getPath();
        // For a files path of the form R/Android/..., the external storage root is set to R, so
        // the downloaded file lies under it.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(files.substring(0, files.indexOf("/Android/"))));

        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        assertEquals("POST api=" + Build.VERSION.SDK_INT + "&operator=Solsatra%20Mobile", checkRequest);
        assertEquals(base + "/game.apk", AutoUpdate.getDownloadLink());

        // Lets /version answer "optional", after which the update status becomes 1.
        statusSent.countDown();
        idleUntil(() -> AutoUpdate.getUpdateStatus() == 1);
        // The dialog is expected once the list comes back from the settings screen.
        app.act("press:buttonSetting");
        app.act("back");
        Dialog dialog = StartProgram.dialog();
        assertEquals(context.getString(R.string.UPDATE_NON_MANDATORY),
                ((TextView) dialog.findViewById(R.id.tvAvailableStatus)).getText().toString());

        app.act("press:ibtn_update");
        idleUntil(() -> StartProgram.dialog() instanceof DownloadDialog);
        DownloadDialog progress = (DownloadDialog) StartProgram.dialog();
        fileSent.countDown();
        // The app leaves after starting the install, so the counted exit marks the end of the
        // download.
        idleUntil(() -> ShadowUtils.exits == 1);
        // Runs the progress updates and the dismissal posted to the main thread before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100%", progress.progressText.getText().toString());
        assertEquals(100, progress.progressBar.getProgress());
        assertFalse(progress.isShowing());

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file under downloadPath named GloftEA91.apk must hold the served bytes, and the
        // install intent's data must point to it.
        File file = new File(DownloadConfig.downloadPath, "GloftEA91.apk");
        assertTrue(install.getData().toString().endsWith(file.getName()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Points an app property at the test's server, as the app's properties file would. */
    static void setProperty(String key, String value) throws Exception {
        // Sets an activity and reads one property first, so that whatever setup getProperty does
        // has run before the key is written into the private static table by reflection.
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
        MidletActivity.getProperty(null, key);
        Field properties = MidletActivity.class.getDeclaredField("properties");
        properties.setAccessible(true);
        ((Hashtable) properties.get(null)).put(key, value);
    }

    /** Runs the app's main thread until the background work has brought the condition about (10 s at most). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of running the main looper and sleeping 10 ms, which is about 10 s;
        // the final assertion fails if the condition never came true.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * On interruption the flag is set again and the handler goes on to send its reply.
     */
    static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends status 200 with the exact length of the UTF-8 body, then closes the exchange.
     */
    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
