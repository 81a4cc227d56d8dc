package com.google.android.gms.d.a;

import android.os.Parcel;

/**
 * Stand-in: the parcel helper of the Play services ads-id binder, which is not in the tree:
 * f writes its boolean argument with c and reads the boolean reply with b.
 */
public final class c {
    private c() {
    }

    /** The one argument of the limit-ad-tracking call: true, the default the service falls back on. */
    public static void c(Parcel parcel) {
        parcel.writeInt(1);
    }

    public static boolean b(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
