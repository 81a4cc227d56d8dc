/*
 * Runnable whose run does nothing; LoopingAnimationDrawable.start posts it right away, before
 * scheduling the tick.
 */
package com.solsatra.android.GloftEA91;

final class NoOpRunnable implements Runnable {
    private LoopingAnimationDrawable owner;

    NoOpRunnable(LoopingAnimationDrawable loopingAnimationDrawable) {
        this.owner = loopingAnimationDrawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
    }
}
