/*
 * Keeps a humanoid unit's state on top of Unit2: links to other units (mount, leader, targets,
 * held and aimed-at entities), ammo, ranges, timers and AI flags, plus a few statics shared by
 * every unit such as the crosshair sprite and the nearby pickup. Only setLogic, setMode,
 * resetRoute and takeDamage change state here; the other actions have empty bodies, the boolean
 * queries answer false except canInteract, and the int queries return 0, the inherited angle or
 * their own argument.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

/**
 * Stand-in: the humanoid unit (the player, companions, enemies and riders), with its weapons,
 * ammo, riding, escort, patrol and formation AI; none of its logic is in the tree. It holds the
 * fields the present code reads and writes; its own actions do nothing and its queries answer
 * "no".
 */
class Unit extends Unit2 {
    static SpriteActor crosshairSprite;
    static boolean effectActive;
    static int effectTimer;
    static Unit2 nearbyPickup;

    Unit2 mount;
    Unit2 pursuer;
    Unit leaderUnit;
    Unit targetEntity;
    Unit2 stateTarget;
    Unit2 pathMarker;
    Unit2 heldEntity;
    Unit2 aimTarget;
    GameEntity attachedObject;
    SpriteActor effectSprite;
    Object targetInfo;
    Object route;
    int[] weaponSlots;
    int[] paletteFrom;
    int[] paletteTo;
    int logicId;
    int ammo;
    int maxAmmo;
    int attackRange;
    int actionRange;
    int actionDelay;
    int thinkTimer;
    int hurtTimer;
    int resetTimer;
    int aiMode;
    int unitState;
    int terrainType;
    boolean isAi;
    boolean aiming;
    boolean hasTarget;

    static void updateStatus() {
    }

    static void onBlocked() {
    }

    void setLogic(int logic) {
        logicId = logic;
    }

    void setMode(int mode) {
        aiMode = mode;
    }

    void startAction(int action) {
    }

    void refreshStats() {
    }

    void resetState() {
    }

    void resetInput() {
    }

    void resetRoute() {
        route = null;
    }

    void startScript() {
    }

    void clearActions() {
    }

    void keepDistance() {
    }

    void returnToLeader(boolean now) {
    }

    void setClassIndex(short index) {
    }

    void setPatrol(int x, int y) {
    }

    void setEscortTarget(Unit2 target) {
    }

    void takeDamage(Unit2 source, short damage) {
        // hp is floored at 0: hp 5 hit for 8 gives max(0, -3) = 0, which the cast stores back as a
        // short.
        hp = (short) Math.max(0, hp - damage);
    }

    void handleUnitEvent(GameEntity sender, int event, int x, int y, int arg) {
    }

    void addStateTime(int state, int time) {
    }

    /**
     * Ignores both arguments and returns the angle inherited from Unit2 unchanged.
     */
    int chooseFormationAngle(int loops, boolean restart) {
        return angle;
    }

    /**
     * Returns the offset it is given, so callers get no per-slot shift.
     */
    int getSlotOffset(int offset) {
        return offset;
    }

    int getRole() {
        return 0;
    }

    int getAnimationFrame(int anim) {
        return anim;
    }

    boolean hasItem(int item) {
        return false;
    }

    boolean hasUpgrade(int upgrade) {
        return false;
    }

    /**
     * The only query here answering true, so every unit counts as able to interact.
     */
    boolean canInteract() {
        return true;
    }

    boolean isScripted() {
        return false;
    }

    boolean isFleeing() {
        return false;
    }

    boolean isHunting() {
        return false;
    }

    boolean isReadyToCapture() {
        return false;
    }

    boolean isActing() {
        return false;
    }

    boolean isBlocked() {
        return false;
    }

    boolean isOutOfMap(int tileX, int tileY) {
        return false;
    }

    boolean checkEscape() {
        return false;
    }

    boolean checkBlockedEscape() {
        return false;
    }
}
