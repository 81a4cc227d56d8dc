package javax.microedition.b;

import android.widget.CompoundButton;

import javax.microedition.controls.ClassicControls;

public final class aq implements CompoundButton.OnCheckedChangeListener {
    public aq(ClassicControls parent) {}

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        // Checked calls pauseGame() and unchecked calls resumeGame(); the return keeps the two
        // exclusive.
        if (bl) {
            ClassicControls.pauseGame();
            return;
        }
        ClassicControls.resumeGame();
    }
}
