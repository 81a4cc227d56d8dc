package javax.microedition.controls;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog with a public constructor (AlertDialog's own is protected).
 */
public class a extends AlertDialog
{
	public a(Context context)
	{
		super(context);
	}
}
