package javax.microedition.b;

import android.view.View;

import com.solsatra.android.wrapper.ActivityProvider;

final class ap implements View.OnClickListener
{
	@Override
	public final void onClick(View view)
	{
		ActivityProvider.clickFeedback();
		// Every click plays feedback first and then dismisses n.bje.
		n.bje.dismiss();
	}
}
