/*
 * A one-shot layout listener: on the frame's first global layout pass it unregisters itself, then
 * has ClassicControls lay out the controls and set the button icons.
 */
package javax.microedition.controls;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class ControlsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private FrameLayout frame;
	
	public ControlsLayoutListener(FrameLayout layout) {
		this.frame = layout;
	}
	
	@Override
	public void onGlobalLayout() {
		this.frame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ClassicControls.instance.layoutControls();
		ClassicControls.setupButtonIcons();
    }
}
