package com.solsatra.android.GloftEA91.MCGwildwestguns;

/**
 * Stand-in: the AI state tables, one row per state: {state, param 1, param 2, starting speed
 * (-32768 keeps the speed), param 4}. The game data is not in the tree; every table is empty but
 * enemyScript, whose rows for states 1, 2 and 1002 Unit2 sets up for each enemy.
 */
final class Scripts {
    static short[][] allyScript = {};
    static short[][] animalScript = {};
    static short[][] carrierScript = {};
    static short[][] companionScript = {};
    static short[][] critterScript = {};
    static short[][] decorScript = {};
    static short[][] enemyScript = {{1, 0, 0, -32768, 0}, {2, 0, 0, -32768, 0}, {1002, 0, 0, -32768, 0}};
    static short[][] guardScript = {};
    static short[][] guardScriptType1 = {};
    static short[][] guardScriptType2 = {};
    static short[][] guardScriptType3 = {};
    static short[][] guardScriptType5 = {};
    static short[][] labelScript = {};
    static short[][] mountScript = {};
    static short[][] npcAltScript = {};
    static short[][] npcScript = {};
    static short[][] pickupScript = {};
    static short[][] playerScript = {};
    static short[][] projectileScript = {};
    static short[][] soldierScript = {};
    static short[][] wandererScript = {};
}
