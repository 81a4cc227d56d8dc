/*
 * Enter-key handler that ShowKeyboardTask attaches to each new hidden edit field. It works
 * directly on KeyboardHelper's shared static flag, field and input method manager.
 */
package com.solsatra.keyboard;

import static com.solsatra.keyboard.KeyboardHelper.editField;
import static com.solsatra.keyboard.KeyboardHelper.inputMethodManager;
import static com.solsatra.keyboard.KeyboardHelper.keyboardVisible;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.AppHooks;
import com.solsatra.android.wrapper.LifecycleHelper;

final class KeyCloseListener implements View.OnKeyListener {
    KeyCloseListener(ShowKeyboardTask task) {
    }

    @Override
    public final boolean onKey(View ignoredView, int keyCode, KeyEvent ignoredEvent) {
        new StringBuilder(" setOnKeyListener close keyboard keyCode = ").append(keyCode);
        // Only Enter closes here; Back is handled earlier, in the field's own pre-IME hook.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            AppHooks.onKeyboardClosed();
            keyboardVisible = false;
            inputMethodManager.hideSoftInputFromWindow(editField.getWindowToken(), 0);
            editField.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                LifecycleHelper.hideSystemUi(ActivityProvider.getActivity());
            // Returning true consumes Enter so it is not passed on to the field; any other key
            // returns false and proceeds normally.
            return true;
        }
        return false;
    }
}
