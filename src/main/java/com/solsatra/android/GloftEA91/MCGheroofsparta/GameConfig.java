/*
 * Holds package-wide static switches and values. AudioManager2 reads soundsEnabled, channelCount,
 * threadEnabled, midiEnabled, seekEnabled, volumeControlEnabled and volumeLevel, and GloftSPAW
 * sets soundsEnabled from the launcher's sound setting before it builds the game loop.
 */
package com.solsatra.android.GloftEA91.MCGheroofsparta;

final class GameConfig {
	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;
	/**
	 * AudioManager2's worker sleeps 1000 / volumeLevel ms, so 25 gives 40 ms.
	 */
	public static int volumeLevel = 25;
	public static boolean vibrationEnabled = true;
	public static boolean touchEnabled = true;
	public static boolean fullscreenEnabled = true;
	public static int keyLeft = -3;
	public static int keyRight = -7;
	public static int keyUp = -5;
	public static int keyDown = -1;
	public static int keyFire = -2;
	public static int keySoftLeft = -6;
	public static int keySoftRight = -4;
	public static int keyCount = 8;
	public static int buttonCount = 8;
	public static boolean soundsEnabled = true;
	public static int channelCount = 3;
	public static boolean threadEnabled = true;
	public static boolean midiEnabled = true;
	public static boolean seekEnabled = true;
	public static boolean volumeControlEnabled = true;
	public static boolean pauseOnFocusEnabled = true;
	public static int frameDelayMs = 1200;
}
