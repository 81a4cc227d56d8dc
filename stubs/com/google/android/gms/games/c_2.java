package com.google.android.gms.games;

/**
 * Stand-in: the default settings of the Play games sign-in options, a service that is not in the
 * tree. SignInHelper reads them to build b_2.
 */
public final class c_2 {
    public boolean bhS;
    public int bhT;
    public boolean bhV;
    public int bhX;

    public c_2(byte unused) {
        this.bhS = false;
        this.bhT = 0;
        this.bhV = false;
        this.bhX = 0;
    }
}
