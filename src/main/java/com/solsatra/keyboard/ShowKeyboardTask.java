/*
 * UI-thread task that replaces the hidden edit field with a new one, configures it by mode,
 * attaches it to the root layout, focuses it and forces the soft keyboard open. It sets the shared
 * flag, field and input method manager in KeyboardHelper that hideKeyboard and KeyCloseListener
 * later use. Its listeners keep pendingText in sync with the field and close the keyboard on
 * Enter.
 */
package com.solsatra.keyboard;

import static com.solsatra.keyboard.KeyboardHelper.defaultMaxLength;
import static com.solsatra.keyboard.KeyboardHelper.editField;
import static com.solsatra.keyboard.KeyboardHelper.inputMaxLength;
import static com.solsatra.keyboard.KeyboardHelper.inputMethodManager;
import static com.solsatra.keyboard.KeyboardHelper.keyboardVisible;
import static com.solsatra.keyboard.KeyboardHelper.layoutParams;
import static com.solsatra.keyboard.KeyboardHelper.pendingText;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityProvider;

final class ShowKeyboardTask implements Runnable {
    /**
     * 0 gives signed decimal number input capped at defaultMaxLength; 1 gives text capped at
     * inputMaxLength; any other value keeps the field's defaults.
     */
    private int mode;

    ShowKeyboardTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        keyboardVisible = true;

        // The previous field is taken out of its parent first. A new field is created on every run,
        // so the indexOfChild test below finds it absent and adds it.
        if (editField != null && editField.getParent() instanceof ViewGroup) {
            ((ViewGroup) editField.getParent()).removeView(editField);
        }
        editField = new HiddenEditText(ActivityProvider.getContext());
        // Seeds the field with the last text; listeners are not attached yet, so this does not
        // update pendingText.
        editField.setText(pendingText, TextView.BufferType.EDITABLE);
        if (mode == 0) {
            // LengthFilter caps the character count at the given value, so a value of 0 allows no
            // input.
            editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(defaultMaxLength)});
            editField.setInputType(InputType.TYPE_CLASS_NUMBER |
                    InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (mode == 1) {
            editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputMaxLength)});
            editField.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        editField.setVisibility(View.VISIBLE);
        ViewGroup container = ActivityProvider.getRootLayout();
        if (container.indexOfChild(editField) == -1) {
            // Places the 1×1 field at a 1 px offset inside the root layout.
            layoutParams.setMargins(1, 1, 1, 1);
            container.addView(editField, layoutParams);
        }
        editField.requestFocus();
        // "input_method" is the standard name of the input method system service.
        inputMethodManager = (InputMethodManager) ActivityProvider.getContext().
                getSystemService("input_method");
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        inputMethodManager.showSoftInput(editField, InputMethodManager.SHOW_FORCED);
        // Each run attaches listeners to a new field, so they do not pile up on one view.
        editField.addTextChangedListener(new TextSyncWatcher(this));
        editField.setOnKeyListener(new KeyCloseListener(this));
    }
}
