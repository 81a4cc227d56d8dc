/*
 * Plays one animation of a Sprite at a screen spot. setAnimation or playAnim picks the animation
 * and how many times it plays, update moves the frame on once the Sprite's time for the current
 * frame has passed, and render paints that frame through GLLib.graphics with animMode as the draw
 * mode. Until an animation is set (animId -1), update and render do nothing and getFrameCount
 * answers 0.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

/** An animation played over a Sprite: animation, frame within it, frame timer, flip mode and screen spot. */
public class SpriteActor {
    Sprite sprite;
    int animId = -1;
    int frame;
    int animMode;
    int screenX;
    int screenY;
    int playMode;
    /**
     * Plays still to come after the current one; a negative value never counts down, so the
     * animation repeats for ever.
     */
    private int loops;
    /**
     * Ticks gathered on the current frame; each frame change resets it to 0, so ticks beyond the
     * frame's time are dropped.
     */
    private int frameTime;

    SpriteActor(Sprite sprite, int x, int y) {
        this.sprite = sprite;
        this.screenX = x;
        this.screenY = y;
    }

    final void setPosition(int x, int y) {
        this.screenX = x;
        this.screenY = y;
    }

    final int getAnimId() {
        return this.animId;
    }

    final int getFrame() {
        return this.frame;
    }

    final int getFrameCount() {
        return this.animId < 0 ? 0 : this.sprite.getAnimFrameCount(this.animId);
    }

    final int getFrameIndex() {
        return this.sprite.getAFrameFrame(this.animId, this.frame);
    }

    /**
     * With loops 1 on a 3-frame animation, frames 0 to 2 play, then the last frame's time runs
     * out, loops drops to 0 and done turns true; with loops 0 it is true as soon as frame 2 shows,
     * and with -1 never.
     */
    final boolean isAnimDone() {
        return this.loops == 0 && this.frame >= getFrameCount() - 1;
    }

    // loops: times the animation plays, -1 for ever.
    final void setAnimation(int anim, int loops, boolean restart) {
        // Asking again for the animation already playing, without restart, keeps its frame, timer
        // and loop count, so playAnim can be called every tick without freezing it on frame 0.
        if (restart || anim != this.animId) {
            this.animId = anim;
            this.frame = 0;
            this.frameTime = 0;
            this.loops = loops;
        }
    }

    final void playAnim(int anim, int loops) {
        setAnimation(anim, loops, false);
    }

    final void setPlayMode(int mode) {
        this.playMode = mode;
    }

    // Advances the frame timer by ticks; the animation wraps while loops are left.
    final void update(int ticks) {
        if (this.animId < 0) {
            return;
        }
        this.frameTime += ticks;
        if (this.frameTime < this.sprite.getAFrameTime(this.animId, this.frame)) {
            return;
        }
        this.frameTime = 0;
        // At most one frame per call, however many ticks came in.
        if (this.frame < getFrameCount() - 1) {
            this.frame++;
        } else if (this.loops != 0) {
            if (this.loops > 0) {
                this.loops--;
            }
            // When the last play ends the actor stays on the final frame rather than returning to
            // 0.
            if (this.loops != 0) {
                this.frame = 0;
            }
        }
    }

    final void render() {
        if (this.animId >= 0 && GLLib.graphics != null) {
            this.sprite.paintAFrame(GLLib.graphics, this.animId, this.frame, this.screenX, this.screenY, this.animMode);
        }
    }
}
