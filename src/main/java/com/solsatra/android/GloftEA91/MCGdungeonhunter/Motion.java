package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * Plays one animation of a Font for a SceneNode: the current animation and frame, the time spent
 * on the frame, the loops left (-1 loops for ever), the draw flags (bit 0x2 mirrors) and the
 * position it is drawn at.
 */
final class Motion {
    /**
     * The animation a hold switches to before its own animation is set again.
     */
    static int holdAnim = 0;

    Font font;
    int currentAnim;
    int currentFrame;
    int frameTime;
    private int loops;
    private int flags;
    private int x;
    private int y;
    private boolean done;

    void clear() {
        font = null;
        currentAnim = 0;
        currentFrame = 0;
        frameTime = 0;
        loops = 0;
        done = false;
    }

    void setFont(Font font) {
        this.font = font;
        currentFrame = 0;
        frameTime = 0;
        done = false;
    }

    void setAnim(int anim, int loops) {
        currentAnim = anim;
        currentFrame = 0;
        frameTime = 0;
        this.loops = loops;
        done = false;
    }

    void setFrame(int frame) {
        currentFrame = frame;
        frameTime = 0;
    }

    int getFrameCount() {
        return font == null ? 0 : font.getFrameCount(currentAnim);
    }

    int getFrameDuration() {
        return font == null ? 0 : font.getFrameDuration(currentAnim, currentFrame);
    }

    boolean isAnimDone() {
        return done;
    }

    int getFlags() {
        return flags;
    }

    void setFlags(int flags) {
        this.flags = flags;
    }

    void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Moves on by dt ms: past the last frame a looping animation starts again, and one with loops
     * left counts one off; the last loop stays on its last frame and is done.
     */
    void update(int dt) {
        if (font == null || done) {
            return;
        }
        frameTime += dt;
        int duration;
        while (!done && frameTime >= (duration = getFrameDuration()) && duration > 0) {
            if (currentFrame < getFrameCount() - 1) {
                frameTime -= duration;
                currentFrame++;
            } else if (loops < 0 || loops > 1) {
                frameTime -= duration;
                currentFrame = 0;
                if (loops > 1) {
                    loops--;
                }
            } else {
                done = true;
            }
        }
    }

    void draw() {
        if (font != null && GameLoop.graphics != null) {
            font.drawFrame(GameLoop.graphics, currentAnim, currentFrame, x, y, flags);
        }
    }
}
