package com.solsatra.android.GloftEA91;

/**
 * Runs on the UI thread: closes the controller's download progress dialog.
 */
final class DialogCloser implements Runnable
{
	private DownloadController controller;
	
	DialogCloser(DownloadController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		if (controller.callback != null && controller.callback.isShowing()) {
			controller.callback.dismiss();
		}
	}
}
