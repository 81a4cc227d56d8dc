package javax.microedition.b;

import android.widget.CompoundButton;

final class aq implements CompoundButton.OnCheckedChangeListener {
    aq(n parent) {}

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        // Checked calls n.IQ() and unchecked calls n.IR(); the return keeps the two exclusive.
        if (bl) {
            n.IQ();
            return;
        }
        n.IR();
    }
}
