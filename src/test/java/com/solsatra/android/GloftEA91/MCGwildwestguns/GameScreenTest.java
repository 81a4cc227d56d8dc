package com.solsatra.android.GloftEA91.MCGwildwestguns;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The player's trigger: a held digit key is a fire sequence that advances the scene; without one the logic resets. */
@RunWith(AppTestRunner.class)
public class GameScreenTest {
    @Test
    public void triggerAutoFiresOnASequenceAndOtherwiseResetsTheLogic() {
        GameScreen player = new GameScreen();
        player.logicId = 7;
        player.state = 3;
        GameEngine.keysHeld = 0;
        GameEngine.lastKey = -1;
        player.onTrigger();
        assertEquals(0, player.logicId);
        assertEquals(3, player.state);
        assertEquals(0, player.actionDelay);

        // Key 4 held: the sequence is 4, which becomes the state; the scene advances to logic 1.
        GameEngine.keysHeld = 1 << 4;
        GameEngine.lastKey = 4;
        player.onTrigger();
        assertEquals(1, player.logicId);
        assertEquals(4, player.state);
        assertEquals(1536, player.actionDelay);
    }
}
