package com.solsatra.android.GloftEA91.MCGzombiewood;

/** Stand-in: the game's session; none of its logic is in the tree. It holds the player. */
final class Game {
    static Player2 player;
}
