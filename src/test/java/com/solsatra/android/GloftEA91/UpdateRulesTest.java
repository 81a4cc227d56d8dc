/*
 * Checks the rules of the update flow against a loopback HTTP server. Its /update context answers
 * with whatever status and body the test last set. Its two file contexts hold back their reply, or
 * the second half of it, until a permit is released on fileGo. The first test drives
 * VersionCheckTask directly to see which replies keep a download link, the second shows the update
 * dialog for kinds 1 to 5 and presses its buttons, and the third starts downloads that fail, are
 * cancelled or find no network. AutoUpdate's static state and the exit counter carry over between
 * tests, so each test saves what it needs before it acts and compares counts against a baseline.
 */
package com.solsatra.android.GloftEA91;

import static com.solsatra.android.GloftEA91.UpdateTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.solsatra.android.wrapper.ActivityProvider;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The version reply, the update dialogs' kinds and buttons, and downloads that end without an install. */
@RunWith(AppTestRunner.class)
@Config(shadows = UpdateTest.ShadowUtils.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UpdateRulesTest {
    private HttpServer server;
    private String base;
    /**
     * The status and body are written by the test thread and read by the server's handler threads,
     * so they are volatile and take effect for the next request.
     */
    private volatile int answerStatus;
    private volatile String answer;
    /**
     * Counts /update requests, so the test can see how many checks actually reached the server.
     */
    private volatile int checks;
    /** Each file request waits for one permit. */
    private final Semaphore fileGo = new Semaphore(0);

    /**
     * Port 0 lets the system pick a free port, and base is built from the port actually bound, so
     * parallel runs do not collide.
     */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a file handler parked on fileGo
        // does not block /update or another request.
        server.setExecutor(Executors.newCachedThreadPool());
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The body is read at request time, so each check sees the answer the test set just before
        // it.
        server.createContext("/update", exchange -> {
            checks++;
            byte[] bytes = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(answerStatus, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        // Waits for a permit before it answers, so the test can capture the progress dialog before
        // the failure arrives; -1 sends the 404 with no body.
        server.createContext("/missing.apk", exchange -> {
            fileGo.acquireUninterruptibly();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Declares 2000 bytes but sends only the first 1000 and flushes, so the client sees a
        // download in progress that cannot finish until the test releases a permit.
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, 2000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            fileGo.acquireUninterruptibly();
            out.write(new byte[1000]);
            out.close();
        });
        server.start();
        // The application context from Robolectric, whose telephony service the shadow below
        // adjusts.
        Context context = RuntimeEnvironment.getApplication();
        // A device answers "" when it has no SIM operator name; Robolectric answers null.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
    }

    /**
     * Ten permits free any file handler still waiting, so its thread ends instead of hanging after
     * the test; stop(0) does not wait for exchanges to finish.
     */
    @After
    public void stopServer() {
        fileGo.release(10);
        server.stop(0);
    }

    /** Runs first: the app's start (in the other tests) makes a check, and the next may come only 20 s later. */
    @Test
    public void aCheckKeepsTheLinkOnlyOfANewerVersionAndRunsAtMostOnceIn20Seconds() throws Exception {
        // Registers a plain activity with ActivityProvider before the checks below run outside any
        // launched app.
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
        // A reply for 1.2.5 with a link; by the table below, 1.2.4 and older do not count as
        // newer, and 1.2.5 does.
        String newer = "[VERSION_AVAILABLE]=1.2.5[DOWNLOAD_URL]" + base + "/game.apk";
        // Each row is an HTTP status and a body that must leave no link: a bare "0", an error text
        // that contains a URL, an older version, the same version, and a newer version that comes
        // with status 500.
        String[][] noUpdate = {
            {"200", "0"},
            {"200", "Error: unknown product, see " + base + "/help"},
            {"200", "[VERSION_AVAILABLE]=1.2.3[DOWNLOAD_URL]" + base + "/old.apk"},
            {"200", "[VERSION_AVAILABLE]=1.2.4[DOWNLOAD_URL]" + base + "/same.apk"},
            {"500", newer},
        };
        // Each round first stores a link with the newer reply, so the assertion proves the row
        // cleared the link rather than finding it already empty.
        for (String[] reply : noUpdate) {
            answerStatus = 200;
            answer = newer;
            new VersionCheckTask(base + "/update").run();
            assertEquals(base + "/game.apk", AutoUpdate.getDownloadLink());
            answerStatus = Integer.parseInt(reply[0]);
            answer = reply[1];
            new VersionCheckTask(base + "/update").run();
            // The row's body is the failure message, which names the row that broke.
            assertEquals(reply[1], "", AutoUpdate.getDownloadLink());
        }
        // each part of a version is compared as a number: 1.2.10 is newer than 1.2.4
        answerStatus = 200;
        // A string comparison would put "10" before "4"; only a part-by-part numeric comparison
        // makes 1.2.10 newer and keeps this link.
        answer = "[VERSION_AVAILABLE]=1.2.10[DOWNLOAD_URL]" + base + "/ten.apk";
        new VersionCheckTask(base + "/update").run();
        assertEquals(base + "/ten.apk", AutoUpdate.getDownloadLink());
        assertTrue(ActivityProvider.checkVersion("1.2.10"));

        answerStatus = 200;
        answer = newer;
        // Resets the request counter and the checked flag, so the two calls below start from no
        // check done.
        checks = 0;
        AutoUpdate.updateChecked = false;
        AutoUpdate.startDownload(base + "/update");
        AutoUpdate.startDownload(base + "/update");
        idleUntil(() -> AutoUpdate.updateChecked);
        // Two startDownload calls in a row reach the server once: checks goes from 0 to 1, and the
        // second call sends nothing.
        assertEquals(1, checks);
    }

    @Test
    public void eachKindOfUpdateShowsItsDialogAndItsButtonsDoWhatTheKindAllows() throws Exception {
        // Launches the app and accepts the first screen, so the game list is the activity on top
        // for the dialogs.
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        Activity list = app.top();
        // Stores a link so that Update has a file to fetch in each kind below.
        AutoUpdate.saveDownloadLink(base + "/game.apk");
        // Online over a mobile network: kinds 4 and 5 ask for Wi-Fi. Back closes an optional dialog only.
        for (int kind = 1; kind <= 5; kind++) {
            // Kind 1 is optional on any network, kind 2 and kind 3 are mandatory, kind 4 is
            // optional and needs Wi-Fi, and kind 5 is mandatory and needs Wi-Fi.
            boolean mandatory = kind == 2 || kind == 3 || kind == 5;
            boolean wifi = kind >= 4;
            Dialog dialog = showUpdateDialog(kind, list);
            TextView status = dialog.findViewById(R.id.tvAvailableStatus);
            assertEquals(list.getString(mandatory ? R.string.UPDATE_MANDATORY : R.string.UPDATE_NON_MANDATORY),
                    status.getText().toString());
            // The status text is drawn in 0xFFFF8A80 for a mandatory update and in opaque white
            // for an optional one.
            assertEquals(mandatory ? 0xFFFF8A80 : 0xFFFFFFFF, status.getCurrentTextColor());
            assertEquals(wifi ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.ibtn_setting).getVisibility());
            if (wifi) {
                assertEquals(list.getString(R.string.NVS_NEED_WIFI),
                        ((TextView) dialog.findViewById(R.id.tv_ConnectionStatus)).getText().toString());
                dialog.findViewById(R.id.ibtn_setting).performClick();
                // On a Wi-Fi kind the settings button opens the Wi-Fi settings, which Robolectric
                // records as the next started intent.
                assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
            }
            // Back closes an optional dialog. On a mandatory one the dialog stays and the app
            // sends the user to the home screen, and only the exit button closes it.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(mandatory, dialog.isShowing());
            if (mandatory) {
                assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
                dialog.findViewById(R.id.ibtn_exit).performClick();
                assertFalse(dialog.isShowing());
            }
        }

        // Offline: a notice and a button to the settings; Update starts nothing.
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back after the offline part; otherwise
        // the dialogs that follow would also see no network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dialog offline = showUpdateDialog(1, list);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_ConnectionStatus).getVisibility());
        offline.findViewById(R.id.ibtn_update).performClick();
        // Runs whatever Update posted to the main thread before checking that the dialog stayed
        // open and that no further update dialog was recorded as showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.isShowing());
        assertFalse(AutoUpdate.dialogShowing);
        offline.findViewById(R.id.ibtn_setting).performClick();
        // Offline, the settings button opens the general settings screen rather than the Wi-Fi
        // one.
        assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
        offline.findViewById(R.id.ibtn_exit).performClick();
        // Restores the network saved above, after Exit has closed the offline dialog.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // A version that may no longer run, with nothing to download: Update turns into Exit, which leaves.
        AutoUpdate.saveDownloadLink("");
        // Kind 3 with an empty link leaves nothing to download, so the first press of Update only
        // changes the dialog's text and button.
        Dialog blocked = showUpdateDialog(3, list);
        blocked.findViewById(R.id.ibtn_update).performClick();
        assertEquals(list.getString(R.string.UPDATE_EXIT_CONFIRMATION),
                ((TextView) blocked.findViewById(R.id.tvAvailableStatus)).getText().toString());
        assertEquals("EXIT", ((TextView) blocked.findViewById(R.id.tv_update)).getText().toString());
        // The exit counter is static and shared with other tests, so only its rise from this value
        // counts.
        int exits = UpdateTest.ShadowUtils.exits;
        shadowOf(Looper.getMainLooper()).idle();
        // After the first press the main thread has run, yet no exit happened: the press only asks
        // for confirmation.
        assertEquals(exits, UpdateTest.ShadowUtils.exits);
        // The second press finishes the list activity, and the exit follows from background work,
        // which is why idleUntil waits for it.
        blocked.findViewById(R.id.ibtn_update).performClick();
        assertTrue(list.isFinishing());
        idleUntil(() -> UpdateTest.ShadowUtils.exits == exits + 1);
    }

    @Test
    public void aDownloadThatFailsOrIsCancelledClosesItsProgressInstallsNothingAndOnlyAMandatoryUpdateLeaves()
            throws Exception {
        // Launches the app and accepts the first screen, so downloads start with the game list on
        // top.
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        Activity list = app.top();
        // The baseline of the shared exit counter; it rises below only for a mandatory update.
        int exits = UpdateTest.ShadowUtils.exits;

        // The server has no such file: the error dialog; after it, a mandatory update leaves the app.
        for (int kind : new int[] {1, 2}) {
            AutoUpdate.saveUpdateStatus(kind);
            DownloadDialog progress = startDownload(base + "/missing.apk");
            // One permit lets /missing.apk send its 404 now that the progress dialog has been
            // captured.
            fileGo.release();
            // Waits until a newer dialog has replaced the progress dialog, which is the error
            // dialog cast below.
            idleUntil(() -> ShadowDialog.getLatestDialog() != progress);
            AlertDialog error = (AlertDialog) StartProgram.dialog();
            assertEquals(list.getString(R.string.string_error_exception), shadowOf(error).getMessage().toString());
            assertFalse(progress.isShowing());
            error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(error.isShowing());
            // The pre-increment moves the baseline along with the expected exit: from 0, kind 1
            // leaves it at 0 and kind 2 expects 1, and the assertions further down compare against
            // that 1.
            assertEquals(kind == 2 ? ++exits : exits, UpdateTest.ShadowUtils.exits);
        }

        // Back during the download asks to cancel it; Yes stops it and keeps no part of the file.
        AutoUpdate.saveUpdateStatus(1);
        DownloadDialog progress = startDownload(base + "/game.apk");
        // Back on the progress dialog does not close it; it raises a confirmation whose text is in
        // a custom title view.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) StartProgram.dialog();
        assertEquals(list.getString(R.string.string_confirmation_cancel),
                ((TextView) shadowOf(confirm).getCustomTitleView()).getText().toString());
        // The neutral button is the Yes that stops the download while the server still holds the
        // second half of the file.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Frees the handler so the server side of the exchange ends, then waits for the download
        // to report it is no longer busy.
        fileGo.release();
        idleUntil(() -> !DownloadConfig.busy);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertNull(StartProgram.dialog());
        // Neither the partial file nor its name with .bin turned into .apk is left, and no install
        // intent was started.
        assertFalse(new File(DownloadConfig.downloadPath, DownloadConfig.fileName).exists());
        assertFalse(new File(DownloadConfig.downloadPath, DownloadConfig.fileName.replace(".bin", ".apk")).exists());
        assertNull(nextStarted());

        // No network when the download would start: the network error, which its button closes.
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, starting the download raises the network error dialog and no
        // progress dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AutoUpdate.startUpdateCheck(base + "/game.apk");
        idleUntil(() -> StartProgram.dialog() instanceof AlertDialog);
        AlertDialog network = (AlertDialog) StartProgram.dialog();
        assertEquals(list.getString(R.string.string_network_error), shadowOf(network).getMessage().toString());
        network.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(network.isShowing());
        // Closing the network error leaves the app running: the saved status is still kind 1, so
        // the exit count is unchanged.
        assertEquals(exits, UpdateTest.ShadowUtils.exits);
    }

    /**
     * Saves the kind before showing the dialog, so the status the dialog's buttons read agrees
     * with the kind drawn, and returns the dialog StartProgram reports.
     */
    private static Dialog showUpdateDialog(int kind, Activity list) {
        AutoUpdate.saveUpdateStatus(kind);
        SelectGameActivity.showUpdateDialog(kind, list);
        return StartProgram.dialog();
    }

    /** Starts the download as Update does and waits for its progress dialog. */
    private static DownloadDialog startDownload(String link) throws InterruptedException {
        // Starts the download from the given link and waits until StartProgram reports a
        // DownloadDialog.
        AutoUpdate.startUpdateCheck(link);
        idleUntil(() -> StartProgram.dialog() instanceof DownloadDialog);
        return (DownloadDialog) StartProgram.dialog();
    }

    /**
     * Takes the oldest intent that Robolectric recorded as started and not yet taken, or null when
     * there is none.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
