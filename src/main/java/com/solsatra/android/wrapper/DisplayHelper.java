package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.View;

/**
 * Full-screen display of the launcher.
 */
public final class DisplayHelper
{
    private DisplayHelper()
    {
    }

    /** Hides the system bars again (immersive sticky), as they come back when focus is lost. */
    public static void refresh(Activity activity)
    {
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
