/*
 * Empty class that GameSignIn creates once in its static initializer.
 */
package com.solsatra.signin;

final class SignInRegistry {
}
