package com.solsatra.android.wrapper;

/**
 * Whether the app is on its first run, i.e. no game has been launched yet on this device. The
 * game activity records its first launch as "isFirstActivation" false in the "FirstActivation"
 * preferences.
 */
public final class FirstRunHelper
{
    private static final String PREFS = "FirstActivation";

    private static boolean firstRun;

    private FirstRunHelper()
    {
    }

    public static void initialize()
    {
        firstRun = ActivityProvider.getPrefBoolean("isFirstActivation", true, PREFS);
    }

    /** Picks up a first launch recorded since the last check. */
    public static void check()
    {
        if (firstRun)
            initialize();
    }

    public static void handleFirstLaunch()
    {
        firstRun = false;
    }

    /** A game that asks for a restart starts the app again from its launcher activity. */
    public static void handleRestart()
    {
        ActivityProvider.restartApplication();
    }
}
