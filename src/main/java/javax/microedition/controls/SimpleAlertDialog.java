package javax.microedition.controls;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog with a public constructor (AlertDialog's own is protected).
 */
public class SimpleAlertDialog extends AlertDialog
{
	public SimpleAlertDialog(Context context)
	{
		super(context);
	}
}
