package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * Stand-in: the floating text the game shows over the hero (Game.createPopup); none of its logic
 * is in the tree.
 */
final class Popup {
    void release() {
    }
}
