package com.google.android.gms.games;

/**
 * Stand-in: the entry point of the Play games sign-in service, which is not in the tree. There is
 * no service, so there is no games API: signed out.
 */
public final class a_2 {
    public static final g_2 bhQ = null;

    private a_2() {
    }
}
