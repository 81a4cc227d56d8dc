package com.solsatra.android.GloftEA91.MCGzombiewood;

/**
 * Stand-in: the game object between the sprite and the actor (world position, animation sets,
 * child slots, countdown timers, spawn parameters and parts); none of its logic is in the tree.
 * It keeps what it is given; the members the shared Sprite contract asks of every object and
 * that only the grid or the engine really serve answer "none".
 */
public abstract class BaseObject extends BaseSprite {
  public int posX;
  public int posY;
  public int posZ;
  public boolean awake = true;
  public boolean enabled = true;
  public boolean running;
  public boolean snap;
  public boolean isLoaded;
  public boolean partsRequested;
  public int[] bounds = new int[4];
  public int[] rectB = new int[4];
  public int cellX;
  public int cellY;
  public int[] countdowns = new int[10];
  public short[] spawnParams = new short[32];
  public Renderer[] renderers;
  private final GridNode[] children = new GridNode[8];
  private int screenX;
  private int screenY;
  private int animIndex;
  private boolean busy;
  private boolean finished;

  public BaseObject(CellGrid cellGrid) {
    super(cellGrid);
  }

  public final void setWorldPos(int x, int z, int y) {
    this.posX = x;
    this.posZ = z;
    this.posY = y;
    this.setPosition(x, y);
  }

  public final void computeScreenPosition() {
    this.screenX = this.posX >> 10;
    this.screenY = this.posY >> 10;
  }

  public final int getScreenX() {
    return this.screenX;
  }

  public final int getScreenY() {
    return this.screenY;
  }

  public final GridNode getChild(int slot) {
    return this.children[slot];
  }

  public final void attachSlot(GridNode node, int slot) {
    this.children[slot] = node;
  }

  public final void setupSlots(int count) {
  }

  public final void setStateSlots(int count) {
  }

  public final void setTimerCount(int count) {
    if (count > this.countdowns.length) {
      this.countdowns = new int[count];
    }
  }

  public final Sprite getMapSprite() {
    return (Sprite) this.host;
  }

  public final void setAnim(int anim, boolean loop, int speed) {
    this.animIndex = anim;
    this.finished = false;
  }

  public final void applyAnim(int anim, boolean loop, int speed, boolean restart) {
    setAnim(anim, loop, speed);
  }

  public final void setAnimSet(int set, int anim) {
    this.animIndex = anim;
  }

  public void setAnimIndex(int index) {
    this.animIndex = index;
  }

  public final void setStartFrame(int frame) {
  }

  public final void setFlagValue(boolean value) {
    this.snap = value;
  }

  public final void setFlagActive(boolean value) {
    this.activeFlag = value;
  }

  public final boolean isEngaged() {
    return this.busy;
  }

  public final boolean isFinished() {
    return this.finished;
  }

  public final int getSoundVolume() {
    return 100;
  }

  public final void resetTarget() {
  }

  public final void placeBounds(int[] r, int x, int y) {
    r[0] = x;
    r[1] = y;
    r[2] = x;
    r[3] = y;
  }

  protected Renderer[] getParts() {
    return this.renderers;
  }

  public void onSlotClaimed() {
  }

  public void stop() {
  }

  protected void onPostUpdate() {
  }

  public void onDeactivate() {
  }

  public void setEnabled(boolean flag) {
    this.enabled = flag;
  }

  public void setSelected(boolean flag) {
  }

  protected void onAdjust(int amount) {
  }

  // Only a guard shows a label; it keeps the label's time itself.
  public void setLabelTimer(int time) {
  }

  // The rest of the shared Sprite contract, which the grid or the engine serves.
  public void destroyAll() {}
  public void setActive(boolean active) {}
  public int getDirection() { return 0; }
  public boolean isActive() { return false; }
  public void setStance(int i) {}
  public void setTimer(int i, int j, int k) {}
  public void clearTimer(int i) {}
  public void updateLogic() {}
  public Sprite getParts2() { return null; }
  public void onRelease() {}
  public int[] getBounds() { return null; }
  public void setMode(int i) {}
  public Sprite acquireHandler(int kind) { return null; }
  public Sprite getDrawer() { return null; }
  public void drawAt(int x, int z, int y, int[] bounds) {}
  public boolean containsPoint(int x, int y) { return false; }
  public int queryBounds(int fromX, int fromY, int toX, int toY, int left, int top, int width, int height, short[] out) { return 0; }
  public void markRegion(int[] bounds, byte slot, byte value) {}
  public int queryCells(int[] bounds) { return 0; }
  public int toWorldX(short cell) { return 0; }
  public int toWorldY(short cell) { return 0; }
  // The grid position is the world position in whole units; the centre is the world position.
  public int getGridX() { return this.posX >> 10; }
  public int getGridY() { return this.posY >> 10; }
  public int getCenterX() { return this.posX; }
  public int getCenterY() { return this.posY; }
  public int getTargetId() { return 0; }
  public Sprite getNextTarget() { return null; }
  public void unlink(Sprite other) {}
  public int getActionKind() { return 0; }
  public int getAttackKind() { return 0; }
  public int getCooldown() { return 0; }
  public int getWindup() { return 0; }
  public void setWindup(int windup) {}
  public void startAttack() {}
  public void finishHold() {}
  public void releaseHold() {}
  public void attachAt(int x, int z, int y) {}
  public boolean isBusy() { return false; }
  public boolean isDying() { return false; }
  public boolean isLocked() { return false; }
  public void initSlot() {}
  public void initAnim() {}
  public void initFrames() {}
  public void setup() {}
  public void updateFrame() {}
  public void setLevel(int level) {}
  public void showEffect(int effect) {}
  public void setPosition(int x, int z, int y) {}
}
