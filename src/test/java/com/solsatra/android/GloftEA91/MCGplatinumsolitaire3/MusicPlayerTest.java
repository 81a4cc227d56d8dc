/*
 * Drives MusicPlayer in two roles: as an animation player, stepped by advance with elapsed
 * milliseconds and checked through frame, isFinished and the pixels draw paints, and as a static
 * sound queue fed by queuePlay over Robolectric's MediaPlayer shadow. draw takes no Graphics and
 * paints to the shared Game.graphics, so that is set first. The sound test also leans on static
 * state, the ActivityProvider activity and Game.soundMuted, and restores the mute flag.
 */
package com.solsatra.android.GloftEA91.MCGplatinumsolitaire3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import java.util.Arrays;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The animation player as the game's frame loop steps and paints it, and the sound queue with the launcher's mute flag. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicPlayerTest {
    /**
     * Opaque colours; only the last frame of animation 1 is green, so one sampled pixel tells
     * which frame was painted.
     */
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;

    /** Animation 0: two frames of delay 5 (200 ms); animation 1: three frames of delay 2 (80 ms), the last one green. */
    private static Tile tile() {
        // Delays are per animation and frame; by the ratios in the note above (5 to 200 ms, 2 to
        // 80 ms) one delay unit is 40 ms.
        return new Tile(new int[][] {{5, 5}, {2, 2, 2}},
                new Image[][][] {{{square(RED), square(RED)}, {square(RED), square(RED), square(GREEN)}}});
    }

    private static Image square(int colour) {
        int[] pixels = new int[16];
        Arrays.fill(pixels, colour);
        return Image.createRGBImage(pixels, 4, 4, false);
    }

    @Test
    public void aOneShotStepsOneCallLateAndIsNotDrawnOnceFinished() {
        MusicPlayer flip = new MusicPlayer(tile(), 20, 20);
        flip.play(1, 1);
        // The time of a call counts from the next call on.
        int[] frames = {0, 1, 2};
        // Each 80 ms call spends one frame's time, but a call's time only counts from the next
        // call, so the three calls read frames 0, 1 and 2 instead of 1, 2 and finished.
        for (int expected : frames) {
            flip.advance(80);
            assertEquals(expected, flip.frame);
        }
        assertFalse(flip.isFinished());
        Bitmap screen = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Game.graphics = new Graphics(new Canvas(screen), 240, 320);
        flip.draw();
        assertEquals(GREEN, screen.getPixel(20, 20));

        flip.advance(80);
        assertTrue(flip.isFinished());
        // Cleared to 0 so a pixel still at 0 after draw shows the finished animation painted
        // nothing.
        screen.eraseColor(0);
        flip.draw();
        assertEquals(0, screen.getPixel(20, 20));
        // Asking again for a finished animation starts it over.
        flip.play(1, 1);
        assertEquals(0, flip.frame);
        assertFalse(flip.isFinished());
    }

    @Test
    public void aLoopingAnimationStartsOverAndIsNotRestartedByPlay() {
        MusicPlayer card = new MusicPlayer(tile(), 0, 0);
        card.play(0, -1);
        // Animation 0 loops (-1): the first 200 ms call is held back, the second moves to frame 1,
        // and the third wraps to frame 0 instead of finishing.
        card.advance(200);
        card.advance(200);
        assertEquals(1, card.frame);
        card.play(0, -1);
        assertEquals(1, card.frame);
        card.advance(200);
        assertEquals(0, card.frame);
        assertFalse(card.isFinished());
    }

    @Test
    public void theQueuePlaysASoundAndDropsPlaysWhileTheLauncherMutes() throws Exception {
        // Every media source reports a 100 ms duration with no preparation delay, so a queued
        // sound can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProvider.setActivity(activity);
        MusicPlayer.init();
        MusicPlayer.loadSound(new byte[] {1, 2, 3}, 0, 4);
        try {
            Game.soundMuted = false;
            // A fade of 0 is dropped.
            MusicPlayer.queuePlay(0, 4, 1, 0, 0);
            // A fixed wait, since here the check is that nothing starts.
            Thread.sleep(300);
            assertFalse(MusicPlayer.isSlotPlaying(0));
            MusicPlayer.queuePlay(0, 4, 1, 1, 0);
            assertTrue(waitPlaying(true));
            assertEquals(4, MusicPlayer.getSlotSound(0));
            MusicPlayer.stopSlot(0);
            assertTrue(waitPlaying(false));

            Game.soundMuted = true;
            MusicPlayer.queuePlay(0, 4, 1, 1, 0);
            Thread.sleep(300);
            assertFalse(MusicPlayer.isSlotPlaying(0));
        } finally {
            // Restored because soundMuted is static and would otherwise mute later tests.
            Game.soundMuted = false;
        }
    }

    /**
     * Polls slot 0 every 10 ms for up to 3 s and returns the final check, so a timeout gives
     * false.
     */
    private static boolean waitPlaying(boolean playing) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (MusicPlayer.isSlotPlaying(0) != playing && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return MusicPlayer.isSlotPlaying(0) == playing;
    }
}
