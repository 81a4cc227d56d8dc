package javax.microedition.controls;

import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

public final class QuitConfirmListener implements View.OnClickListener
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
