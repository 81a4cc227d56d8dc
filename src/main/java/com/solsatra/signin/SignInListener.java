package com.solsatra.signin;

/**
 * Adds no members of its own to the extended type.
 */
public interface SignInListener extends javax.microedition.a.c {
}
