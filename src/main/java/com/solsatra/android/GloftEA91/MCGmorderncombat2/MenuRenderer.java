package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the menu, slot and row layout renderer; its layout data format is not in the tree. Only the
 * members the present code calls, with default values.
 */
class MenuRenderer {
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
    static int getSelectedItem() { return 0; }
    static int getSlotH(int a0, int a1) { return 0; }
    static int getSlotW(int a0, int a1) { return 0; }
    static int getSlotX(int a0, int a1) { return 0; }
    static int getSlotY(int a0, int a1) { return 0; }
    static int[] itemIds;
    static void processGridInput() {}
    static void processInput() {}
    static void processKeys(boolean a0) {}
    static void releaseSlot(int a0) {}
    static void reset() {}
    static void resetMenu(int a0) {}
    static int[] savedSelections;
    static int scrollPosition;
    static int selectedIndex;
    static void setCursor(int a0, int a1, int a2) {}
    static void setHudMode(int a0, int a1, int a2, int a3) {}
    static void setItemEnabled(int a0, boolean a1) {}
    static void setItemState(int a0, int a1, int a2) {}
    static void setItems(int a0, int[] a1, int a2) {}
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
