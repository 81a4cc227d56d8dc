/*
 * AnimationDrawable copy that calls onLoopComplete after one pass of its frames should have
 * finished.
 */
package com.solsatra.android.GloftEA91;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class LoopingAnimationDrawable extends AnimationDrawable {
    private Handler handler;

    public abstract void onLoopComplete();

    /**
     * Copies each frame and its duration; other settings, such as one-shot, are not copied.
     */
    public LoopingAnimationDrawable(AnimationDrawable drawable) {
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            addFrame(drawable.getFrame(i), drawable.getDuration(i));
        }
    }

    /**
     * Sum of the frame durations in ms; for example, frames of 100, 100 and 50 give 250.
     */
    private int getLoopDuration() {
        int iDuration = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            iDuration += getDuration(i);
        }
        return iDuration;
    }

    @Override // android.graphics.drawable.AnimationDrawable
    public void start() {
        super.start();
        // A new Handler binds to the calling thread's looper, so start must run on a looper
        // thread. The tick fires once per start and is not repeated.
        this.handler = new Handler();
        this.handler.post(new NoOpRunnable(this));
        this.handler.postDelayed(new AnimationTickRunnable(this), getLoopDuration());
    }
}
