/*
 * Checks FadingSprite's saveState and loadState round trip through a DataStream over a byte array,
 * and that drawing one of two sprites stacked in the shared GameEngine.sprites list returns with
 * the Graphics clip set to the drawn sprite's box.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.solsatra.android.GloftEA91.AppTestRunner;
import javax.microedition.controls.Graphics;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Sprites' saved state and their drawing. */
@RunWith(AppTestRunner.class)
public class FadingSpriteTest {
    @Test
    public void aSpriteWithNoActorSavesAndLoadsItsState() {
        FadingSprite sprite = new FadingSprite();
        // Positions carry 8 fraction bits: 5 << 8 is 1280, pixel 5.
        sprite.posX = 5 << 8;
        byte[] data = new byte[64];
        sprite.saveState(new DataStream(data));
        sprite.posX = 0;
        // A new stream over the same array reads from its start; zeroing posX first shows the
        // value comes back from the data.
        sprite.loadState(new DataStream(data));
        assertEquals(5 << 8, sprite.posX);
    }

    @Test
    public void overlappingSpritesDrawWithoutRecursingAndLeaveTheClipOnTheirOwnBox() {
        FadingSprite a = new FadingSprite();
        FadingSprite b = new FadingSprite();
        for (FadingSprite s : new FadingSprite[] {a, b}) {
            s.actor = new SpriteActor(GameEngine.placeholderSprite(0xFF000000), 0, 0);
            s.posX = s.posY = 50 << 8;
            s.playAnim(0);
            s.getBounds();
            GameEngine.sprites.addElement(s);
        }
        Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)), 240, 320);
        a.draw(g);
        // The sprite list is static, so it is emptied for later tests.
        GameEngine.sprites.removeAllElements();
        // a's 10x20 box stands on its position: x 45 to 55, y 30 to 50.
        assertArrayEquals(new int[] {45, 30, 10, 20}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }
}
