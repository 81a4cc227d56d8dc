package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import com.solsatra.android.GloftEA91.MCGmorderncombat2.GameEngine;
import com.solsatra.android.GloftEA91.MCGmorderncombat2.GloftSAN2;
import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameCanvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the morderncombat2 entry (index 11) starts GloftSAN2, which shows its engine: each paint of the
 * display lets the engine's frame loop take a step, so its state machine goes from the start (state 1)
 * through the splash (state 2) and the loading (state 4) to the sound question (state 3), whose panel shows its
 * text, where the select key (d-pad centre, keypad 5) moves on to the main menu (state 6). Its options item
 * opens the options menu (state 8), whose right soft key goes back. There select on the first item loads a
 * level (state 4 with 74 steps) and, after one more select, plays it (state 17, a frame each paint) until
 * the left soft key pauses it (state 12). Back and yes return to the list. The start reads the math tables
 * from pack "/1" and then makes the shared sprite slots (commonSprites, also named fonts); the level load
 * reads the objects of the level's map pack ("/16", one object: the player), and each level frame's update
 * runs to its end, where the play time grows. The sprite sheets (placeholder packs "/2", "/5", "/6", "/9" of
 * one filled rectangle each, in colours of their own) are drawn: the loading screen's text in a font of "/2",
 * the level's HUD with the sheets of "/9".
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModernCombatPlayTest {
    @Test
    public void playGoesFromTheMenusIntoALevelAndPausesIt() throws Exception {
        StartProgram app = new StartProgram();
        app.play(11);
        assertTrue(app.top() instanceof GloftSAN2);
        assertTrue(ClassicControls.getGameCanvas() instanceof GameEngine);
        assertSame(GloftSAN2.gameEngine, ClassicControls.getGameCanvas());
        GameCanvas engine = (GameCanvas) ClassicControls.getGameCanvas();

        // The start's own waiting may already have taken the engine past the splash (state 2, 5 s).
        framesUntil(app, engine, 3);
        assertEquals(4, GameEngine.prevState);
        assertEquals(-1, GameEngine.nextState);
        assertTrue(GameEngine.loadingFinished);
        // Its panel opens over a few frames, then shows the question in the font of pack "/2".
        Bitmap question = null;
        for (int i = 0; i < 10; i++) {
            question = framesUntil(app, engine, 3);
        }
        assertTrue(shows(question, QUESTION_FONT_COLOR));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        framesUntil(app, engine, 6);
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(3, GameEngine.prevState);

        // Down four times to item 79, the options (state 8, after the menu's fade); its right soft key goes back to
        // the main menu, which opens on the row it left, so up four times to the first item again.
        for (int i = 0; i < 4; i++) {
            key(app, engine, KeyEvent.KEYCODE_DPAD_DOWN, 6);
        }
        key(app, engine, KeyEvent.KEYCODE_DPAD_CENTER, 6);
        fadeUntil(app, engine, 8);
        app.act("touch:buttonRightSoftKey");
        fadeUntil(app, engine, 6);
        assertEquals(8, GameEngine.prevState);
        for (int i = 0; i < 4; i++) {
            key(app, engine, KeyEvent.KEYCODE_DPAD_UP, 6);
        }

        // The main menu's first item starts a level: loading type 1 (74 steps) heading for state 17. (A
        // release and a press before the same frame cancel out, so a frame goes between them.)
        framesUntil(app, engine, 6);
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        framesUntil(app, engine, 4);
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(17, GameEngine.nextState);
        assertEquals(1, GameEngine.mainState);
        for (int i = 0; i < 200 && !GameEngine.loadingFinished; i++) {
            framesUntil(app, engine, 4);
        }
        assertTrue(GameEngine.loadingFinished);
        // After its loading the level waits for the select key, showing the level's hint (string 238) in the
        // font of pack "/2".
        assertTrue(shows(framesUntil(app, engine, 4), HINT_FONT_COLOR));
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        framesUntil(app, engine, 17);
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        int frame = GameEngine.stateFrame;
        for (int i = 0; i < 5; i++) {
            framesUntil(app, engine, 17);
        }
        assertTrue(GameEngine.stateFrame >= frame + 5);
        // The level's paint draws the HUD with the sheets of pack "/9": sheet 19's filled square is on screen.
        assertTrue(shows(framesUntil(app, engine, 17), HUD_SHEET_COLOR));
        assertNotNull(GameEngine.commonSprites);
        assertSame(GameEngine.commonSprites, GameEngine.fonts);
        assertNotNull(engineStatic("player"));
        assertTrue(((int[]) engineStatic("playTime"))[0] > 0);
        // The on-screen left soft key pauses the level: the pause menu, state 12.
        app.act("touch:buttonLeftSoftKey");
        framesUntil(app, engine, 12);
        assertTrue(GameEngine.paused);

        app.quit();
    }

    /** The colour of the character boxes of the font in entry 1 of pack "/2" (commonSprites[6]). */
    private static final int QUESTION_FONT_COLOR = 0xFFFFFFFF;

    /** Presses and releases a key, a frame apart, then paints until the engine is in state. */
    private static void key(StartProgram app, GameCanvas engine, int keyCode, int state) {
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        framesUntil(app, engine, GameEngine.currentState);
        app.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        framesUntil(app, engine, state);
    }

    /**
     * Paints until the engine is in state, with 10 ms between frames: a menu's fade in and out (300 ms each, before
     * it moves on) runs by the wall clock.
     */
    private static void fadeUntil(StartProgram app, GameCanvas engine, int state) throws InterruptedException {
        for (int i = 0; i < 300 && GameEngine.currentState != state; i++) {
            Thread.sleep(10);
            framesUntil(app, engine, GameEngine.currentState);
        }
        framesUntil(app, engine, state);
    }

    /** The colour of the one module of sheet 19 in pack "/9" (the HUD sheet). */
    private static final int HUD_SHEET_COLOR = 0xFFFABED4;
    /** The colour of the character boxes of the font in entry 2 of pack "/2" (commonSprites[5]). */
    private static final int HINT_FONT_COLOR = 0xFFFFC000;

    /** Whether a pixel of the screen has the colour. */
    private static boolean shows(Bitmap screen, int color) {
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (screen.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A package-private static field of GameEngine. */
    private static Object engineStatic(String name) throws Exception {
        Field field = GameEngine.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Paints the display, as Android does after the engine asks for a redraw, and lets the main thread run the
     * frame step that the paint hands on, until a paint is made with the engine in state (at most 400 frames);
     * that paint.
     */
    private static Bitmap framesUntil(StartProgram app, GameCanvas engine, int state) {
        boolean inState = false;
        Bitmap screen = null;
        for (int i = 0; i < 400 && !inState; i++) {
            inState = GameEngine.currentState == state;
            screen = Bitmap.createBitmap(engine.getView().getWidth(), engine.getView().getHeight(), Bitmap.Config.ARGB_8888);
            engine.getView().draw(new Canvas(screen));
            app.act("wait:40");
        }
        assertTrue("state " + state + ", not " + GameEngine.currentState, inState);
        return screen;
    }
}
