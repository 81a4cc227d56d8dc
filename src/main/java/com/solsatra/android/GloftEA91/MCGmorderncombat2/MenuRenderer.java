package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * The menu list: itemIds holds the items shown (the text id in the low 28 bits, DISABLED when an item is
 * switched off), selectedIndex the highlighted row, and each menu keeps its row in its savedSelections slot.
 * Stand-in for the drawing and the slot and row layout: their data format is not in the tree; those members
 * do nothing and answer default values.
 */
class MenuRenderer {
    static final int DISABLED = 0x10000000;
    // up: d-pad up or keypad 2; down: d-pad down or keypad 8; left: d-pad left or 4; right: d-pad right or 6
    private static final int KEYS_UP = 1024 | 4;
    private static final int KEYS_DOWN = 2048 | 256;
    private static final int KEYS_LEFT = 4096 | 16;
    private static final int KEYS_RIGHT = 8192 | 64;
    // the menus use slots 0 to 3
    static int[] savedSelections = new int[4];

    static void clearFlags(int a0) {}
    static void clearSlot(int a0) {}
    static void drawBackground(int a0, int a1, int a2, int a3) {}
    static void drawCaption(int a0, int a1, int a2, int a3, int a4) {}
    static void drawItems(int a0) {}
    static void drawLabel(String a0, int a1, int a2, int a3, int a4, int a5) {}
    static void drawSoftKeys(int a0, int a1, int a2) {}
    static void drawSprite(int a0, int a1, int a2, int a3, int a4) {}
    static void drawTitle(int a0, int a1, int a2, int a3, int a4) {}
    static int getRowValue(int a0, int a1) { return 0; }

    /** The text id of the highlighted item. */
    static int getSelectedItem() {
        return itemIds[selectedIndex] & 0xfffffff;
    }

    static int getSlotH(int a0, int a1) { return 0; }
    static int getSlotW(int a0, int a1) { return 0; }
    static int getSlotX(int a0, int a1) { return 0; }
    static int getSlotY(int a0, int a1) { return 0; }
    static int[] itemIds;

    /** As processInput; left and right move through the grid's items as up and down do. */
    static void processGridInput() {
        moveSelection(GameEngine.isPressed(KEYS_UP | KEYS_LEFT), GameEngine.isPressed(KEYS_DOWN | KEYS_RIGHT), true);
    }

    static void processInput() {
        processKeys(true);
    }

    /**
     * A press of up or down moves the highlight to the previous or next item that is not disabled; with wrap
     * it goes round from one end of the list to the other, else it stops at the end.
     */
    static void processKeys(boolean wrap) {
        moveSelection(GameEngine.isPressed(KEYS_UP), GameEngine.isPressed(KEYS_DOWN), wrap);
    }

    private static void moveSelection(boolean back, boolean forward, boolean wrap) {
        int step = back ? -1 : forward ? 1 : 0;
        if (step == 0) {
            return;
        }
        int index = selectedIndex;
        for (int i = 0; i < itemIds.length; i++) {
            index += step;
            if (index < 0 || index >= itemIds.length) {
                if (!wrap) {
                    return;
                }
                index = (index + itemIds.length) % itemIds.length;
            }
            if ((itemIds[index] & DISABLED) == 0) {
                selectedIndex = index;
                return;
            }
        }
    }

    static void releaseSlot(int a0) {}
    static void reset() {}
    static void resetMenu(int a0) {}
    static int scrollPosition;
    static int selectedIndex;
    static void setCursor(int a0, int a1, int a2) {}
    static void setHudMode(int a0, int a1, int a2, int a3) {}
    static void setItemEnabled(int id, boolean enabled) {
        for (int i = 0; i < itemIds.length; i++) {
            if ((itemIds[i] & 0xfffffff) == id) {
                itemIds[i] = enabled ? itemIds[i] & ~DISABLED : itemIds[i] | DISABLED;
            }
        }
    }

    static void setItemState(int a0, int a1, int a2) {}

    /**
     * Shows items, all enabled, on the row kept in savedSelections[slot] (the first row when slot is -1).
     */
    static void setItems(int slot, int[] items, int a2) {
        itemIds = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemIds[i] = items[i] & 0xfffffff;
        }
        selectedIndex = slot >= 0 ? savedSelections[slot] : 0;
    }

    static void setPanelFont(int a0, SpriteSheet a1) {}
    static void setSlot(int a0, int a1, int a2) {}
    static void setSlot(int a0, SpriteSheet a1) {}
    static void setSlotAlt(int a0, SpriteSheet a1) {}
    static void setVisibleRows(int a0, int a1) {}
    static void drawRowText(String a0, int a1, int a2, int a3, int a4, int a5) {}
    static void setRowIcon(int a0, int a1, int a2, int a3, int a4) {}
    static void setRowItem(int a0, int a1, int a2, int a3) {}
    static void setRowState(int a0, int a1, int a2, int a3) {}
}
