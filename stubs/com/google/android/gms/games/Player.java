package com.google.android.gms.games;

/**
 * Stand-in: the Play games sign-in service is not in the tree and cannot be had; no one is ever
 * signed in, so no player exists. A player answers its id.
 */
public interface Player {
    String It();
}
