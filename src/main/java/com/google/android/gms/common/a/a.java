/*
 * Abstract class with no members; its static initializer only allocates an Object that is then
 * discarded.
 */
package com.google.android.gms.common.a;

public abstract class a {
    static {
        new Object();
    }
}
