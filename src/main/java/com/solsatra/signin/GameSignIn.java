/*
 * Static entry point for game sign-in. The first use of the helper builds one shared SignInHelper
 * from the current activity and copies the debug flag into it. checkReady builds that helper and
 * then reports not ready, so getPlayerId returns null right after the helper exists.
 */
package com.solsatra.signin;

import com.solsatra.android.wrapper.ActivityProvider;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.a_2;
import com.google.android.gms.games.g_2;

import java.util.ArrayList;
import java.util.HashMap;

public final class GameSignIn implements SignInListener {

    private static SignInHelper helper = null;
    /**
     * Copied into the helper's debugLogging when the helper is first created.
     */
    private  static boolean debugEnabled = true;
    private static Player currentPlayer = null;

    static {
        new SignInRegistry();
        new ArrayList<>();
        new ArrayList<>();
        new HashMap<>();
        new HashMap<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Lazy, single shared helper; it needs ActivityProvider to have an activity on the first call.
     */
    private static SignInHelper getHelper() {
        if (helper == null) {
            helper = new SignInHelper(ActivityProvider.getActivity());
            helper.debugLogging = debugEnabled;
            if (helper.debugLogging) {
                new StringBuilder("GameHelper: ").append("Debug log enabled.");
            }
        }
        return helper;
    }
    
    // Creates the helper if needed; the client is never reported as signed in.
    private static boolean checkReady() {
        getHelper();
        return false;
    }

    /**
     * Trace: checkReady returns false, so the first branch returns null and the player is never
     * read.
     */
    public static String getPlayerId() {
        if (!checkReady()) {
            return null;
        } else if (!checkReady()) {
            currentPlayer = null;
        } else if (currentPlayer == null) {
            g_2 gamesApi = a_2.bhQ;
            getHelper();
            throw new IllegalStateException("No GoogleApiClient. Did you call setup()?");
        }
        if (currentPlayer != null) {
            return currentPlayer.It();
        }
        return null;
    }
}
