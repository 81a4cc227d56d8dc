package com.google.android.gms.common.a;

import android.support.v4.view.aj;
import android.view.View;

public interface b {
    /**
     * Receives a view and its insets and returns insets of the same type.
     */
    public aj a(View v, aj insets);
}
