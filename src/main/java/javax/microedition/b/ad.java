package javax.microedition.b;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class ad implements View.OnTouchListener
{
	ad(n parent)
	{
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		// Handles only down and up. Other actions, including cancel (3), send nothing.
		if ((c) n.biX != null)
		{
			switch (event.getAction())
			{
			case 0:
				new ae(this).start();
				((c) n.biX).a(new KeyEvent(0,
						48));
				break;
			case 1:
				((c) n.biX).a(new KeyEvent(1,
						48));
				break;
			}
		}
		return false;
	}
}
