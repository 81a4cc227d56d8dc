package com.google.android.gms.games;

/**
 * Stand-in: the Play games API of the sign-in service, which is not in the tree; a type only.
 */
public interface g_2 {
}
