/*
 * Final implementation of g_2 that declares no members.
 */
package com.google.android.gms.d.b;

import com.google.android.gms.games.g_2;

public final class a implements g_2 {
}
