/*
 * Handles a sound toggle button. The confirm sound plays only on the change that turns sound on,
 * after the flag is set, and nothing plays on the change to off. SoundToggleClickListener uses the
 * same static flag and preference key from the options menu, so a change on either screen is seen
 * by the other.
 */
package com.solsatra.android.GloftEA91;

import android.widget.CompoundButton;

import com.solsatra.android.wrapper.ActivityProvider;

final class SoundCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    SoundCheckChangeListener(final MenuSoundActivity menuSoundActivity) {
        super();
    }

    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // isChecked is never read. Each change flips SelectGameActivity.soundOn and
        // saves the result under save_game_sound.
        SelectGameActivity.soundOn = !SelectGameActivity.soundOn;
        if (SelectGameActivity.soundOn) {
            ActivityProvider.savePreference("save_game_sound", "on", "com.solsatra.android.GloftEA91");
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            return;
        }
        ActivityProvider.savePreference("save_game_sound", "off", "com.solsatra.android.GloftEA91");
    }
}
