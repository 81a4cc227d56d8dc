package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The resource pack reader on the game's packs: the header's entry offsets are file positions, each entry's
 * first byte is its compression mode and is not part of its data, an empty entry has no mode byte, and an
 * entry before the stream's position is read by opening the pack again. Objects are typed arrays: the type
 * byte picks the array kind (an int array may be stored as bytes) and the next byte its length.
 */
@RunWith(AppTestRunner.class)
public class GraphicsHelperPackTest {
    @Before
    public void setUp() {
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void blocksAreReadAtTheirOffsetsWithoutTheModeByteAndAgainAfterALaterOne() {
        GraphicsHelper.loadResource("/16");
        assertArrayEquals(new byte[] {0}, GraphicsHelper.getBlock(1));
        assertArrayEquals(new byte[] {1, 0, 0}, GraphicsHelper.getBlock(0));
        assertEquals(0, GraphicsHelper.getBlock(5).length);
        assertArrayEquals(new byte[] {0}, GraphicsHelper.getBlock(1));
        GraphicsHelper.closeAll();
    }

    @Test
    public void objectsComeBackAsTheirStoredArrayType() {
        GraphicsHelper.loadResource("/1");
        assertArrayEquals(new int[65], (int[]) GraphicsHelper.readObjectAt(0));
        assertArrayEquals(new byte[0], (byte[]) GraphicsHelper.readObjectAt(1));
        GraphicsHelper.closeAll();
    }
}
