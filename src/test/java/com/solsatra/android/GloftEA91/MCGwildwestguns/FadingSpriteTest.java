package com.solsatra.android.GloftEA91.MCGwildwestguns;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Sprites' saved state and their drawing. */
@RunWith(AppTestRunner.class)
public class FadingSpriteTest {
    @Test
    public void aSpriteWithNoActorSavesAndLoadsItsState() {
        FadingSprite sprite = new FadingSprite();
        sprite.posX = 5 << 8;
        byte[] data = new byte[64];
        sprite.saveState(new DataStream(data));
        sprite.posX = 0;
        sprite.loadState(new DataStream(data));
        assertEquals(5 << 8, sprite.posX);
    }
}
