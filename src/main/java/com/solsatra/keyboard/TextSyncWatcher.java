/*
 * Text watcher on the hidden edit field that copies the field's full text into
 * KeyboardHelper.pendingText whenever it changes.
 */
package com.solsatra.keyboard;

import static com.solsatra.keyboard.KeyboardHelper.editField;
import static com.solsatra.keyboard.KeyboardHelper.pendingText;

import android.text.Editable;
import android.text.TextWatcher;

final class TextSyncWatcher implements TextWatcher {
    TextSyncWatcher(ShowKeyboardTask task) {}

    @Override
    public final void afterTextChanged(Editable ignoredText) {
    }

    @Override
    public final void beforeTextChanged(CharSequence ignoredText, int ignoredStart, int ignoredCount,
                                        int ignoredAfter) {
        // It reads the static field, not the callback arguments, so it always mirrors the newest
        // field; before a change this records the old text.
        pendingText = editField.getText().toString();
    }

    @Override
    public final void onTextChanged(CharSequence ignoredText, int ignoredStart, int ignoredBefore,
                                    int ignoredCount) {
        // Runs after the characters are replaced, so once each edit is done pendingText holds the
        // current content.
        pendingText = editField.getText().toString();
    }
}
