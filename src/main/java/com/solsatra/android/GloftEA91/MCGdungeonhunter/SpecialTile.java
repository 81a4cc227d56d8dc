package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * Stand-in: the creature that works a level's slots (levers, doors) for SceneNode; none of its
 * logic is in the tree. Slot states are kept per slot index and field, so what SceneNode saves
 * it can put back.
 */
class SpecialTile extends Player2 {
    private static final int[][] slots = new int[64][8];

    static int getSlotState(int slot, int field) {
        return slots[slot][field];
    }

    static void setSlotState(int slot, int state) {
        slots[slot][1] = state;
    }

    static int getSlotLink(int slot, int field) {
        return slots[slot][field] - 1;
    }

    void interact(SpecialTile other, int step) {
    }

    void linkTo(int slot) {
    }
}
