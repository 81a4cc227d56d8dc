package com.google.android.gms.e;

/**
 * Stand-in: a piece of the Plus API set-up that is not in the tree; c's static block creates it
 * and drops it.
 */
public final class b {
}
