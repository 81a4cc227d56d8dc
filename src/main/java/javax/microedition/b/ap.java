package javax.microedition.b;

import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

import javax.microedition.controls.ClassicControls;

public final class ap implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		ActivityProvider.touchFeedback();
		// Every click plays feedback first and then confirms the quit dialog (Yes), which
		// dismisses it and quits the game.
		ClassicControls.quitDialog.confirmQuit();
	}
}
