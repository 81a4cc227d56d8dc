package com.google.android.gms.common.api;

/**
 * Stand-in: the key of a Play services API, which is not in the tree; a plain object.
 */
public final class e {
}
