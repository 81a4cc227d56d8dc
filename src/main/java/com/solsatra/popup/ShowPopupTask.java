/*
 * Runnable that shows the popup bridge; PopupLauncher posts it to the UI thread.
 */
package com.solsatra.popup;

final class ShowPopupTask implements Runnable {
	@Override
	public final void run() {
		PopupHost.getInstance().bridge.show();
	}
}
