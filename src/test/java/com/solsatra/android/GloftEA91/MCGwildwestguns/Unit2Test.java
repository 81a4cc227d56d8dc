package com.solsatra.android.GloftEA91.MCGwildwestguns;

import static org.junit.Assert.assertArrayEquals;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Units' spawn: a respawn starts again from the params the unit was initialised with. */
@RunWith(AppTestRunner.class)
public class Unit2Test {
    @Test
    public void aRespawnedWandererKeepsItsWanderOrigin() {
        Unit2 unit = new Unit2();
        unit.kind = 11;
        unit.params = new short[32];
        unit.params[5] = 3;
        unit.params[6] = 4;
        unit.posX = 100 << 8;
        unit.posY = 60 << 8;
        unit.onInit();
        unit.onEvent(unit, 19, 0, 0, 0);
        unit.onEvent(unit, 19, 0, 0, 0);
        // The origin is the spawn value plus the position in pixels, as after the first init.
        assertArrayEquals(new short[] {103, 64}, new short[] {unit.params[5], unit.params[6]});
    }
}
