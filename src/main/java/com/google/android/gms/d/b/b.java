/*
 * Final SignInListener implementation with no members of its own.
 */
package com.google.android.gms.d.b;

import com.solsatra.signin.SignInListener;

public final class b implements SignInListener {
}
