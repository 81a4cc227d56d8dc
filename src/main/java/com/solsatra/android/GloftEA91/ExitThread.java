/*
 * Thread that calls Utils.exit(0) when run, carrying the name its caller passes.
 */
package com.solsatra.android.GloftEA91;

import com.buongiorno.wrapper.util.Utils;

final class ExitThread extends Thread {
    ExitThread(final ExitClickListener exitClickListener, final String name) {
        super(name);
    }

    @Override
    public final void run() {
        Utils.exit(0);
    }
}
