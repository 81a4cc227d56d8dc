/*
 * Binder stub attached under the IObjectWrapper descriptor, adding no call handling of its own.
 */
package com.google.android.gms.c;

public class b extends com.google.android.gms.d.e.a implements a {
    public b() {
        super("com.google.android.gms.dynamic.IObjectWrapper");
    }
}
