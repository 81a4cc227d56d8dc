/*
 * Holds the game-description string resource ids as one shared static array. Index 0 is
 * game_description_1, so a zero-based position n reads game_description_(n + 1). Positions 20 and
 * up throw ArrayIndexOutOfBoundsException.
 */
package com.solsatra.android.GloftEA91;

public final class ViewIds
{
    public static int[] descriptionIds;
    
    static {
        // Twenty game-description string ids, one per game, in catalog order.
        ViewIds.descriptionIds = new int[] { R.string.game_description_1, R.string.game_description_2, R.string.game_description_3, R.string.game_description_4, R.string.game_description_5, R.string.game_description_6, R.string.game_description_7, R.string.game_description_8, R.string.game_description_9, R.string.game_description_10, R.string.game_description_11, R.string.game_description_12, R.string.game_description_13, R.string.game_description_14, R.string.game_description_15, R.string.game_description_16, R.string.game_description_17, R.string.game_description_18, R.string.game_description_19, R.string.game_description_20 };
    }
}
