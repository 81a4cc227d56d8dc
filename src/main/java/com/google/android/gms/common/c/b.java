/*
 * Eagerly created singleton SignInListener with no behavior of its own, returned by Io().
 */
package com.google.android.gms.common.c;

import com.solsatra.signin.SignInListener;

public final class b implements SignInListener {
    private static final b bhy;

    static {
        bhy = new b();
    }

    private b() {
    }

    public static SignInListener Io() {
        return bhy;
    }
}
