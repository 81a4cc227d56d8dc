/*
 * Holds the player's per-instance state as plain fields on top of GameObject, plus a few statics
 * shared by every instance. Every method either does nothing or answers false, so callers see a
 * player that is never dead, aiming, zoomed, locked, in cover or in special mode, and whose
 * placeMarker never succeeds.
 */
package com.solsatra.android.GloftEA91.MCGmorderncombat2;

/**
 * Stand-in: the player object (weapons, aiming, cover, mounting, markers); none of its logic is in the
 * tree. Only the members the present code calls, with default values.
 */
class Player extends GameObject {
    int accelX;
    int accelY;
    GameObject actor;
    GameObject aimTarget;
    boolean aiming;
    Animator animator;
    boolean autonomous;
    GameObject bossRef;
    int[] boundingBox;
    boolean busy;
    int cameraTargetX;
    int cameraTargetY;
    int carriedItem;
    /**
     * Static, so one value is shared by all Player instances; it is false until something assigns
     * it.
     */
    static boolean controlsLocked;
    int countdown;
    int countdownPhase;
    int countdownX;
    int countdownY;
    Animator effectAnim;
    GameObject equipped;
    void finishUpdate() {}
    void giveItem(Object a0, int a1, int a2) {}
    int grenades;
    boolean grounded;
    boolean hasPlayer;
    GameObject heldObject;
    boolean hidden;
    int[] hitBox;
    static int hitCount;
    static boolean hudVisible;
    GameObject interactTarget;
    void interrupt() {}
    boolean isAiming() { return false; }
    boolean isDead() { return false; }
    boolean isInCover() { return false; }
    boolean isLocked() { return false; }
    boolean isSpecialMode() { return false; }
    boolean isZoomed() { return false; }
    int jumpDir;
    int jumpPhase;
    int kind;
    /**
     * Static and null until assigned, like viewBounds and weaponTable; indexing any of them before
     * that throws NullPointerException.
     */
    static int[] laneMap;
    GameObject linkedObject;
    boolean locked;
    GameObject marker;
    int medkits;
    int mode;
    int modeA;
    int modeB;
    boolean mounted;
    GameObject mountedObject;
    boolean moving;
    void onMarkerPlaced() {}
    GameObject partner;
    int pendingAction;
    int pivotX;
    void refresh() {}
    void refreshAnim() {}
    void removeMarker() {}
    int reserveCount;
    boolean scopeOverlay;
    int skin;
    int specialWeapon;
    int speedX;
    int stance;
    int stockCount;
    void stopAction() {}
    void stopAiming() {}
    int subKind;
    int targetX;
    int targetY;
    static int[] viewBounds;
    int weaponId;
    static int[] weaponTable;
    static int zoomLevel;
    boolean placeMarker(int a0, int a1, int a2) { return false; }
}
