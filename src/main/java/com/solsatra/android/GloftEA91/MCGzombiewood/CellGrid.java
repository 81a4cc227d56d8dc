package com.solsatra.android.GloftEA91.MCGzombiewood;

/**
 * Stand-in: the map grid the actors live on (terrain cells, regions, path queries, handlers);
 * none of its map logic is in the tree. It has the 19 cells the actors use (0 for all of them,
 * 18 for guards), each node linked per cell, over an open map of 1024x1024 units: no point is a
 * safe zone, no region is marked and no path is found.
 * Handlers are plain actors. The rest of the shared Sprite contract, which only the actors
 * serve, does nothing here.
 */
public class CellGrid extends AppState {
  public CellGrid() {
  }

  public int computeCellCount() {
    return 19;
  }

  public int computeKinds() {
    return 1;
  }

  public int[] computeVisible() {
    return null;
  }

  // Cell i keeps its links in pair i of each node's link table.
  public final int[] getSlotMap() {
    int[] map = new int[this.cellCount];
    for (int i = 0; i < map.length; i++) {
      map[i] = i;
    }
    return map;
  }

  public Sprite acquireHandler(int kind) {
    SpriteActor handler = new SpriteActor(this);
    handler.kind = (short) kind;
    return handler;
  }

  public Sprite getDrawer() {
    return this;
  }

  // No safe zone on the open map.
  public boolean containsPoint(int x, int y) {
    return false;
  }

  public int getCellValue(int x, int y) {
    return 0;
  }

  public int queryCells(int[] bounds) {
    return 0;
  }

  public int queryBounds(int fromX, int fromY, int toX, int toY, int left, int top, int width, int height, short[] out) {
    return 0;
  }

  public int toWorldX(short cell) {
    return cell << 10;
  }

  public void setLabelTimer(int time) {}

  public int toWorldY(short cell) {
    return cell << 10;
  }

  public void activate() {}
  public void deactivate() {}
  public int getX2() { return 0; }
  public void setUpdateEnabled(boolean enabled) {}
  public int getY() { return 0; }
  public void setMirrorX(boolean mirror) {}
  public void setPos(int x, int y) {}
  public void clipBounds(int z, int[] bounds) {}
  public int getAnimTime() { return 0; }
  public void setPrev(GridNode node, int slot) {}
  public int getAnimKind() { return 0; }
  public void mapBounds(int speed, int[] region, int refX, int refY) {}
  public void setSpeed(int speed) {}
  public void setNext(GridNode node, int slot) {}
  public void setAttackTarget(int distance) {}
  public void setStateFlag(int unitType) {}
  public void setBoundsRect(int x, int y, int width, int height) {}
  public void setLeft(int x) {}
  public void setTop(int y) {}
  public int getStateCode() { return 0; }
  public void setFrameIndex(int frame) {}
  public int getUnitCode() { return 0; }
  public boolean isIdle() { return false; }
  public void moveTo(int distance, boolean clearAnim, int unitType) {}
  public int getDataId() { return 0; }
  public void setCell(int themeId, int mapId) {}
  public void setSyncEnabled(boolean enabled) {}
  public void setLinked(boolean linked) {}
  public void setSync(boolean enabled) {}
  public void setActiveFlag(boolean active) {}
  public void setMirror(boolean mirror) {}
  public Sprite getTargetSprite() { return null; }
  public Sprite getTarget() { return null; }
  public void resetState() {}
  public void onFinish() {}
  public void getBoundsTo(int[] bounds) {}
  public int getTag() { return 0; }
  public void onMove(int x, int y) {}
  public void setPriority(int priority) {}
  public boolean canAccept(int kind) { return false; }
  public void setAnimIndex(int index) {}
  public void claimSlot(int slotId) {}
  public void onRegion(int x, int y, int width, int height) {}
  public void onStep(int targetX) {}
  public void setTag(int tag) {}
  public void onEvent(int event) {}
  public void setTeam(int team) {}
  public void stop() {}
  public int getMoveType() { return 0; }
  public int getHeightClass() { return 0; }
  public int getWidthClass() { return 0; }
  public int getPriority() { return 0; }
  public boolean isEnabled() { return false; }
  public void onDamage(int damage) {}
  public boolean isPlayerType() { return false; }
  public int getCategory() { return 0; }
  public void onSlotClaimed() {}
  public boolean isFlying() { return false; }
  public boolean isSolid() { return false; }
  public boolean isEnemyType() { return false; }
  public void onPrepare() {}
  public int getDamage() { return 0; }
  public boolean isDead() { return false; }
  public void checkExpire() {}
  public boolean isDisabled() { return false; }
  public void onMerge() {}
  public boolean isHidden() { return false; }
  public void onPoint(int x, int y) {}
  public void onLink(Sprite other) {}
  public boolean isReady() { return false; }
  public void resolveCollision(Sprite other) {}
  public boolean canLink(Sprite other) { return false; }
  public void onUnlink(Sprite other) {}
  public void onRelink(Sprite other) {}
  public int getTeam() { return 0; }
  public int getUnitSize() { return 0; }
  public Sprite getFirstChild() { return null; }
  public Sprite getNextSibling() { return null; }
  public void linkNext(Sprite other) {}
  public void linkPrev(Sprite other) {}
  public void updateChildren() {}
  public void deactivateChildren() {}
  public void applyState() {}
  public void refreshState() {}
  public void applyData(short[] data) {}
  public void releaseSlot() {}
  public void clearSlot() {}
  public void onReset() {}
  public boolean canBeSeen() { return false; }
  public void syncActive() {}
  public Sprite getNextLink() { return null; }
  public Sprite getPrevLink() { return null; }
  public void prepare() {}
  public int getKind() { return 0; }
  public boolean isBlocked() { return false; }
  public void onDie() {}
  public void onIdle() {}
  public int[] getFrameBuffer() { return null; }
  public int[] getRect() { return null; }
  public int[] getRectA() { return null; }
  public int[] getRectB() { return null; }
  public int[] getRectC() { return null; }
  public int getDirection() { return 0; }
  public boolean isActive() { return false; }
  public void setStance(int i) {}
  public void onDeactivate() {}
  public void setTimer(int i, int j, int k) {}
  public void clearTimer(int i) {}
  public void updateLogic() {}
  public Sprite getParts2() { return null; }
  public void onRelease() {}
  public int getSlotIndex() { return 0; }
  public void onStateChanged() {}
  public int[] getBounds() { return null; }
  public void setMode(int i) {}
  public void drawAt(int x, int z, int y, int[] bounds) {}
  public void markRegion(int[] bounds, byte slot, byte value) {}
  public int getGridX() { return 0; }
  public int getGridY() { return 0; }
  public int getCenterX() { return 0; }
  public int getCenterY() { return 0; }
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
