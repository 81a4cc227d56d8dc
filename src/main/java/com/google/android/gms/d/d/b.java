/*
 * Empty final class with no fields or methods.
 */
package com.google.android.gms.d.d;

public final class b {
}
