package com.google.android.gms.c;

import android.os.IInterface;

/**
 * Stand-in: the Play services object-wrapper interface, which is not in the tree; b implements it
 * and adds nothing.
 */
public interface a extends IInterface {
}
