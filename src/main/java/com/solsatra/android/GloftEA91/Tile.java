package com.solsatra.android.GloftEA91;

/**
 * Runs on the UI thread: opens the download progress dialog for the controller.
 */
final class Tile implements Runnable
{
	private DownloadController controller;
	
	Tile(DownloadController controller) {
		this.controller = controller;
	}
	
	@Override
	public final void run() {
		controller.callback = new DownloadDialog(DownloadController.activity, true);
		controller.callback.show();
	}
}
