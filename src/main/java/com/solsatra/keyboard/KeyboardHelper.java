/*
 * Shared static state for an on-screen keyboard backed by a 1×1 hidden edit field. showKeyboard
 * stores the length limit and posts a ShowKeyboardTask to the UI thread, which builds the field.
 * While the user types, TextSyncWatcher copies the text into pendingText. hideKeyboard takes the
 * final text, and callers read it with getPendingText and reset it with clearPendingText.
 */
package com.solsatra.keyboard;

import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.solsatra.android.wrapper.ActivityProvider;
import com.solsatra.android.wrapper.LifecycleHelper;

public final class KeyboardHelper {
    static String pendingText = "";
    public static HiddenEditText editField = null;
    public static InputMethodManager inputMethodManager;
    /**
     * One shared 1×1 pixel layout, reused for every field that is added.
     */
    public static FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
    public static boolean keyboardVisible = false;
    static int inputMaxLength = 0;
    static int defaultMaxLength = 0;

    public static boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public static String getPendingText() {
        return pendingText;
    }

    public static void clearPendingText() {
        pendingText = "";
    }

    public static void hideKeyboard() {
        // Needs a ShowKeyboardTask to have run, since the field and the manager are set only
        // there.
        inputMethodManager.hideSoftInputFromWindow(editField.getWindowToken(), 0);
        pendingText = editField.getText().toString();
        editField.setVisibility(View.INVISIBLE);
        inputMaxLength = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            LifecycleHelper.hideSystemUi(ActivityProvider.getActivity());
    }

    public static void showKeyboard(int ignoredFlag, int maxLength) {
        inputMaxLength = maxLength;
        String lowercasePackage = ActivityProvider.packageName;
        lowercasePackage.indexOf("texas");
        // Stays null until the new field's watcher records an edit, because the watcher is
        // attached after the initial text is set.
        pendingText = null;
        ActivityProvider.getActivity().runOnUiThread(new ShowKeyboardTask(1));
    }
}
