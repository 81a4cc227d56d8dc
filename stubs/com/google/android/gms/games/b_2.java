package com.google.android.gms.games;

/**
 * Stand-in: the Play games sign-in options, a service that is not in the tree. Nothing signs in,
 * so the options are taken and not kept.
 */
public final class b_2 {
    public b_2(boolean a, boolean b, int c, boolean d, boolean e, String f, int g, boolean h,
               boolean i, boolean j, Object k, byte l) {
    }
}
