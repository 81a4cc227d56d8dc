/*
 * Empty class with no fields or methods of its own.
 */
package com.google.android.gms.e;

public class a {
}
