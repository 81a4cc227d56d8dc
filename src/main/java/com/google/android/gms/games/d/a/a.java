/*
 * An empty public class with no fields, methods or constructors.
 */
package com.google.android.gms.games.d.a;

public class a {}
