package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The menus' selection rules: a menu opens on the row its savedSelections slot kept; up and down step over
 * disabled items; with wrap the highlight goes round the list's ends, without it stops there; the chosen item
 * is its text id without the flag bits.
 */
@RunWith(AppTestRunner.class)
public class MenuRendererTest {
    private static final int UP = 1024;
    private static final int DOWN = 256;

    private static void press(int mask, boolean wrap) {
        GameEngine.keysPressed = mask;
        MenuRenderer.processKeys(wrap);
        GameEngine.keysPressed = 0;
    }

    @Test
    public void upAndDownSkipDisabledItemsAndWrapOnlyWhenAsked() {
        MenuRenderer.savedSelections[0] = 2;
        MenuRenderer.setItems(0, new int[] {303, 106, 73, 45}, 5);
        assertEquals(73, MenuRenderer.getSelectedItem());
        MenuRenderer.setItemEnabled(106, false);

        press(UP, true);
        assertEquals(0, MenuRenderer.selectedIndex);
        assertEquals(303, MenuRenderer.getSelectedItem());
        press(UP, false);
        assertEquals(0, MenuRenderer.selectedIndex);
        press(UP, true);
        assertEquals(45, MenuRenderer.getSelectedItem());
        press(DOWN, true);
        assertEquals(303, MenuRenderer.getSelectedItem());
        press(DOWN, true);
        assertEquals(73, MenuRenderer.getSelectedItem());

        MenuRenderer.setItemEnabled(106, true);
        press(UP, false);
        assertEquals(106, MenuRenderer.getSelectedItem());
        // A menu without a slot opens on its first row.
        MenuRenderer.setItems(-1, new int[] {34, 35}, 2);
        assertEquals(34, MenuRenderer.getSelectedItem());
    }
}
