/*
 * Answers every map question an actor can ask with a fixed value, and hands out new actors as
 * handlers. computeCellCount and computeKinds give constant counts. getSlotMap lays out one slot
 * per cell from the inherited cellCount field. toWorldX and toWorldY scale a cell index by a power
 * of two. Point, cell and region queries find nothing, and acquireHandler builds a fresh
 * SpriteActor tied to this grid on every call. The Sprite members below read and write no fields:
 * each setter, hook and draw call returns at once, and each getter answers zero, false or null.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

/**
 * Stand-in: the map grid the actors live on (terrain cells, regions, path queries, handlers);
 * none of its map logic is in the tree. It has the 19 cells the actors use (0 for the player and
 * the guards, 2 for the one-shot units, also 18 for guards), each node linked per cell, over an
 * open map of 1024x1024 units: no point is a safe zone, no region is marked and no path is found.
 * Handlers are plain actors. The members of the Sprite contract that no class in the tree
 * serves for the grid do nothing (the block at the end).
 */
public class CellGrid extends AppState {
  /**
   * Does nothing beyond the implicit call to AppState's no-argument constructor, so every field
   * holds whatever AppState sets up.
   */
  public CellGrid() {
  }

  /**
   * Always 19, whatever map is loaded. getSlotMap sizes its array from the cellCount field and
   * does not call this method, so changing this number alone does not change the slot map's
   * length.
   */
  public int computeCellCount() {
    return 19;
  }

  /**
   * A single kind for the whole grid, fixed and not read from any map data.
   */
  public int computeKinds() {
    return 1;
  }

  /**
   * Gives null, not an empty array, so a caller must test for null before it reads a length or
   * loops over the result.
   */
  public int[] computeVisible() {
    return null;
  }

  // Cell i keeps its links in pair i of each node's link table.
  public final int[] getSlotMap() {
    // The length comes straight from the inherited cellCount field. A count of 0 yields an empty
    // array, and a negative count throws NegativeArraySizeException here.
    int[] map = new int[this.cellCount];
    // Fills an identity map, so slot i is cell i. For cellCount 3 the result is {0, 1, 2}. Each
    // call returns a new array, so a caller may change it without touching later results.
    for (int i = 0; i < map.length; i++) {
      map[i] = i;
    }
    return map;
  }

  public Sprite acquireHandler(int kind) {
    // Builds a new actor on every call and keeps no reference to it, so two calls with the same
    // kind return two distinct handlers that share only this grid as their constructor argument.
    SpriteActor handler = new SpriteActor(this);
    // The narrowing cast keeps the low 16 bits, so kinds outside -32768..32767 wrap. For example,
    // 65537 becomes 1 and 32768 becomes -32768.
    handler.kind = (short) kind;
    return handler;
  }

  /**
   * Returns this same instance, so drawing done through the result goes to this grid's own draw
   * members.
   */
  public Sprite getDrawer() {
    return this;
  }

  // No safe zone on the open map.
  public boolean containsPoint(int x, int y) {
    return false;
  }

  /**
   * Gives 0 for every coordinate, including ones off the map. Nothing is indexed, so no coordinate
   * can throw.
   */
  public int getCellValue(int x, int y) {
    return 0;
  }

  /**
   * The bounds array is neither read nor changed, so a null array is accepted and the count is
   * always 0.
   */
  public int queryCells(int[] bounds) {
    return 0;
  }

  /**
   * Writes nothing into out and reports 0 entries, so a caller that reads only as many entries as
   * the return value says reads none. A null out does not throw.
   */
  public int queryBounds(int fromX, int fromY, int toX, int toY, int left, int top, int width, int height, short[] out) {
    return 0;
  }

  /**
   * Shifting left by 10 multiplies by 1024: cell 3 gives 3072. The short is sign-extended first,
   * so -1 gives -1024. The largest short, 32767, gives 33553408, which still fits in an int.
   */
  public int toWorldX(short cell) {
    return cell << 10;
  }

  /**
   * Uses the same shift as toWorldX, so both axes step 1024 units per cell and the same cell value
   * maps to the same coordinate on either axis.
   */
  public int toWorldY(short cell) {
    return cell << 10;
  }

  // Stand-in members: the rest of the Sprite contract, which no class in the tree serves for the
  // grid. They do nothing and answer none.
  public void loadShortData(short[] data) {}
  /**
   * No owner, target, next or previous sprite is kept. These lookups all give null, so a walk that
   * starts from the grid ends on its first step.
   */
  public Sprite getOwner() { return null; }
  public short[] getShortData() { return null; }
  /**
   * Starting, stopping, pausing, resuming and resetting change nothing: isAnimating stays false
   * and getAnimationFrame stays 0 after any of these calls.
   */
  public void startAnimation() {}
  public void stopAnimation() {}
  public void pauseAnimation() {}
  public Sprite getTarget() { return null; }
  public void resumeAnimation() {}
  public void resetAnimation() {}
  public int getAnimationFrame() { return 0; }
  public Sprite getNextSprite() { return null; }
  public Sprite getPreviousSprite() { return null; }
  /**
   * The frame, module and palette counts are all 0, so a loop bounded by one of them runs zero
   * times.
   */
  public int getFrameCount() { return 0; }
  public int getFrameWidth() { return 0; }
  public int getFrameHeight() { return 0; }
  public int getModuleCount() { return 0; }
  public int getPaletteCount() { return 0; }
  public boolean isAnimating() { return false; }
  public int getCurrentPalette() { return 0; }
  /**
   * getBounds and getCollisionRect give null rather than an array, so a caller must check before
   * it indexes the result.
   */
  public int[] getBounds() { return null; }
  public Sprite getRoot() { return null; }
  public Sprite[] getChildren() { return null; }
  public void updateLayout() {}
  public void resetLayout() {}
  public void updateCollision() {}
  public int[] getCollisionRect() { return null; }
  public int getLayer() { return 0; }
  public Sprite getAttachedSprite() { return null; }
  /**
   * The flip flags are not stored: isFlippedX and isFlippedY give false after any setFlipX or
   * setFlipY call.
   */
  public void setFlipX(boolean flip) {}
  public int getState() { return 0; }
  public void enterState() {}
  public void exitState() {}
  public void refreshState() {}
  public Sprite getLeader() { return null; }
  public Sprite getFollower() { return null; }
  public void startMove() {}
  public void stopMove() {}
  public void startAttack() {}
  public void stopAttack() {}
  public void startJump() {}
  public void playHitEffect() {}
  public void playDeathEffect() {}
  /**
   * getHealth and getMaxHealth both answer 0, and neither setHealth, setMaxHealth nor
   * restoreHealth changes what they return.
   */
  public int getHealth() { return 0; }
  public void restoreHealth() {}
  public Sprite getWeapon() { return null; }
  public Sprite getShadow() { return null; }
  public Sprite getEffect() { return null; }
  public Sprite getHitbox() { return null; }
  public int getMaxHealth() { return 0; }
  public Sprite getFirstChild() { return null; }
  public Sprite getLastChild() { return null; }
  public Sprite getSibling() { return null; }
  /**
   * Position, velocity, acceleration, speed and direction all read 0, whatever setPosX,
   * setVelocity, moveTo or moveBy were given.
   */
  public int getPosX() { return 0; }
  public int getPosY() { return 0; }
  public Sprite[] getAttachments() { return null; }
  public int getVelocityX() { return 0; }
  public int getVelocityY() { return 0; }
  public int getAccelX() { return 0; }
  public int getAccelY() { return 0; }
  public int getSpeed() { return 0; }
  public int getDirection() { return 0; }
  public int getTimer() { return 0; }
  public boolean isMoving() { return false; }
  /**
   * All three arguments are ignored, so getLayer and getPosX stay 0 afterwards.
   */
  public void setPositionAndLayer(int first, int second, int third) {}
  public void applyShortData(short[] data) {}
  public int[] getAnchorPoint() { return null; }
  public int getScore() { return 0; }
  public int getLevel() { return 0; }
  /**
   * Frame data is not kept, so getFrameData gives null even after setFrameData or loadShortData.
   */
  public short[] getFrameData() { return null; }
  public int getWidth() { return 0; }
  public int getHeight() { return 0; }
  public int getDepth() { return 0; }
  public Sprite getCamera() { return null; }
  public int getOffsetX() { return 0; }
  public int getOffsetY() { return 0; }
  public int getScaleX() { return 0; }
  public int getScaleY() { return 0; }
  public int getRotation() { return 0; }
  public int[] getColorTable() { return null; }
  /**
   * Neither move call changes a position, so a follow-up getPosX or getPosY still gives 0.
   */
  public void moveBy(int first, int second) {}
  public void moveTo(int first, int second, int third) {}
  public void setFlipY(boolean flip) {}
  public void setModuleData(short[] data) {}
  public void setSize(int first, int second) {}
  public void setColor(int first, int second, int third) {}
  public void setFrameData(short[] data) {}
  public void setOffset(int first, int second) {}
  /**
   * Reports no collision for any sprite, null included. isTouching, contains and the rectangle
   * tests below answer false in the same way.
   */
  public boolean collidesWith(Sprite sprite) { return false; }
  public void setVisible(boolean visible) {}
  public void setEnabled(boolean enabled) {}
  public void setLooping(boolean looping) {}
  public void setPaused(boolean paused) {}
  public void setClip(int first, int second, int third, int fourth) {}
  public void setBounds(int first, int second, int third, int fourth) {}
  /**
   * Names, labels and text are dropped: getName later gives null and hasTag and matchesName give
   * false for any string.
   */
  public void setName(String text) {}
  public void setLabel(String text) {}
  /**
   * Distance and angle both come back as 0 for any point, with no arithmetic on the arguments.
   */
  public int distanceTo(int first, int second) { return 0; }
  public boolean hasTag(String text) { return false; }
  public void setVelocity(int first, int second) {}
  public int angleTo(int first, int second) { return 0; }
  public void setText(String text) {}
  public int getFrameDuration(int first, int second) { return 0; }
  public int getModuleIndex(int first, int second) { return 0; }
  /**
   * The tile setters store nothing, so isTileSolid and drawTile show no trace of these calls.
   */
  public void setTileFlags(byte first, byte second, int third, byte fourth) {}
  public void setTile(byte first, int second, byte third) {}
  public void setTileVisible(byte first, int second, boolean third) {}
  /**
   * No draw call reads its arguments or any array it is passed. Out-of-range indexes, null
   * palettes or null byte buffers produce no output and no exception.
   */
  public void drawRegion(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, int ninth) {}
  public void drawRegionWithPalette(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, short[] data) {}
  public void fillRects(int first, int second, int third, int fourth, int fifth, int[] values) {}
  public void drawFrameEx(int first, int second, int third, boolean flag, int fifth, int sixth, int seventh, int eighth, int ninth, int tenth) {}
  public void drawBytes(int first, int second, int third, byte[] bytes) {}
  public void drawPixels(int first, int second, int third, int[] values) {}
  public void loadBytes(int first, int second, byte[] bytes) {}
  public void blitBytes(int first, int second, byte[] bytes, int fourth, int fifth, int sixth, int seventh, int eighth) {}
  /**
   * The array is neither read nor kept.
   */
  public void setIntArray(int value, int[] values) {}
  public void attach(Sprite sprite) {}
  public void attachAt(Sprite sprite, int[] values) {}
  public void applyFlags(int[] values, byte first, byte second) {}
  public void copyRect(int[] values, int first, int second, int third, int fourth) {}
  public void mergeArrays(int[] first, int[] second, int[] third) {}
  public void setAnimation(int value) {}
  /**
   * Animation and frame lookups give 0, or null for getFrameRect, for any index. No range check is
   * made, so negative indexes do not throw.
   */
  public int getFrameOfAnimation(int value) { return 0; }
  public int[] getFrameRect(int value) { return null; }
  public int getModuleWidth(int value) { return 0; }
  public int getModuleWidthAt(int first, int second) { return 0; }
  public int getModuleHeight(int value) { return 0; }
  public int getModuleX(int value) { return 0; }
  public void setModuleColor(int first, int second, int third) {}
  public boolean isModuleVisible(int value) { return false; }
  public void setCurrentFrame(int value) {}
  public boolean hasAnimation(int value) { return false; }
  public void setFrameOffset(int first, int second, int third) {}
  public boolean hasFrame(int value) { return false; }
  public boolean isFlagSet(int value) { return false; }
  public void setFlag(int value) {}
  /**
   * Answers 0 without reading either argument.
   */
  public int getValue(int first, int second) { return 0; }
  public String resolveName(String text) { return null; }
  public int getModuleY(int first, int second) { return 0; }
  public void setAnchor(int first, int second) {}
  /**
   * clampValue, minValue and maxValue all answer 0 for every pair of arguments, so their result
   * never depends on the inputs.
   */
  public int clampValue(int first, int second) { return 0; }
  public int minValue(int first, int second) { return 0; }
  public int maxValue(int first, int second) { return 0; }
  public int getParam(int value) { return 0; }
  public int getAttribute(int value) { return 0; }
  public int getCounter(int value) { return 0; }
  public boolean matchesName(String text) { return false; }
  public int getStat(int value) { return 0; }
  public void setStat(int first, int second, int third) {}
  /**
   * Slot, item, ammo, damage, range and cooldown lookups give 0 for any index, and setSlot leaves
   * them unchanged.
   */
  public int getSlot(int value) { return 0; }
  public int getSlotCount(int value) { return 0; }
  public void setSlot(int first, int second) {}
  public int getItem(int value) { return 0; }
  public int getItemCount(int value) { return 0; }
  public int getAmmo(int value) { return 0; }
  public int getAmmoFor(int first, int second) { return 0; }
  public int getDamage(int value) { return 0; }
  public int getRange(int value) { return 0; }
  public int getCooldown(int value) { return 0; }
  /**
   * Gives 0 without using any of its three arguments.
   */
  public int computeValue(int first, int second, int third) { return 0; }
  /**
   * Returns 0 without reading the text or the data array, so null arguments do not throw.
   * countString and indexOfString below behave the same way.
   */
  public int findString(String text, short[] data) { return 0; }
  public void fillRect(int first, int second, int third, int fourth) {}
  public void drawPaletteRegion(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, short[] data) {}
  public void drawFrameFlipped(int first, boolean flag, int third, int fourth) {}
  public void drawFrames(int first, int[] values, int third, int fourth) {}
  public void detach(Sprite sprite) {}
  public void attachToSlot(Sprite sprite, int value) {}
  public void drawByteImage(byte[] bytes, int first, int second, int third, int fourth) {}
  public void swapShortData(short[] first, short[] second) {}
  /**
   * Gives false for any two arrays, null included. rectContains and rectsTouch further down answer
   * false in the same way.
   */
  public boolean rectsOverlap(int[] first, int[] second) { return false; }
  public void setAlpha(int value) {}
  public void setSpeed(int value) {}
  public void setDirection(int value) {}
  public void setLayer(int value) {}
  public void setTimer(int value) {}
  /**
   * Gives null for every index, and getText and resolveName below also give null.
   */
  public String getString(int value) { return null; }
  /**
   * None of these setters writes a field. Each matching getter, such as getHealth, getScore or
   * getLevel, keeps answering 0.
   */
  public void setHealth(int value) {}
  public void setMaxHealth(int value) {}
  public void setScore(int value) {}
  public void setLevel(int value) {}
  public void setState(int value) {}
  public void setPalette(int value) {}
  public void setModule(int value) {}
  public void setWidth(int value) {}
  public void setHeight(int value) {}
  public void setDimensions(int first, int second, int third) {}
  public void setOrigin(int first, int second, int third) {}
  public void setDepth(int value) {}
  public void setRotation(int value) {}
  public void setScale(int value) {}
  public void setScroll(int first, int second) {}
  public void setPosX(int value) {}
  public void setPosY(int value) {}
  public void setVelocityX(int value) {}
  public void setVelocityY(int value) {}
  public void setAccelX(int value) {}
  public void setAccelY(int value) {}
  public void setOffsetX(int value) {}
  public void setOffsetY(int value) {}
  public int countString(String text, short[] data) { return 0; }
  /**
   * Reads nothing from the byte array, so no offset or length can run past its end. The result is
   * 0.
   */
  public int readInt(byte[] bytes, int first, int second, int third) { return 0; }
  /**
   * Gives 0 for any array, even a non-empty one such as {1, 2, 3}, and does not touch the array.
   */
  public int sumValues(int[] values) { return 0; }
  public void drawLine(int first, int second, int third, int fourth, int fifth) {}
  public void insertChild(Sprite sprite, int value) {}
  /**
   * The bytes are ignored. saveToBytes further down likewise writes nothing, so a buffer passed to
   * it keeps whatever the caller put there.
   */
  public void loadFromBytes(byte[] bytes) {}
  public boolean contains(Sprite sprite) { return false; }
  public boolean rectContains(int[] first, int[] second) { return false; }
  public void setType(int value) {}
  public void setTypeAndVariant(int first, int second) {}
  public void setVariant(int value) {}
  public void setTeam(int value) {}
  public void setTeamAndRank(int first, int second) {}
  public void setCell(int first, int second) {}
  public void setTarget(int first, int second) {}
  /**
   * Loading and releasing resources do nothing, and readBytes gives null for any offset and
   * length.
   */
  public void releaseResources() {}
  public void loadResources() {}
  public byte[] readBytes(int first, int second) { return null; }
  public String getText(int value) { return null; }
  public int getType() { return 0; }
  public int getVariant() { return 0; }
  public int getTeam() { return 0; }
  public int getRank() { return 0; }
  public void setCounter(int value) {}
  public void setCounterAt(int first, int second) {}
  public void setAmmo(int value) {}
  public void setStyle(int value) {}
  public void setRange(int value) {}
  public void setCooldown(int value) {}
  public void setColumn(int value) {}
  public void setColumnValue(int first, int second) {}
  public void setRow(int value) {}
  public void setPage(int value) {}
  public void setMode(int value) {}
  public void setCursor(int value) {}
  public void setFont(int value) {}
  public int indexOfString(String text, short[] data) { return 0; }
  public void drawArc(int first, int second, int third, int fourth, int fifth) {}
  public void drawPolygon(int first, int second, int third, int fourth, int[] values) {}
  public void drawPoints(int first, int second, int third, int[] values) {}
  public void follow(Sprite sprite) {}
  public void saveToBytes(byte[] bytes) {}
  public void setGroup(int value) {}
  /**
   * Visibility is not stored: isVisible gives false even after setVisible(true) or show().
   */
  public boolean isVisible() { return false; }
  public int getGroup() { return 0; }
  public void invalidate() {}
  public boolean isEnabled() { return false; }
  public boolean isLooping() { return false; }
  public void setPriority(int value) {}
  public boolean isPaused() { return false; }
  public void setOwnerId(int value) {}
  public void setLifetime(int value) {}
  /**
   * isAlive and isDead both answer false at the same time, so a check on either one alone will not
   * classify the grid.
   */
  public boolean isAlive() { return false; }
  public void setDelay(int value) {}
  public void clearFlags() {}
  public void setDuration(int value) {}
  public int getDuration() { return 0; }
  /**
   * isFinished and isActive stay false whatever activate, deactivate or setDuration were called
   * with.
   */
  public boolean isFinished() { return false; }
  public boolean isActive() { return false; }
  public void activate() {}
  public void setDrawOrder(int value) {}
  public void deactivate() {}
  public boolean isDirty() { return false; }
  public void setTransform(int value) {}
  public void markDirty() {}
  public void setTransparency(int value) {}
  public boolean isTransparent() { return false; }
  public void setZOrder(int value) {}
  public void setSequence(int value) {}
  public void setSequenceIndex(int value) {}
  public void clearSequence() {}
  public int interpolate(int first, int second) { return 0; }
  public void drawRect(int first, int second, int third, int fourth) {}
  public void drawModules(int first, int second, int third, int fourth, int fifth, int[] values) {}
  public void drawFrameAt(int first, int second, int third, boolean flag) {}
  public void setFrameFlag(int first, boolean flag, int third) {}
  public void removeChild(Sprite sprite) {}
  public void setFrameSequence(int[] values) {}
  public void setBlendMode(int value) {}
  /**
   * The lifecycle hooks from onCreate to onUpdate have empty bodies, so they may be called in any
   * order and any number of times.
   */
  public void onCreate() {}
  public void onDestroy() {}
  public void onShow() {}
  public void onHide() {}
  public void onPause() {}
  public void onResume() {}
  public void onEnter() {}
  public void onExit() {}
  public void onUpdate() {}
  /**
   * canMove and canAttack answer false, and canJump below does the same.
   */
  public boolean canMove() { return false; }
  public boolean canAttack() { return false; }
  public void drawEllipse(int first, int second, int third, int fourth) {}
  public void setFlagValue(int value, boolean flag) {}
  public void setModuleFlag(int first, boolean flag, int third) {}
  public void setParent(Sprite sprite) {}
  public void drawString(String text, int first, int second) {}
  public boolean isInside(int[] values) { return false; }
  public boolean canJump() { return false; }
  public boolean isOnGround() { return false; }
  public boolean isFalling() { return false; }
  public boolean isDead() { return false; }
  public boolean isHit() { return false; }
  public boolean isStunned() { return false; }
  public boolean isSelected() { return false; }
  public boolean isLocked() { return false; }
  public boolean isHidden() { return false; }
  public int getFlags() { return 0; }
  public void onLand() {}
  public void onJump() {}
  public void onHit() {}
  public void onDeath() {}
  public void onSpawn() {}
  /**
   * No child or sprite is found at any point, so both lookups give null.
   */
  public Sprite findChildAt(int first, int second) { return null; }
  public void onDespawn() {}
  public Sprite findSpriteAt(int first, int second) { return null; }
  public int getAlpha() { return 0; }
  public int getScale() { return 0; }
  public void setPivot(int first, int second) {}
  public void setSpeedXY(int first, int second) {}
  public void onAnimationEnd() {}
  public void onAnimationStart() {}
  public void onSelect() {}
  public void onDeselect() {}
  public void onFocus() {}
  public void onBlur() {}
  public int getModuleId() { return 0; }
  public int getFrameId() { return 0; }
  public boolean isFlippedX() { return false; }
  public boolean isFlippedY() { return false; }
  public void setSlotEnabled(int value, boolean enabled) {}
  public void addChild(Sprite sprite) {}
  public void setCollisionRect(int[] values) {}
  public int getBlendMode() { return 0; }
  public int getColorIndex() { return 0; }
  public int getMode() { return 0; }
  /**
   * Always answers false. No member here changes that.
   */
  public boolean isReady() { return false; }
  public int getPriority() { return 0; }
  public int getOwnerId() { return 0; }
  public int getLifetime() { return 0; }
  /**
   * The timer calls keep no clock: isTimerRunning stays false and getDelay and getLifetime stay 0.
   */
  public void startTimer() {}
  public void stopTimer() {}
  public void resetTimer() {}
  public int getDelay() { return 0; }
  public boolean isTimerRunning() { return false; }
  /**
   * Effects are never queued, so getEffectCount stays 0 after playEffect or startEffect.
   */
  public void startEffect() {}
  public void stopEffect() {}
  public void playEffect(int value) {}
  public void clearEffects() {}
  public int getEffectCount() { return 0; }
  public void show() {}
  public void hide() {}
  public int getDrawOrder() { return 0; }
  public int getZOrder() { return 0; }
  public int getSequence() { return 0; }
  public int getSequenceIndex() { return 0; }
  public int getTransform() { return 0; }
  public int getTransparency() { return 0; }
  public void drawMesh(int first, int second, int third, int fourth, int[] values) {}
  public void drawVertices(int first, int second, int third, int[] values) {}
  public void removeAttachment(Sprite sprite) {}
  public void setPaletteData(short[] data) {}
  public boolean containsPoint(int first, int second, int third) { return false; }
  /**
   * The play calls start no animation or sound, and isPlaying further down stays false.
   */
  public void playIdle() {}
  public void playWalk() {}
  public void playRun() {}
  public void playAttack() {}
  public void playHurt() {}
  public void playDie() {}
  public void playSpawn() {}
  public void playJump() {}
  public void drawSoftKeys() {}
  public void playLand() {}
  public void playShoot() {}
  public void playReload() {}
  public void drawHighlight() {}
  public void drawBorder() {}
  public void playSpecial() {}
  public void stopSound() {}
  public void playSound() {}
  public void pauseSound() {}
  public void resumeSound() {}
  /**
   * Fading changes nothing, so getFadeLevel gives 0 before and after either call.
   */
  public void fadeIn() {}
  public void fadeOut() {}
  public int getFadeLevel() { return 0; }
  public String getName() { return null; }
  /**
   * The screen position and size all read 0.
   */
  public int getScreenX() { return 0; }
  public int getScreenY() { return 0; }
  public int getScreenWidth() { return 0; }
  public int getScreenHeight() { return 0; }
  public void beginDraw() {}
  public void endDraw() {}
  public void drawShadow() {}
  public void drawOutline() {}
  public void drawDebug() {}
  public void drawHealthBar() {}
  public void drawEffects() {}
  public void drawChildren() {}
  public void drawBackground() {}
  public void drawForeground() {}
  public void drawOverlay() {}
  public void drawHud() {}
  public void drawText() {}
  public void drawCursor() {}
  public void drawStrip(int first, int second, int third, int fourth, int[] values) {}
  public void swapWith(Sprite sprite) {}
  public void setShortDataAt(short[] data, int value) {}
  public void beginFrame() {}
  public void endFrame() {}
  /**
   * No state stack is kept. popState after pushState restores nothing, and popState with nothing
   * pushed does not fail.
   */
  public void saveState() {}
  public void restoreState() {}
  public void pushState() {}
  public void popState() {}
  public void clearState() {}
  public void syncState() {}
  public void lockState() {}
  public void unlockState() {}
  public void loadState() {}
  public void storeState() {}
  public void applyState() {}
  public void drawFrameRect(int first, int second, int third, int fourth) {}
  public void copyFrom(Sprite sprite) {}
  /**
   * State queries give 0, and getStateData gives null instead of an array.
   */
  public int getStateTimer() { return 0; }
  public int getStateCount() { return 0; }
  public int getStateFlags() { return 0; }
  public int[] getStateData() { return null; }
  public int getStatePriority() { return 0; }
  public void beginUpdate() {}
  public void endUpdate() {}
  public void drawModuleRect(int first, int second, int third, int fourth) {}
  /**
   * All four edges and both centre coordinates are 0, so a box built from getLeft to getRight has
   * zero width.
   */
  public int getLeft() { return 0; }
  public int getTop() { return 0; }
  public int getRight() { return 0; }
  public int getBottom() { return 0; }
  public int getCenterX() { return 0; }
  public int getCenterY() { return 0; }
  public void updateBounds() {}
  public void drawFrameModule(int first, int second, int third, int fourth) {}
  /**
   * The extents read 0, the same as the edges above.
   */
  public int getMinX() { return 0; }
  public int getMinY() { return 0; }
  public int getMaxX() { return 0; }
  public void drawClipped(int first, int second, int third, int fourth) {}
  public void readFromBytes(byte[] bytes) {}
  public int[] getOrigin() { return null; }
  public boolean rectsTouch(int[] first, int[] second) { return false; }
  public void onReset() {}
  public boolean isPlaying() { return false; }
  public int getPlayCount() { return 0; }
  public int[] getPlayList() { return null; }
  public String[] getNames() { return null; }
  public String[] getLabels() { return null; }
  /**
   * Gives 0 without searching the array, so a null array does not throw.
   */
  public int findIndex(int first, int second, int[] values) { return 0; }
  public void setLimits(int first, int second) {}
  public void setLimitsAndStep(int first, int second, int third) {}
  /**
   * setLimits and setLimitsAndStep store nothing, so getLimits gives null and getStep gives 0.
   */
  public int[] getLimits() { return null; }
  public int getStep() { return 0; }
  public void setStep(int value) {}
  /**
   * Every index gives a null child or attachment, and removeChildAt ignores its index, so
   * out-of-range values do not throw.
   */
  public Sprite getChild(int value) { return null; }
  public int getChildType(int value) { return 0; }
  public int getChildState(int value) { return 0; }
  public void removeChildAt(int value) {}
  public Sprite getAttachment(int value) { return null; }
  public Sprite getSpriteById(int value) { return null; }
  public void selectChild(int value) {}
  public void setTargetSprite(Sprite sprite) {}
  public void setSolid(boolean solid) {}
  /**
   * getVelocity and getPosition give null arrays, not two-element ones.
   */
  public int[] getVelocity() { return null; }
  public void clearVelocity() {}
  public int[] getPosition() { return null; }
  public void setVelocityAndSpeed(int first, int second, int third) {}
  public boolean isTouching(Sprite sprite) { return false; }
  public void setPosition(int first, int second) {}
  public void linkTo(Sprite sprite) {}
  public void drawTile(int first, int second, int third, int fourth) {}
  public void unlinkFrom(Sprite sprite) {}
  public void drawTileFlipped(int first, int second, int third, int fourth) {}
  public void setLeader(Sprite sprite) {}
  public int computeOffset(int first, int second, int third) { return 0; }
  public void drawTileRegion(int first, int second, int third, int fourth) {}
  public void setFollower(Sprite sprite) {}
  /**
   * Gives false for every coordinate. Nothing is looked up, so points outside the map do not
   * throw.
   */
  public boolean isTileSolid(int first, int second) { return false; }
  public void setWeapon(Sprite sprite) {}
  public int computeDistance(int first, int second, int third) { return 0; }
  public void setShadow(Sprite sprite) {}
  public void setInvincible(boolean invincible) {}
  public int computeAngle(int first, int second, int third) { return 0; }
  public void setHighlighted(boolean highlighted) {}
  /**
   * getX2 and getY read 0, and setPos below does not change them.
   */
  public int getX2() { return 0; }
  public void setUpdateEnabled(boolean enabled) {}
  public int getY() { return 0; }
  public void setMirrorX(boolean mirror) {}
  public void setPos(int x, int y) {}
  /**
   * The bounds array is left exactly as passed, and mapBounds below leaves its region array
   * unchanged in the same way.
   */
  public void clipBounds(int z, int[] bounds) {}
  public int getAnimTime() { return 0; }
  public int getAnimKind() { return 0; }
  public void mapBounds(int speed, int[] region, int refX, int refY) {}
  public void setAttackTarget(int distance) {}
  public void setStateFlag(int unitType) {}
  public void setBoundsRect(int x, int y, int width, int height) {}
  public void setLeft(int x) {}
  public void setTop(int y) {}
  public int getStateCode() { return 0; }
  public void setFrameIndex(int frame) {}
  public int getUnitCode() { return 0; }
  public boolean isIdle() { return false; }
  /**
   * This three-argument overload ignores its arguments, like the other moveTo overloads.
   */
  public void moveTo(int distance, boolean clearAnim, int unitType) {}
  public void setSyncEnabled(boolean enabled) {}
  public void setLinked(boolean linked) {}
  public void setSync(boolean enabled) {}
  public void setActiveFlag(boolean active) {}
  public void setMirror(boolean mirror) {}
  public Sprite getTargetSprite() { return null; }
  public void resetState() {}
  public void onFinish() {}
  /**
   * Writes nothing into bounds, so the caller reads back the values it passed in.
   */
  public void getBoundsTo(int[] bounds) {}
  public int getTag() { return 0; }
  public void onMove(int x, int y) {}
  /**
   * Gives false for every kind, including the kinds given to handlers by acquireHandler.
   */
  public boolean canAccept(int kind) { return false; }
  public void claimSlot(int slotId) {}
  public void onRegion(int x, int y, int width, int height) {}
  public void onStep(int targetX) {}
  public void setTag(int tag) {}
  public void onEvent(int event) {}
  public int getMoveType() { return 0; }
  public int getHeightClass() { return 0; }
  public int getWidthClass() { return 0; }
  public void onDamage(int damage) {}
  /**
   * isPlayerType and isEnemyType both answer false, so a test on either one skips the grid.
   */
  public boolean isPlayerType() { return false; }
  public int getCategory() { return 0; }
  public void onSlotClaimed() {}
  public boolean isFlying() { return false; }
  public boolean isSolid() { return false; }
  public boolean isEnemyType() { return false; }
  public void onPrepare() {}
  /**
   * This no-argument getDamage answers 0, like the indexed overload above.
   */
  public int getDamage() { return 0; }
  public void checkExpire() {}
  public boolean isDisabled() { return false; }
  public void onMerge() {}
  public void onPoint(int x, int y) {}
  public void onLink(Sprite other) {}
  public void resolveCollision(Sprite other) {}
  /**
   * canLink answers false, and the link and unlink calls around it keep no links, so getNextLink
   * and getPrevLink give null.
   */
  public boolean canLink(Sprite other) { return false; }
  public void onUnlink(Sprite other) {}
  public void onRelink(Sprite other) {}
  public int getUnitSize() { return 0; }
  public Sprite getNextSibling() { return null; }
  public void linkNext(Sprite other) {}
  public void linkPrev(Sprite other) {}
  public void updateChildren() {}
  public void deactivateChildren() {}
  public void applyData(short[] data) {}
  public void releaseSlot() {}
  public void clearSlot() {}
  public boolean canBeSeen() { return false; }
  public void syncActive() {}
  public Sprite getNextLink() { return null; }
  public Sprite getPrevLink() { return null; }
  public void prepare() {}
  public int getKind() { return 0; }
  public boolean isBlocked() { return false; }
  public void onDie() {}
  public void onIdle() {}
  /**
   * The frame buffer and the rectangle getters give null, so a caller must check each one before
   * use.
   */
  public int[] getFrameBuffer() { return null; }
  public int[] getRect() { return null; }
  public int[] getRectA() { return null; }
  public int[] getRectB() { return null; }
  public int[] getRectC() { return null; }
  public void drawAt(int x, int z, int y, int[] bounds) {}
  /**
   * Neither the bounds array nor any grid data is written, whatever slot and value are given.
   */
  public void markRegion(int[] bounds, byte slot, byte value) {}
  public int getGridX() { return 0; }
  public int getGridY() { return 0; }
  /**
   * No target is tracked: getTargetId gives 0 and getNextTarget gives null.
   */
  public int getTargetId() { return 0; }
  public Sprite getNextTarget() { return null; }
  public void unlink(Sprite other) {}
  public int getActionKind() { return 0; }
  public int getAttackKind() { return 0; }
  /**
   * getCooldown and getWindup read 0, and setWindup does not change that.
   */
  public int getCooldown() { return 0; }
  public int getWindup() { return 0; }
  public void setWindup(int windup) {}
  public void finishHold() {}
  public void releaseHold() {}
  public void attachAt(int x, int z, int y) {}
  /**
   * isBusy and isDying answer false, so the grid never reports an action in progress.
   */
  public boolean isBusy() { return false; }
  public boolean isDying() { return false; }
  /**
   * The init and setup calls build nothing, so they may be called in any order or skipped.
   */
  public void initSlot() {}
  public void initAnim() {}
  public void initFrames() {}
  public void setup() {}
  public void updateFrame() {}
  public void showEffect(int effect) {}
  /**
   * The three-argument position setter is ignored, like the two-argument setPosition above.
   */
  public void setPosition(int x, int z, int y) {}
}
