/*
 * Tests the actor pool with its per-list linked lists, the animator's timing, drawing, and
 * SoundManager. Before each test the list heads are emptied and the pool is re-initialised. The
 * Scene built then has two three-frame animations and red or green 4x4 images per palette.
 * Actor.updateAll advances animators by Engine.frameDelta milliseconds. renderList draws into
 * Engine.drawLayer. The sound test uses Robolectric's media player shadow and waits on the queue's
 * own thread.
 */
package com.solsatra.android.GloftEA91.MCGbubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import java.util.Arrays;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The actor pool and its animators as the game's frame loop runs them, and the sound queue with the launcher's mute flag. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActorTest {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private Scene scene;

    @Before
    public void pool() {
        // Clearing the static list heads first means no actor from an earlier test remains
        // reachable from any list.
        Arrays.fill(Actor.listHeads, null);
        Actor.initPool();
        // Animation 0: three frames of 3 ticks (120 ms); animation 1: three frames of 2 ticks (80 ms).
        // Palette 0 draws red squares, palette 1 green ones.
        Image[][][] images = new Image[2][2][3];
        for (int p = 0; p < 2; p++) {
            for (int a = 0; a < 2; a++) {
                for (int f = 0; f < 3; f++) {
                    int[] pixels = new int[16];
                    Arrays.fill(pixels, p == 0 ? RED : GREEN);
                    images[p][a][f] = Image.createRGBImage(pixels, 4, 4, false);
                }
            }
        }
        // Each inner array gives ticks per frame for one animation: 3 ticks make 120 ms, so one
        // tick is 40 ms, and animation 1's 2 ticks make 80 ms.
        scene = new Scene(new int[][] {{3, 3, 3}, {2, 2, 2}}, images);
    }

    @Test
    public void listsKeepActorsByLayerThenYThenXWithTheNewestFirstAmongEquals() {
        Actor a = Actor.spawn(scene, 0, 50, 20, 0, 1, 10, 3);
        Actor b = Actor.spawn(scene, 0, 10, 30, 0, 0, 10, 3);
        Actor c = Actor.spawn(scene, 0, 90, 10, 0, 0, 10, 3);
        Actor d = Actor.spawn(scene, 0, 5, 10, 0, 0, 10, 3);
        Actor e = Actor.spawn(scene, 0, 5, 10, 0, 0, 10, 3);
        // Trace of the expected order: a is the only actor with 1 where the others have 0, so it
        // comes last. Of the rest, y 10 comes before y 30 and x 5 before x 90. e, spawned after d
        // at the same place, comes ahead of it, giving e, d, c, b, a.
        assertSame(e, Actor.listHeads[3]);
        assertSame(d, e.next);
        assertSame(c, d.next);
        assertSame(b, c.next);
        assertSame(a, b.next);
        assertNull(a.next);
        // A negative list leaves the actor out of every list.
        Actor loose = Actor.spawn(scene, 0, 0, 0, 0, 0, 10, -1);
        assertNull(loose.next);
        for (int i = 0; i < 8; i++) {
            for (Actor x = Actor.listHeads[i]; x != null; x = x.next) {
                assertTrue(x != loose);
            }
        }
    }

    @Test
    public void aFreedActorLeavesItsListAndItsSlotIsTakenFirst() {
        Actor a = Actor.spawn(scene, 0, 10, 10, 0, 0, 10, 1);
        Actor b = Actor.spawn(scene, 0, 20, 20, 0, 0, 10, 1);
        Actor c = Actor.spawn(scene, 0, 30, 30, 0, 0, 10, 1);
        // The first spawn takes pool slot 0.
        assertSame(Actor.pool[0], a);
        Actor.deactivate(b);
        // A second deactivate of the same actor must leave the list a → c unchanged.
        Actor.deactivate(b);
        assertSame(c, a.next);
        assertNull(c.next);
        Actor again = Actor.spawn(scene, 0, 40, 40, 0, 0, 10, 1);
        // The freed slot of b is reused before any untouched slot. At y 40 the new actor sorts
        // after c.
        assertSame(b, again);
        assertSame(again, c.next);
        Actor.destroyAllInList(1);
        assertNull(Actor.listHeads[1]);
        // After destroyAllInList empties list 1, slot 0 (a's) is the first one handed out again.
        assertSame(a, Actor.spawn(scene, 0, 0, 0, 0, 0, 10, 1));
    }

    @Test
    public void aOneShotAnimationCarriesLeftoverTimeAndFreesItselfAtTheEnd() {
        Actor pop = Actor.spawnFull(scene, 1, 0, 0, 1, 0, 10, 2, 0);
        Engine.frameDelta = 100;
        Actor.updateAll();
        // 100 ms covers one 80 ms frame of animation 1, leaving 20 ms.
        assertEquals(1, pop.animator.frame);
        // 20 ms left over from the last step plus 60 make the next 80 ms frame.
        Engine.frameDelta = 60;
        Actor.updateAll();
        assertEquals(2, pop.animator.frame);
        assertSame(pop, Actor.listHeads[2]);
        Engine.frameDelta = 80;
        Actor.updateAll();
        // The last 80 ms runs past frame 2 of this one-shot animation, so the actor drops out of
        // list 2 and its animator's index becomes -1.
        assertNull(Actor.listHeads[2]);
        assertEquals(-1, pop.animator.currentIndex);
    }

    @Test
    public void aLoopingAnimationStartsOverAndStays() {
        Actor bubble = Actor.spawn(scene, 0, 0, 0, 0, 0, 20, 1);
        Engine.frameDelta = 120;
        // 120 ms is exactly one frame of animation 0, so each update advances one frame and wraps
        // from 2 back to 0.
        for (int expected : new int[] {1, 2, 0, 1, 2, 0}) {
            Actor.updateAll();
            assertEquals(expected, bubble.animator.frame);
        }
        assertSame(bubble, Actor.listHeads[1]);
        assertFalse(bubble.animator.isDone());
    }

    @Test
    public void renderDrawsEachActorAtItsPlaceInItsOwnPalette() {
        Actor.spawn(scene, 0, 20, 20, 0, 0, 20, 1);
        Actor.spawn(scene, 1, 60, 20, 0, 0, 20, 1);
        Actor hidden = Actor.spawn(scene, 1, 100, 20, 0, 0, 20, 1);
        // setFrozen with false keeps this actor from being drawn, so (100, 20) stays transparent.
        Actor.setFrozen(hidden, false);
        Bitmap screen = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Engine.drawLayer = new Graphics(new Canvas(screen), 240, 320);
        Actor.renderList(1);
        assertEquals(RED, screen.getPixel(20, 20));
        assertEquals(GREEN, screen.getPixel(60, 20));
        assertEquals(0, screen.getPixel(100, 20));
        // Each square is 4 pixels wide, so nothing reaches x 40 between the actors at 20 and 60.
        assertEquals(0, screen.getPixel(40, 20));
    }

    @Test
    public void theQueuePlaysASoundAndDropsPlaysWhileTheLauncherMutes() throws Exception {
        // Every media source reports a 100 ms duration and no preparation delay, so a player can
        // start without real audio data.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProvider.setActivity(activity);
        SoundManager.init();
        try {
            SoundManager.setData(new byte[] {1, 2, 3}, 3, 5);
            Engine.soundMuted = false;
            SoundManager.enqueuePlay(0, 5, 1, 0);
            // The queue starts the player on its own thread, so busy is polled rather than checked
            // once. Track 5 is then recorded for channel 0.
            assertTrue(waitBusy(true));
            assertEquals(5, SoundManager.getTrack(0));
            SoundManager.stopChannel(0);
            assertTrue(waitBusy(false));

            Engine.soundMuted = true;
            SoundManager.enqueuePlay(0, 5, 1, 0);
            // While the launcher's mute flag is set, the enqueued play is dropped, and channel 0
            // stays idle after 300 ms.
            Thread.sleep(300);
            assertFalse(SoundManager.isBusy(0));
        } finally {
            // The mute flag is static, so it is reset here and the queue is shut down even if an
            // assertion fails.
            Engine.soundMuted = false;
            SoundManager.shutdown();
        }
    }

    /**
     * Polls channel 0 every 10 ms for up to 3 s until its busy state matches; returns whether it
     * does.
     */
    private static boolean waitBusy(boolean busy) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (SoundManager.isBusy(0) != busy && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return SoundManager.isBusy(0) == busy;
    }
}
