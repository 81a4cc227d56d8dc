/*
 * Process-wide holder of one lazily built common.d.a; p() creates it on the first call and returns
 * that same instance on later calls.
 */
package com.google.android.gms.common.d;

import android.content.Context;

public final class b {
    private static b bhG;
    private a bhF;

    static {
        bhG = new b();
    }

    private b() {
        this.bhF = null;
    }

    private synchronized a o(Context context) {
        if (this.bhF == null) {
            // The application context is used when it exists, and the context passed in on later
            // calls is ignored.
            if (context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            this.bhF = new a(context);
        }
        return this.bhF;
    }

    public static a p(Context context) {
        return bhG.o(context);
    }
}
