package com.google.android.gms.common.api;

/**
 * Stand-in: the builder base of a Play services API, which is not in the tree; it builds nothing.
 */
public abstract class b {
}
