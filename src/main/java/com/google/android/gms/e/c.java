/*
 * Static initializer that builds an api.a named Plus.API from bhN and bhM, two Scope objects for
 * plus login and identity, and four more instances. Only bhM and bhN keep references to what is
 * built.
 */
package com.google.android.gms.e;

import com.google.android.gms.common.api.Scope;

public final class c {
    private static com.google.android.gms.common.api.e bhM;
    private static final com.google.android.gms.common.api.b bhN;

    static {
        bhM = new com.google.android.gms.common.api.e();
        bhN = new e();
        new com.google.android.gms.common.api.a("Plus.API", bhN, bhM);
        new Scope("https://www.googleapis.com/auth/plus.login");
        new Scope("https://www.googleapis.com/auth/plus.me");
        new b();
        new a();
        new com.google.android.gms.d.d.b();
        new com.google.android.gms.d.d.a();
    }
}
