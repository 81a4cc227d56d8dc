package javax.microedition.b;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import javax.microedition.controls.ClassicControls;

public final class ao implements ViewTreeObserver.OnGlobalLayoutListener {
	private FrameLayout bjM;
	
	public ao(FrameLayout layout) {
		this.bjM = layout;
	}
	
	@Override
	public void onGlobalLayout() {
		// Removed first, so this runs only once, on the first layout pass after sizes are known.
		this.bjM.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		ClassicControls.instance.layoutControls();
		ClassicControls.setupButtonIcons();
    }
}
