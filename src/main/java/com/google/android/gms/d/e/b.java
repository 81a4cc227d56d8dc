/*
 * Static helper that writes an interface's binder into a parcel, or a null binder when the
 * interface itself is null.
 */
package com.google.android.gms.d.e;

import android.os.IInterface;
import android.os.Parcel;

public class b {
    static {
        b.class.getClassLoader();
    }

    private b() {
    }

    public static void a(Parcel parcel, IInterface iInterface) {
        if (iInterface == null) {
            parcel.writeStrongBinder(null);
        } else {
            parcel.writeStrongBinder(iInterface.asBinder());
        }
    }
}
