package javax.microedition.b;

import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

final class ao implements ViewTreeObserver.OnGlobalLayoutListener {
	private FrameLayout bjM;
	
	ao(FrameLayout layout) {
		this.bjM = layout;
	}
	
	@Override
	public void onGlobalLayout() {
		// Removed first, so this runs only once, on the first layout pass after sizes are known.
		this.bjM.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		n.biY.IS();
		n.Ja();
    }
}
