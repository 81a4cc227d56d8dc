/*
 * Callback contract that takes a view and its window insets and returns insets.
 */
package com.google.android.gms.common.a;

import android.support.v4.view.WindowInsetsCompat;
import android.view.View;

public interface b {
    public WindowInsetsCompat a(View v, WindowInsetsCompat insets);
}
