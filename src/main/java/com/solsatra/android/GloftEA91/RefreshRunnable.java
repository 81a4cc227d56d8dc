/*
 * Runnable that sends the launch event through GameState; the activity argument is unused.
 */
package com.solsatra.android.GloftEA91;

final class RefreshRunnable implements Runnable
{	
	RefreshRunnable(SelectGameActivity activity) {}
	
	public final void run() {
		GameState.sendLaunchEvent();
	}
}
