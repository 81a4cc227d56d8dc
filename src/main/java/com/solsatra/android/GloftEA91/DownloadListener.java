package com.solsatra.android.GloftEA91;

public interface DownloadListener
{
	/**
	 * ErrorDialog never calls this; the error path only reaches onDismiss.
	 */
	public void onSuccess();

	/*
	 * Called when the error dialog is confirmed or cancelled.
	 */
	public void onDismiss();
}
