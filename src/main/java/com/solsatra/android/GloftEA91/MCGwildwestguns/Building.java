package com.solsatra.android.GloftEA91.MCGwildwestguns;

/**
 * Stand-in: a building (entity kinds 4 and 14) with the map region its bounds fall in; none of
 * its logic is in the tree. countBuildings() counts the ones made.
 */
class Building extends GameEntity {
    private static int count;
    int region;

    Building() {
        count++;
    }

    static int countBuildings() {
        return count;
    }
}
