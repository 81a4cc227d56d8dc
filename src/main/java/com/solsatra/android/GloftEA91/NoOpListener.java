/*
 * Implements ProfileCallback while declaring no members, so it adds no behaviour of its own.
 */
package com.solsatra.android.GloftEA91;

import com.solsatra.online.analytics.ProfileCallback;

final class NoOpListener implements ProfileCallback {
}
