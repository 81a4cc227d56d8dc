/*
 * Thread whose only work is calling Utils.exit(0); the listener argument is ignored.
 */
package com.solsatra.android.GloftEA91;

import com.buongiorno.wrapper.util.Utils;

final class ExitThread2 extends Thread
{
	ExitThread2(ExitButtonClickListener listener, String name) {
		super(name);
	}
	
	public final void run() {
		Utils.exit(0);
	}
}
