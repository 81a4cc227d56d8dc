/*
 * Calls ExitDialogHolder.poll while ExitDialogHolder.running stays true, sleeping one second
 * between calls and ignoring sleep interruptions.
 */
package com.solsatra.android.GloftEA91.MCGfashionicon;

final class PollingTask
        implements Runnable {
    @Override
    public final void run() {
        while (ExitDialogHolder.running) {
            ExitDialogHolder.poll();
            try {
                Thread.sleep(1000L);
            } catch (Exception ignored) {
            }
        }
    }
}
