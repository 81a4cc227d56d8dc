package com.google.android.gms.common.api;

/**
 * Stand-in: an OAuth scope of the Play services, which are not in the tree; nothing asks for it.
 */
public final class Scope {
    public Scope(String uri) {
    }
}
