package javax.microedition.b;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog base with a public constructor, for dialogs shown over the launcher and games.
 */
public class m extends Dialog
{
	public m(Context context)
	{
		super(context);
	}
}
