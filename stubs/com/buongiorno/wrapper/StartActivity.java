/*
 * Stand-in for the outside library class com.buongiorno.wrapper.StartActivity, which is not
 * available: starts activities for the launcher through the given context.
 */
package com.buongiorno.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class StartActivity
{
    private StartActivity()
    {
    }

    /**
     * A context that is not an activity has no task of its own, so the intent gets NEW_TASK.
     */
    public static void startActivity(Context context, Intent intent)
    {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
    }
}
