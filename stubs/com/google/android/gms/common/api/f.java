package com.google.android.gms.common.api;

/**
 * Stand-in: the Play services API client, which is not in the tree; a type only (no client is
 * ever made, so sign-in stays signed out).
 */
public abstract class f {
}
