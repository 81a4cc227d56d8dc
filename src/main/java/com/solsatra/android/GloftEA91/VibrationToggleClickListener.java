/*
 * Toggles vibration from the options menu on each tap, flipping ActivityProvider.vibrationOn and
 * saving "on" or "off" under save_game_vibration. The confirm sound plays on every tap, before the
 * branch, unlike the sound toggle, which plays it only when turning on. Turning vibration on also
 * shows the menu's on text and calls startVibration once; turning it off only updates the label
 * and preference.
 */
package com.solsatra.android.GloftEA91;

import android.view.View;
import android.widget.TextView;

import com.solsatra.android.wrapper.ActivityProvider;

final class VibrationToggleClickListener implements View.OnClickListener {
    private MenuOptionActivity menuActivity;
    private TextView vibrationLabel;

    VibrationToggleClickListener(final MenuOptionActivity menuActivity, final TextView vibrationLabel) {
        super();
        this.menuActivity = menuActivity;
        this.vibrationLabel = vibrationLabel;
    }

    @Override
    public final void onClick(final View view) {
        ActivityProvider.vibrationOn = !ActivityProvider.vibrationOn;
        SelectGameActivity.playSound(SelectGameActivity.confirmSound);
        if (ActivityProvider.vibrationOn) {
            this.vibrationLabel.setText(this.menuActivity.vibrationOnText);
            ActivityProvider.startVibration();
            ActivityProvider.savePreference("save_game_vibration", "on", "com.solsatra.android.GloftEA91");
            return;
        }
        this.vibrationLabel.setText(this.menuActivity.vibrationOffText);
        ActivityProvider.savePreference("save_game_vibration", "off", "com.solsatra.android.GloftEA91");
    }
}
