/*
 * Static, mutable settings: two flags that start true and two counts that start at 5 and 25.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class GameSettings {
    public static boolean musicOn = true;
    public static int maxVoices = 5;
    public static int bufferSize = 25;
    public static boolean soundsOn = true;
}
