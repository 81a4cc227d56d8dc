package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppFlags;
import com.solsatra.engine.EngineFacade;

import javax.microedition.midlet.MidletActivity;

/**
 * Session and play tracking of the launcher and the games. Events go to the tracking engine once
 * initAnalytics has created it; per-game launch counts and total time are kept in the app's
 * preferences.
 */
public final class GameTracking
{
    private static final String PREFS = "com.solsatra.android.GloftEA91";

    /** Set when the app closes; the background task then stops its work. */
    public static boolean sessionClosed;
    /** The tracking engine, once initAnalytics has created it. */
    public static Object engine;

    private static boolean suppressed;
    private static boolean backgrounded;
    private static Thread backgroundTask;

    // Play time of the game activity last resumed, counted while it is in the foreground.
    private static int playActivity;
    private static long playMillis;
    private static long playStart;

    private GameTracking()
    {
    }

    public static void initAnalytics()
    {
        sessionClosed = false;
        Activity activity = ActivityProvider.getActivity();
        engine = EngineFacade.create(ActivityProvider.getAppProperty("MIDlet-Name"), "", Start.class.getName(),
                activity.getClass().getName(), AppFlags.appCode);
    }

    /**
     * Starts the online service's sign-in and the loop that keeps the engine going and closes the
     * ban popup; once per process.
     */
    public static void startBackgroundTask()
    {
        if (backgroundTask != null)
            return;
        new InitThread().start();
        backgroundTask = new Thread(new DialogDismissLoop());
        backgroundTask.setDaemon(true);
        backgroundTask.start();
    }

    /** The next pause is a move to another screen of the app, not the app leaving the front. */
    public static void suppressTracking()
    {
        suppressed = true;
    }

    public static void onPause()
    {
        stopClock();
        if (!suppressed)
        {
            backgrounded = true;
            if (engine != null)
                EngineFacade.pause();
        }
        suppressed = false;
    }

    public static void onResume()
    {
        suppressed = false;
        if (backgrounded)
        {
            backgrounded = false;
            if (engine != null)
                EngineFacade.resume();
        }
        Activity activity = ActivityProvider.getActivity();
        if (activity instanceof MidletActivity)
        {
            // A new game activity starts a new count.
            int id = System.identityHashCode(activity);
            if (id != playActivity)
            {
                playActivity = id;
                playMillis = 0L;
            }
            playStart = SystemClock.elapsedRealtime();
        }
    }

    public static void onDestroy()
    {
        sessionClosed = true;
    }

    public static void onGameStart()
    {
        playMillis = 0L;
        playStart = SystemClock.elapsedRealtime();
    }

    public static void onGameStop()
    {
        stopClock();
    }

    /** The game hands back to the launcher. */
    public static void onRelaunch()
    {
        stopClock();
        suppressTracking();
    }

    private static void stopClock()
    {
        if (playStart != 0L)
        {
            playMillis += SystemClock.elapsedRealtime() - playStart;
            playStart = 0L;
        }
    }

    /** Seconds the current game has been played. */
    public static long getPlayTime(int game)
    {
        long millis = playMillis;
        if (playStart != 0L)
            millis += SystemClock.elapsedRealtime() - playStart;
        return millis / 1000L;
    }

    /** No game in this build reports its level, so it is 0. */
    public static int getLevel(int game)
    {
        return 0;
    }

    private static SharedPreferences prefs()
    {
        return ActivityProvider.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Number of launches of a game so far. */
    public static int getSessionId(int game)
    {
        return prefs().getInt("SESSION_ID_" + game, 0);
    }

    public static void saveSessionId(int game, int sessionId)
    {
        prefs().edit().putInt("SESSION_ID_" + game, sessionId).commit();
    }

    public static long getTotalTime(int game)
    {
        return prefs().getLong("TOTAL_TIME_" + game, 0L);
    }

    public static void saveTotalTime(int game, long time)
    {
        prefs().edit().putLong("TOTAL_TIME_" + game, time).commit();
    }

    /**
     * Sends a game event (launch 313669, resume 313670, exit 313671) with the game, a count and a
     * time.
     */
    public static void trackEvent(int game, int value, long time, int eventId)
    {
        if (EngineFacade.getInstance() != null)
            EngineFacade.dispatchStrings(eventId, new String[] {"INT:" + game, "INT:" + value, "INT:" + time});
    }
}
