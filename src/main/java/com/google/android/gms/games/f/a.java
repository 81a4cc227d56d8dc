/*
 * An empty public class with no fields, methods or constructors.
 */
package com.google.android.gms.games.f;

public class a {}
