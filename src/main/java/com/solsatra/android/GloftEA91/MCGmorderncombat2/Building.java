package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the buildings and vehicles (orders, repairs, upgrades); none of their logic is in the tree.
 * Only the members the present code calls, with default values.
 */
class Building extends GameObject {
    Animator animator;
    boolean autonomous;
    boolean canCommand;
    boolean commandIssued;
    GameObject commandTarget;
    int cooldown;
    GameObject currentOrder;
    void finishUpdate() {}
    boolean following;
    static int[][] gridData;
    static int[] gridIndex;
    static int[][] gridPairs;
    int[] hitBox;
    static boolean inUse;
    boolean isReady() { return false; }
    boolean repairing;
    boolean upgrading;
}
