/*
 * Timer task that, unless Viewport.failed is set, sets Viewport.busy and closes
 * Viewport.connection; any exception from closing is caught and the task ends quietly.
 */
package com.solsatra.android.GloftEA91.MCGfashionicon;

import java.util.TimerTask;

final class ConnectionCloseTask
        extends TimerTask {
    @Override
    public final void run() {
        if (!Viewport.failed) {
            try {
                Viewport.busy = true;
                Viewport.connection.close();
            } catch (Exception exception) {
                new StringBuffer("PaySMS.buy: Failed to close connection in timer. Exception: ").append(exception.toString());
            }

        }
    }
}
