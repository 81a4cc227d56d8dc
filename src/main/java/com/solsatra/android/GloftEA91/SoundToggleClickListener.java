/*
 * Toggles sound from the options menu on each tap. It flips SelectGameActivity.soundOn, shows the
 * menu's on or off text in the given label and saves "on" or "off" under save_game_sound. The
 * confirm sound plays only when sound turns on, after the flag is set. There is no canHandleClick
 * check, and it shares its flag and key with SoundCheckChangeListener.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityProvider;

final class SoundToggleClickListener implements View.OnClickListener {
    private MenuOptionActivity menuActivity;
    private TextView soundLabel;

    SoundToggleClickListener(final MenuOptionActivity menuActivity, final TextView soundLabel) {
        super();
        this.menuActivity = menuActivity;
        this.soundLabel = soundLabel;
    }

    @Override
    public final void onClick(final View view) {
        SelectGameActivity.soundOn = !SelectGameActivity.soundOn;
        if (SelectGameActivity.soundOn) {
            this.soundLabel.setText(this.menuActivity.soundOnText);
            ActivityProvider.savePreference("save_game_sound", "on", "com.solsatra.android.GloftEA91");
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            return;
        }
        this.soundLabel.setText(this.menuActivity.soundOffText);
        ActivityProvider.savePreference("save_game_sound", "off", "com.solsatra.android.GloftEA91");
    }
}
