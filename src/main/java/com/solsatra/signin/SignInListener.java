package com.solsatra.signin;

/**
 * Marker type of the sign-in listeners; it has no members.
 */
public interface SignInListener {
}
