package javax.microedition.controls;

import android.widget.CompoundButton;

public final class PauseToggleListener implements CompoundButton.OnCheckedChangeListener {
    public PauseToggleListener(ClassicControls parent) {}

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Checked calls pauseGame() and unchecked calls resumeGame(); the return keeps the two
        // exclusive.
        if (checked) {
            ClassicControls.pauseGame();
            return;
        }
        ClassicControls.resumeGame();
    }
}
