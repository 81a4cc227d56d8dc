/*
 * Runnable that LoopingAnimationDrawable.start posts to run after one loop's total duration; it
 * calls the owner's onLoopComplete.
 */
package com.solsatra.android.GloftEA91;

final class AnimationTickRunnable implements Runnable {
    private LoopingAnimationDrawable owner;

    AnimationTickRunnable(LoopingAnimationDrawable loopingAnimationDrawable) {
        this.owner = loopingAnimationDrawable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.onLoopComplete();
    }
}
