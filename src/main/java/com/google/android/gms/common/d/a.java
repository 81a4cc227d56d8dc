/*
 * Wraps a Context and fetches a package's ApplicationInfo through its PackageManager, passing the
 * flags through and letting NameNotFoundException reach the caller.
 */
package com.google.android.gms.common.d;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class a {
    private final Context bhE;

    public a(Context context) {
        this.bhE = context;
    }

    public final ApplicationInfo B(String str, int i) throws PackageManager.NameNotFoundException {
        return this.bhE.getPackageManager().getApplicationInfo(str, i);
    }
}
