/*
 * Holds a download's shared state: the activity, localized error texts, progress counters and
 * flags, most of it in static fields, so every instance and the dialog classes read the same
 * values. Creating a controller marks DownloadConfig as busy, applies the chosen language, posts a
 * Tile to the UI thread and loads the error strings. Later, showError clears busy, posts a
 * DialogCloser when a DownloadDialog is attached and, unless dialogs are suppressed, shows an
 * ErrorDialog whose buttons report back through a DownloadListener.
 */
package com.solsatra.android.GloftEA91;

import android.app.Activity;
import android.content.res.Configuration;
import android.webkit.WebView;

import java.util.Locale;

public final class DownloadController
{
	
	public static boolean 
	dialogSuppressed = false;

	String title = "";
	String message = "";

	public static Activity activity;

	public static String ioErrorMessage = null;
	public static String exceptionMessage = null;
	public static String networkErrorMessage = null;

	public static int  downloadedBytes;
	public static long downloadSize;
	public static int  totalParts;
	public static boolean ready = true;
	public static boolean paused = false;

	DownloadDialog callback = null;
	// The network-error message dialog, while it is open.
	android.app.Dialog dialog = null;

	public static String language = null;

	static WebView webView = null;
	static String url = null;


	// ------------------------------------------------------------------------------------------------------------------
	
	DownloadController(Activity activity, boolean isPaused)
	{
		// This assigns the static field, so the newest controller's activity is the one that
		// ErrorDialog and applyLocale use.
		this.activity = activity;

		DownloadConfig.busy = true;
		
		// The locale is applied before the strings below are read, so they come from the resources
		// of the chosen language.
		applyLocale();
		activity.runOnUiThread(new Tile(this));

		ioErrorMessage = activity.getString(R.string.string_error_io_exception);
		if(ioErrorMessage.equals(""))
		{
			ioErrorMessage = activity.getString(R.string.string_error_io_exception);
		}

		exceptionMessage = activity.getString(R.string.string_error_exception);
		if(exceptionMessage.equals(""))
		{
			exceptionMessage = activity.getString(R.string.string_error_exception);
		}

		networkErrorMessage = activity.getString(R.string.string_network_error);
		if(networkErrorMessage.equals(""))
		{
			networkErrorMessage = activity.getString(R.string.string_network_error);
		}

		String string = activity.getString(R.string.string_downloading);
		if(string.equals(""))
		{
			string = activity.getString(R.string.string_downloading);
		}

		string = activity.getString(R.string.string_download_finish_dialog_successfull);
		if(string.equals(""))
		{
			string = activity.getString(R.string.string_download_finish_dialog_successfull);
		}

		ready = true;
	}

	public final void showError(DownloadListener callback)
	{
		// Enable buttons
		SelectGameActivity.enableButtons();
		DownloadConfig.busy = false;

		// Both runnables go to the UI thread in this order, so the DownloadDialog is closed before
		// the error dialog is built.
		if(activity != null && this.callback != null)
		{
			activity.runOnUiThread(new DialogCloser(this));
		}

		if(!dialogSuppressed)
		{
			activity.runOnUiThread(new ErrorDialog(this, callback));
		}
	}

	public static void applyLocale()
	{
		if(language != null)
		{
			// "EC" is replaced by "es" in the static field itself, so later calls see "es".
			if(language.equals("EC"))
				language = "es";

			Locale locale = new Locale(language); 
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			activity.getBaseContext().getResources().updateConfiguration(config, null);
		}
	}

}
