/*
 * Empty final class with no fields or methods.
 */
package com.google.android.gms.d.b;

public final class d {
}
