package com.solsatra.android.GloftEA91.MCGdungeonhunter;

/**
 * Stand-in: an element of the game's screens (Game.elements); none of its logic is in the tree.
 */
final class Element {
}
