package com.solsatra.keyboard;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppHooks;
import com.solsatra.android.wrapper.LifecycleHelper;

public final class HiddenEditText extends EditText {
    public HiddenEditText(Context context) {
        super(context);
    }

    /**
     * Runs before the input method sees the key. Back clears the visible flag and hides
     * the field. Returning false still lets the key reach the input method.
     */
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent ignoredEvent) {
        AppHooks.onKeyboardClosed();
        new StringBuilder(" onKeyPreIme close keyboard keyCode = ").append(keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeyboardHelper.keyboardVisible = false;
            this.setVisibility(View.INVISIBLE);
            // Re-hiding the system UI is limited to API 19 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                LifecycleHelper.hideSystemUi(ActivityProvider.getActivity());
        }
        return false;
    }
}
