/*
 * Runs two tests of the list's quit dialog and its more-games button. In the first, no closes the
 * dialog and leaves the list running, and more games starts an ACTION_VIEW intent. Yes ends the
 * app, and a SecurityManager catches the exit. In the second, with no active network, more games
 * shows the NO_INTERNET toast and starts nothing. A cancelled touch is then followed by a full
 * press to check the button's animation object.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class QuitDialogTest {
    @Test
    public void backOnTheListAsksToQuitNoStaysMoreGamesOpensTheStoreAndYesEndsTheApp() throws Exception {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        Activity list = app.top();

        app.act("back");
        // The yes button is found in the dialog, which shows that back opened the quit dialog.
        assertNotNull(StartProgram.dialog().findViewById(R.id.ibtn_yes));
        app.act("press:ibtn_no");
        assertNull(StartProgram.dialog());
        assertFalse(list.isFinishing());
        // The list's arrow stays visible, so the list was not hidden or rebuilt by the dialog.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_arrow_right).getVisibility());

        app.act("back");
        StartProgram.dialog().findViewById(R.id.buttonG).performClick();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://store.example/"));

        // The app ends its process on Yes: the exit is caught here instead.
        CountDownLatch exited = new CountDownLatch(1);
        // checkExit throws so the test JVM keeps running. Both checkPermission overrides are
        // empty, so every other permission check passes while this manager is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exited.countDown();
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }
        });
        try {
            app.act("press:ibtn_yes");
            // The exit may come from another thread, so the latch waits up to 10 s for it.
            assertTrue(exited.await(10, TimeUnit.SECONDS));
        } finally {
            // The manager is removed in finally, so it does not outlive this test even when the
            // await fails.
            System.setSecurityManager(null);
        }
        assertTrue(list.isFinishing());
        // Robolectric's ShadowProcess records that the app killed its own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void moreGamesOnTheListOfflineShowsTheNoInternetToastAndOpensNothing() {
        StartProgram app = new StartProgram();
        app.launch();
        app.act("press:ibtn_Accept");
        Activity list = app.top();
        // A null active network makes the device look offline to the list.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        list.findViewById(R.id.buttonG).performClick();
        assertEquals(list.getString(R.string.NO_INTERNET), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // a touch that the system cancels leaves the button's animation in place for the next press
        View moreGames = list.findViewById(R.id.buttonG);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Each event is at (10, 10) inside the button with down time 0: down, cancel, then a
            // full down and up press.
            moreGames.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        assertNotNull(SelectGameActivity.buttonAnimation);
    }
}
