/*
 * Stand-in for the outside library class com.buongiorno.wrapper.MainApplication, which is not
 * available: the application class that keeps the application context.
 */
package com.buongiorno.wrapper;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application
{
    public static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Receivers act only once the application has been created.
     */
    public static boolean GetReceiversEnabled()
    {
        return context != null;
    }
}
