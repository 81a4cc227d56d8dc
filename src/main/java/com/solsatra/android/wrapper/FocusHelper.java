package com.solsatra.android.wrapper;

/**
 * The window-focus value the screens act on.
 */
public final class FocusHelper
{
    private FocusHelper()
    {
    }

    public static boolean handleFocusChange(boolean hasFocus)
    {
        return hasFocus;
    }
}
