package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The engine's key rules, frame by frame: a press (keyPressed) shows at the next update and for that one frame only
 * (isPressed), while the hold lasts until the release (keyReleased) has been through an update (isActive); the repeat window
 * (isHeldRepeat) closes after five frames of the same hold; a press and release between two frames is lost;
 * clearFlags drops a key that is still held.
 */
@RunWith(AppTestRunner.class)
public class GameEngineInputTest {
    private static final int FIRE = -5;
    private static final int FIRE_MASK = 16384;
    private static final int KEY_5 = '5';
    private static final int KEY_5_MASK = 32;

    private GameEngine engine;

    @Before
    public void setUp() {
        // The canvas's view takes the current activity as its context.
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
        engine = new GameEngine(null, null);
        // A state the dispatcher has no case for, so no screen reads or resets the keys.
        GameEngine.currentState = 0;
        GameEngine.stateInitPending = false;
        GameEngine.resetInputState();
        // The repeat count as a release followed by an idle frame leaves it.
        GameEngine.keyRepeatFrames = 0;
    }

    @Test
    public void aStageOpensWithoutItsRewardWhenNoObjectIsFree() {
        GameEngine.rewardType = 38;
        GameEngine.openStage(0, 0, -1, false, false, false, false);
        GameEngine.rewardType = 56;
        GameEngine.openStage(0, 0, -1, false, false, false, false);
    }

    @Test
    public void aHoldShowsItsPressOnceAndRepeatsForFiveFrames() {
        engine.keyPressed(FIRE);
        assertFalse(GameEngine.isPressed(FIRE_MASK));
        engine.update();
        assertTrue(GameEngine.isPressed(FIRE_MASK));
        assertTrue(GameEngine.isActive(FIRE_MASK));
        assertFalse(GameEngine.isActive(KEY_5_MASK));
        engine.update();
        assertFalse(GameEngine.isPressed(FIRE_MASK));
        assertTrue(GameEngine.isActive(FIRE_MASK));
        assertTrue(GameEngine.isHeldRepeat(FIRE_MASK));
        engine.update();
        engine.update();
        assertTrue(GameEngine.isHeldRepeat(FIRE_MASK));
        engine.update();
        assertFalse(GameEngine.isHeldRepeat(FIRE_MASK));
        assertTrue(GameEngine.isActive(FIRE_MASK));
        engine.keyReleased(FIRE);
        engine.update();
        assertFalse(GameEngine.isActive(FIRE_MASK));
        assertFalse(GameEngine.isPressed(FIRE_MASK));
    }

    @Test
    public void aTapBetweenTwoFramesIsLostAndClearFlagsDropsAHeldKey() {
        engine.keyPressed(KEY_5);
        engine.keyReleased(KEY_5);
        engine.update();
        assertFalse(GameEngine.isPressed(KEY_5_MASK));
        assertFalse(GameEngine.isActive(KEY_5_MASK));

        engine.keyPressed(KEY_5);
        engine.update();
        assertTrue(GameEngine.isActive(KEY_5_MASK));
        GameEngine.clearFlags(KEY_5_MASK);
        assertFalse(GameEngine.isPressed(KEY_5_MASK));
        assertFalse(GameEngine.isActive(KEY_5_MASK));
    }
}
