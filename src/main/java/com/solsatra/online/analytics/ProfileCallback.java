package com.solsatra.online.analytics;

/**
 * Listener type held by EventTracker. It has no members.
 */
public interface ProfileCallback {
}
