package com.solsatra.android.GloftEA91;

/**
 * Configuration entries for the download operation
 */
public final class DownloadConfig
{
	/**
	 * Ends with a slash, so a file name can be appended directly.
	 */
	public static String downloadPath = "/Android/data/com.solsatra.android/files/download/";
	/**
	 * Name of the file being downloaded in downloadPath; it ends in ".bin" until it is complete.
	 */
	public static String fileName = "update.bin";

	public static boolean verbose = false;

	// set while a download controller is active, cleared when an error is shown
	public static boolean busy    = false;
	
	public static boolean pending = false;

	public static boolean ready   = false;
}
