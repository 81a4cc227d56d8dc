/*
 * Sign-in helper that builds its client options and starts with no API client, connection state 0
 * and debug logging off. GameSignIn sets debugLogging after construction.
 */
package com.solsatra.signin;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.common.api.f;
import com.google.android.gms.games.b_2;
import com.google.android.gms.games.c_2;

public final class SignInHelper {
    private f apiClient;
    
    private int connectionState;

    boolean debugLogging;

    /**
     * Static, so one message is shared by every helper.
     */
    public static String statusMessage = "";

    public SignInHelper(Activity activity) {
        c_2 clientFlags = new c_2((byte) 0);
        new b_2(false, clientFlags.bhS, clientFlags.bhT, false, clientFlags.bhV, null, clientFlags.bhX, false, false, false, null, (byte) 0);
        this.apiClient = null;
        this.connectionState = 0;
        this.debugLogging = false;

        activity.getApplicationContext();
        new Handler();
    }
}
