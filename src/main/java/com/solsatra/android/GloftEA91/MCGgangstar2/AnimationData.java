package com.solsatra.android.GloftEA91.MCGgangstar2;

import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

/**
 * The frames of an animation set, by sequence: each frame an image and its duration in frame ticks
 * (SoundManager multiplies it by 66 ms). A frame is drawn with its top left corner at x, y, turned
 * by a drawRegion transform (0 none, 2 mirrored, ...).
 */
final class AnimationData {
    private final Image[][] frames;
    private final int[][] durations;

    AnimationData(Image[][] frames, int[][] durations) {
        this.frames = frames;
        this.durations = durations;
    }

    final int getFrameCount(int sequence) {
        return frames[sequence].length;
    }

    final int getFrameDuration(int sequence, int frame) {
        return durations[sequence][frame];
    }

    final void draw(Graphics graphics, int sequence, int frame, int x, int y, int transform) {
        Image image = frames[sequence][frame];
        // anchor 20: top left corner
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 20);
    }
}
