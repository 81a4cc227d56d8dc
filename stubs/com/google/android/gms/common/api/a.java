package com.google.android.gms.common.api;

/**
 * Stand-in: a Play services API description (name, builder and key); the services are not in the
 * tree, so nothing connects to it.
 */
public final class a {
    public a(String name, b builder, e key) {
    }
}
