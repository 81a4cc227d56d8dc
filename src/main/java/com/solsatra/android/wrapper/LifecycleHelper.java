package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import javax.microedition.controls.ClassicControls;

/**
 * Lifecycle steps shared by the launcher screens and the game activities.
 */
public final class LifecycleHelper
{
    private LifecycleHelper()
    {
    }

    /**
     * Start calls this once the app is set up: from now on the screens run instead of sending the
     * user back to Start, and games may be launched.
     */
    public static void attach(Activity activity)
    {
        ActivityProvider.setActivity(activity);
        AppFlags.initialized = true;
        AppFlags.launchEnabled = true;
    }

    /** The screen that gains the window focus becomes the current activity. */
    public static void onFocusGained(Activity activity)
    {
        ActivityProvider.setActivity(activity);
    }

    /** Hides the status and navigation bars again (immersive sticky), e.g. after the soft keyboard. */
    public static void hideSystemUi(Activity activity)
    {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void checkFirstRun()
    {
        FirstRunHelper.check();
    }

    // Points where a game activity comes to the front or leaves it; this build has nothing
    // attached to them.

    public static void activate(Activity activity)
    {
    }

    public static void deactivate(Activity activity)
    {
    }

    /** A key reached a game activity: Back over a running game asks whether to quit it. */
    public static void onKeyDown(Activity activity, int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && ClassicControls.getGameCanvas() != null)
            ClassicControls.showQuitDialog();
    }
}
