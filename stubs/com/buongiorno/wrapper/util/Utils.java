/*
 * Stand-in for the outside library class com.buongiorno.wrapper.util.Utils, which is not
 * available: ends the app's process.
 */
package com.buongiorno.wrapper.util;

public final class Utils
{
    private Utils()
    {
    }

    public static void exit(int status)
    {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(status);
    }
}
