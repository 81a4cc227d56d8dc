/*
 * Declares a broad contract for game objects: animation and frame data, drawing calls, position
 * and motion, health and combat values, slots, timers, sound, saved state and links between
 * sprites. It holds no constants or state of its own, so every value lives in implementers.
 * AppState implements it as an abstract class and, of these methods, defines only setActive and
 * destroyAll. Many names are overloaded by parameter types, and several signatures match Menu2 or
 * Handler2 exactly; a class implementing both meets each shared signature with one method.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public interface Sprite {
   /**
    * loadShortData, applyShortData, applyData, setModuleData, setFrameData and setPaletteData each
    * take one short array with no offset; setShortDataAt adds an int, and swapShortData takes two
    * arrays.
    */
   void loadShortData(short[] data);

   /**
    * Sprite-returning accessors such as getOwner, getTarget and getRoot don't rule out null by
    * signature, so chained calls like getOwner().getRoot() need a check between steps.
    */
   Sprite getOwner();

   short[] getShortData();

   void startAnimation();

   void stopAnimation();

   void pauseAnimation();

   Sprite getTarget();

   void resumeAnimation();

   void resetAnimation();

   int getAnimationFrame();

   Sprite getNextSprite();

   Sprite getPreviousSprite();

   int getFrameCount();

   int getFrameWidth();

   int getFrameHeight();

   int getModuleCount();

   int getPaletteCount();

   boolean isAnimating();

   int getCurrentPalette();

   int[] getBounds();

   Sprite getRoot();

   Sprite[] getChildren();

   void updateLayout();

   void resetLayout();

   void updateCollision();

   int[] getCollisionRect();

   int getLayer();

   Sprite getAttachedSprite();

   /**
    * Mirroring has four separate entry points, setFlipX, setFlipY, setMirrorX and setMirror, plus
    * isFlippedX and isFlippedY; the interface ties none of them together, so each needs its own
    * implementation.
    */
   void setFlipX(boolean flip);

   int getState();

   void enterState();

   void exitState();

   void refreshState();

   Sprite getLeader();

   Sprite getFollower();

   void startMove();

   void stopMove();

   void startAttack();

   void stopAttack();

   void startJump();

   void playHitEffect();

   void playDeathEffect();

   /**
    * Health is covered by getHealth, getMaxHealth, setHealth, setMaxHealth and restoreHealth;
    * nothing here bounds health by the maximum, so any clamping is the implementer's.
    */
   int getHealth();

   void restoreHealth();

   Sprite getWeapon();

   Sprite getShadow();

   Sprite getEffect();

   Sprite getHitbox();

   int getMaxHealth();

   Sprite getFirstChild();

   Sprite getLastChild();

   Sprite getSibling();

   /**
    * Position can be read through many independent getters (getPosX, getY, getX2, getScreenX,
    * getLeft, getCenterX, getGridX, getPosition and others); none is defined in terms of another.
    */
   int getPosX();

   int getPosY();

   Sprite[] getAttachments();

   int getVelocityX();

   int getVelocityY();

   int getAccelX();

   int getAccelY();

   int getSpeed();

   int getDirection();

   int getTimer();

   boolean isMoving();

   void setPositionAndLayer(int first, int second, int third);

   void applyShortData(short[] data);

   int[] getAnchorPoint();

   int getScore();

   int getLevel();

   short[] getFrameData();

   int getWidth();

   int getHeight();

   int getDepth();

   Sprite getCamera();

   int getOffsetX();

   int getOffsetY();

   int getScaleX();

   int getScaleY();

   int getRotation();

   int[] getColorTable();

   /**
    * moveBy takes two ints, while the two moveTo overloads each take three arguments and differ
    * only in their middle parameter type.
    */
   void moveBy(int first, int second);

   void moveTo(int first, int second, int third);

   void setFlipY(boolean flip);

   void setModuleData(short[] data);

   void setSize(int first, int second);

   void setColor(int first, int second, int third);

   void setFrameData(short[] data);

   void setOffset(int first, int second);

   /**
    * Overlap tests come in two forms, sprite against sprite (collidesWith, isTouching, contains)
    * and int arrays against each other (rectsOverlap, rectsTouch, rectContains), plus point checks
    * through containsPoint.
    */
   boolean collidesWith(Sprite sprite);

   void setVisible(boolean visible);

   void setEnabled(boolean enabled);

   void setLooping(boolean looping);

   void setPaused(boolean paused);

   void setClip(int first, int second, int third, int fourth);

   void setBounds(int first, int second, int third, int fourth);

   void setName(String text);

   void setLabel(String text);

   int distanceTo(int first, int second);

   boolean hasTag(String text);

   void setVelocity(int first, int second);

   int angleTo(int first, int second);

   void setText(String text);

   int getFrameDuration(int first, int second);

   int getModuleIndex(int first, int second);

   /**
    * The byte parameters here, and in setTile, setTileVisible, applyFlags and markRegion, need
    * explicit casts from int: Java does not narrow an int constant in a method call, so setTile(1,
    * 2, 3) won't compile but setTile((byte) 1, 2, (byte) 3) will.
    */
   void setTileFlags(byte first, byte second, int third, byte fourth);

   void setTile(byte first, int second, byte third);

   void setTileVisible(byte first, int second, boolean third);

   /**
    * Takes nine ints; drawRegionWithPalette and drawPaletteRegion both replace the ninth with a
    * short array and share an identical parameter list under different names.
    */
   void drawRegion(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, int ninth);

   void drawRegionWithPalette(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, short[] data);

   void fillRects(int first, int second, int third, int fourth, int fifth, int[] values);

   /**
    * Ten positional parameters with a boolean fourth; two swapped int arguments still compile, so
    * argument order must be checked by hand.
    */
   void drawFrameEx(int first, int second, int third, boolean flag, int fifth, int sixth, int seventh, int eighth, int ninth, int tenth);

   void drawBytes(int first, int second, int third, byte[] bytes);

   void drawPixels(int first, int second, int third, int[] values);

   void loadBytes(int first, int second, byte[] bytes);

   void blitBytes(int first, int second, byte[] bytes, int fourth, int fifth, int sixth, int seventh, int eighth);

   void setIntArray(int value, int[] values);

   void attach(Sprite sprite);

   void attachAt(Sprite sprite, int[] values);

   void applyFlags(int[] values, byte first, byte second);

   void copyRect(int[] values, int first, int second, int third, int fourth);

   void mergeArrays(int[] first, int[] second, int[] third);

   void setAnimation(int value);

   int getFrameOfAnimation(int value);

   int[] getFrameRect(int value);

   int getModuleWidth(int value);

   int getModuleWidthAt(int first, int second);

   int getModuleHeight(int value);

   int getModuleX(int value);

   void setModuleColor(int first, int second, int third);

   boolean isModuleVisible(int value);

   void setCurrentFrame(int value);

   boolean hasAnimation(int value);

   void setFrameOffset(int first, int second, int third);

   boolean hasFrame(int value);

   boolean isFlagSet(int value);

   void setFlag(int value);

   int getValue(int first, int second);

   String resolveName(String text);

   int getModuleY(int first, int second);

   void setAnchor(int first, int second);

   /**
    * clampValue, minValue and maxValue are instance methods, so even this two-int arithmetic needs
    * a Sprite receiver to call.
    */
   int clampValue(int first, int second);

   int minValue(int first, int second);

   int maxValue(int first, int second);

   int getParam(int value);

   int getAttribute(int value);

   int getCounter(int value);

   boolean matchesName(String text);

   int getStat(int value);

   void setStat(int first, int second, int third);

   int getSlot(int value);

   int getSlotCount(int value);

   void setSlot(int first, int second);

   int getItem(int value);

   int getItemCount(int value);

   int getAmmo(int value);

   int getAmmoFor(int first, int second);

   /**
    * getDamage(int) and getCooldown(int) are overloaded by getDamage() and getCooldown() further
    * down; the argument count alone picks the method.
    */
   int getDamage(int value);

   int getRange(int value);

   int getCooldown(int value);

   int computeValue(int first, int second, int third);

   /**
    * findString, countString and indexOfString share the (String, short[]) parameter list and int
    * result, differing only by name.
    */
   int findString(String text, short[] data);

   void fillRect(int first, int second, int third, int fourth);

   void drawPaletteRegion(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, short[] data);

   void drawFrameFlipped(int first, boolean flag, int third, int fourth);

   void drawFrames(int first, int[] values, int third, int fourth);

   void detach(Sprite sprite);

   void attachToSlot(Sprite sprite, int value);

   void drawByteImage(byte[] bytes, int first, int second, int third, int fourth);

   void swapShortData(short[] first, short[] second);

   boolean rectsOverlap(int[] first, int[] second);

   void setAlpha(int value);

   void setSpeed(int value);

   void setDirection(int value);

   void setLayer(int value);

   void setTimer(int value);

   String getString(int value);

   void setHealth(int value);

   void setMaxHealth(int value);

   void setScore(int value);

   void setLevel(int value);

   void setState(int value);

   void setPalette(int value);

   void setModule(int value);

   void setWidth(int value);

   void setHeight(int value);

   void setDimensions(int first, int second, int third);

   void setOrigin(int first, int second, int third);

   void setDepth(int value);

   void setRotation(int value);

   void setScale(int value);

   /**
    * setScroll(int, int) and the five-int drawLine match Menu2 exactly, as does the block of
    * setCounter, setStyle, setColumn, setColumnValue, setRow, setPage, setCursor and setFont
    * below.
    */
   void setScroll(int first, int second);

   void setPosX(int value);

   void setPosY(int value);

   void setVelocityX(int value);

   void setVelocityY(int value);

   void setAccelX(int value);

   void setAccelY(int value);

   void setOffsetX(int value);

   void setOffsetY(int value);

   int countString(String text, short[] data);

   int readInt(byte[] bytes, int first, int second, int third);

   int sumValues(int[] values);

   void drawLine(int first, int second, int third, int fourth, int fifth);

   void insertChild(Sprite sprite, int value);

   void loadFromBytes(byte[] bytes);

   boolean contains(Sprite sprite);

   boolean rectContains(int[] first, int[] second);

   void setType(int value);

   void setTypeAndVariant(int first, int second);

   void setVariant(int value);

   void setTeam(int value);

   void setTeamAndRank(int first, int second);

   void setCell(int first, int second);

   void setTarget(int first, int second);

   void releaseResources();

   /**
    * loadResources and drawForeground match Handler2's signatures, so one method serves both
    * interfaces in a class implementing the two.
    */
   void loadResources();

   byte[] readBytes(int first, int second);

   String getText(int value);

   int getType();

   int getVariant();

   int getTeam();

   int getRank();

   void setCounter(int value);

   void setCounterAt(int first, int second);

   void setAmmo(int value);

   void setStyle(int value);

   void setRange(int value);

   void setCooldown(int value);

   void setColumn(int value);

   void setColumnValue(int first, int second);

   void setRow(int value);

   void setPage(int value);

   void setMode(int value);

   void setCursor(int value);

   void setFont(int value);

   int indexOfString(String text, short[] data);

   void drawArc(int first, int second, int third, int fourth, int fifth);

   void drawPolygon(int first, int second, int third, int fourth, int[] values);

   void drawPoints(int first, int second, int third, int[] values);

   void follow(Sprite sprite);

   void saveToBytes(byte[] bytes);

   void setGroup(int value);

   boolean isVisible();

   /**
    * AppState's version destroys nodes only while its dirty flag is true, and otherwise does
    * nothing.
    */
   void destroyAll();

   int getGroup();

   void invalidate();

   boolean isEnabled();

   boolean isLooping();

   void setPriority(int value);

   boolean isPaused();

   void setOwnerId(int value);

   void setLifetime(int value);

   boolean isAlive();

   void setDelay(int value);

   void clearFlags();

   void setDuration(int value);

   int getDuration();

   boolean isFinished();

   /**
    * isActive, activate, deactivate and setActive are separate methods; of these, AppState
    * implements only setActive.
    */
   boolean isActive();

   void activate();

   void setDrawOrder(int value);

   void deactivate();

   boolean isDirty();

   void setTransform(int value);

   void markDirty();

   void setTransparency(int value);

   boolean isTransparent();

   void setZOrder(int value);

   void setSequence(int value);

   void setSequenceIndex(int value);

   void clearSequence();

   int interpolate(int first, int second);

   void drawRect(int first, int second, int third, int fourth);

   void drawModules(int first, int second, int third, int fourth, int fifth, int[] values);

   void drawFrameAt(int first, int second, int third, boolean flag);

   void setFrameFlag(int first, boolean flag, int third);

   void removeChild(Sprite sprite);

   void setFrameSequence(int[] values);

   void setBlendMode(int value);

   /**
    * The lifecycle callbacks onCreate through onUpdate take no arguments, and any order among them
    * is set by the caller.
    */
   void onCreate();

   void onDestroy();

   void onShow();

   void onHide();

   void onPause();

   void onResume();

   void onEnter();

   void onExit();

   void onUpdate();

   boolean canMove();

   boolean canAttack();

   void drawEllipse(int first, int second, int third, int fourth);

   void setFlagValue(int value, boolean flag);

   void setModuleFlag(int first, boolean flag, int third);

   void setParent(Sprite sprite);

   void drawString(String text, int first, int second);

   boolean isInside(int[] values);

   boolean canJump();

   boolean isOnGround();

   boolean isFalling();

   boolean isDead();

   boolean isHit();

   boolean isStunned();

   boolean isSelected();

   boolean isLocked();

   boolean isHidden();

   int getFlags();

   void onLand();

   void onJump();

   void onHit();

   void onDeath();

   void onSpawn();

   Sprite findChildAt(int first, int second);

   void onDespawn();

   Sprite findSpriteAt(int first, int second);

   int getAlpha();

   int getScale();

   void setPivot(int first, int second);

   void setSpeedXY(int first, int second);

   void onAnimationEnd();

   void onAnimationStart();

   void onSelect();

   void onDeselect();

   void onFocus();

   void onBlur();

   int getModuleId();

   int getFrameId();

   boolean isFlippedX();

   boolean isFlippedY();

   void setSlotEnabled(int value, boolean enabled);

   void addChild(Sprite sprite);

   void setCollisionRect(int[] values);

   int getBlendMode();

   int getColorIndex();

   int getMode();

   boolean isReady();

   int getPriority();

   int getOwnerId();

   int getLifetime();

   void startTimer();

   void stopTimer();

   void resetTimer();

   int getDelay();

   boolean isTimerRunning();

   void startEffect();

   void stopEffect();

   void playEffect(int value);

   void clearEffects();

   int getEffectCount();

   void show();

   void hide();

   int getDrawOrder();

   int getZOrder();

   int getSequence();

   int getSequenceIndex();

   int getTransform();

   int getTransparency();

   void drawMesh(int first, int second, int third, int fourth, int[] values);

   void drawVertices(int first, int second, int third, int[] values);

   void removeAttachment(Sprite sprite);

   void setPaletteData(short[] data);

   boolean containsPoint(int first, int second, int third);

   void playIdle();

   void playWalk();

   void playRun();

   void playAttack();

   void playHurt();

   void playDie();

   void playSpawn();

   void playJump();

   /**
    * drawSoftKeys, drawHighlight, drawBorder and setDrawOrder also appear in Menu2 with these
    * signatures.
    */
   void drawSoftKeys();

   void playLand();

   void playShoot();

   void playReload();

   void drawHighlight();

   void drawBorder();

   void playSpecial();

   void stopSound();

   void playSound();

   void pauseSound();

   void resumeSound();

   void fadeIn();

   void fadeOut();

   int getFadeLevel();

   String getName();

   int getScreenX();

   int getScreenY();

   int getScreenWidth();

   int getScreenHeight();

   /**
    * beginDraw and endDraw, like beginFrame/endFrame and beginUpdate/endUpdate, are paired by name
    * only; nothing here enforces that each begin is matched by an end.
    */
   void beginDraw();

   void endDraw();

   void drawShadow();

   void drawOutline();

   void drawDebug();

   void drawHealthBar();

   void drawEffects();

   void drawChildren();

   void drawBackground();

   void drawForeground();

   void drawOverlay();

   void drawHud();

   void drawText();

   void drawCursor();

   void drawStrip(int first, int second, int third, int fourth, int[] values);

   void swapWith(Sprite sprite);

   void setShortDataAt(short[] data, int value);

   void beginFrame();

   void endFrame();

   /**
    * Eleven no-argument state methods run from saveState to applyState; none takes a buffer, so
    * any saved data stays inside the implementer.
    */
   void saveState();

   void restoreState();

   void pushState();

   void popState();

   void clearState();

   void syncState();

   void lockState();

   void unlockState();

   void loadState();

   void storeState();

   void applyState();

   void drawFrameRect(int first, int second, int third, int fourth);

   void copyFrom(Sprite sprite);

   int getStateTimer();

   int getStateCount();

   int getStateFlags();

   int[] getStateData();

   int getStatePriority();

   void beginUpdate();

   void endUpdate();

   void drawModuleRect(int first, int second, int third, int fourth);

   int getLeft();

   int getTop();

   int getRight();

   int getBottom();

   int getCenterX();

   int getCenterY();

   void updateBounds();

   void drawFrameModule(int first, int second, int third, int fourth);

   int getMinX();

   int getMinY();

   int getMaxX();

   void drawClipped(int first, int second, int third, int fourth);

   void readFromBytes(byte[] bytes);

   int[] getOrigin();

   boolean rectsTouch(int[] first, int[] second);

   void onReset();

   boolean isPlaying();

   int getPlayCount();

   int[] getPlayList();

   String[] getNames();

   String[] getLabels();

   int findIndex(int first, int second, int[] values);

   /**
    * setLimits and setLimitsAndStep differ by one int; getLimits returns an int array, and getStep
    * and setStep handle the step separately.
    */
   void setLimits(int first, int second);

   void setLimitsAndStep(int first, int second, int third);

   int[] getLimits();

   int getStep();

   void setStep(int value);

   Sprite getChild(int value);

   int getChildType(int value);

   int getChildState(int value);

   void removeChildAt(int value);

   Sprite getAttachment(int value);

   Sprite getSpriteById(int value);

   void selectChild(int value);

   void setTargetSprite(Sprite sprite);

   void setSolid(boolean solid);

   int[] getVelocity();

   void clearVelocity();

   int[] getPosition();

   void setVelocityAndSpeed(int first, int second, int third);

   boolean isTouching(Sprite sprite);

   /**
    * setPosition(int, int) is overloaded by setPosition(int x, int z, int y) at the end, where the
    * names put z second, as in attachAt and drawAt.
    */
   void setPosition(int first, int second);

   void linkTo(Sprite sprite);

   void drawTile(int first, int second, int third, int fourth);

   void unlinkFrom(Sprite sprite);

   void drawTileFlipped(int first, int second, int third, int fourth);

   void setLeader(Sprite sprite);

   int computeOffset(int first, int second, int third);

   void drawTileRegion(int first, int second, int third, int fourth);

   void setFollower(Sprite sprite);

   /**
    * AppState's setActive stores the flag that its refresh reads, so an inactive AppState skips
    * every per-frame update and keeps its last tick value.
    */
   void setActive(boolean active);

   boolean isTileSolid(int first, int second);

   void setWeapon(Sprite sprite);

   int computeDistance(int first, int second, int third);

   void setShadow(Sprite sprite);

   void setInvincible(boolean invincible);

   int computeAngle(int first, int second, int third);

   void setHighlighted(boolean highlighted);

   // What the game's classes call on a Sprite, or override as its members, beyond the
   // declarations above.
   int getX2();
   /**
    * setUpdateEnabled, setSyncEnabled, setSync, setLinked, setActiveFlag and setActive each take a
    * single boolean and are independent methods here.
    */
   void setUpdateEnabled(boolean enabled);
   int getY();
   void setMirrorX(boolean mirror);
   void setPos(int x, int y);
   void clipBounds(int z, int[] bounds);
   int getAnimTime();
   int getAnimKind();
   /**
    * By parameter name, mapBounds takes a speed, a region array and a reference point; Java passes
    * the array reference, so an implementation can write into the caller's array.
    */
   void mapBounds(int speed, int[] region, int refX, int refY);
   void setAttackTarget(int distance);
   void setStateFlag(int unitType);
   void setBoundsRect(int x, int y, int width, int height);
   void setLeft(int x);
   void setTop(int y);
   int getStateCode();
   void setFrameIndex(int frame);
   int getUnitCode();
   boolean isIdle();
   /**
    * Overload resolution picks by argument type: moveTo(10, false, 3) calls this method, while
    * moveTo(10, 0, 3) calls moveTo(int, int, int).
    */
   void moveTo(int distance, boolean clearAnim, int unitType);
   void setSyncEnabled(boolean enabled);
   void setLinked(boolean linked);
   void setSync(boolean enabled);
   void setActiveFlag(boolean active);
   void setMirror(boolean mirror);
   Sprite getTargetSprite();
   void resetState();
   void onFinish();
   int getCellValue(int x, int y);
   void getBoundsTo(int[] bounds);
   int getTag();
   void onMove(int x, int y);
   /**
    * Slot handling spans canAccept, claimSlot, onSlotClaimed, releaseSlot, clearSlot and initSlot;
    * the interface sets no call order among them.
    */
   boolean canAccept(int kind);
   void claimSlot(int slotId);
   void onRegion(int x, int y, int width, int height);
   void onStep(int targetX);
   void setTag(int tag);
   void onEvent(int event);
   int getMoveType();
   int getHeightClass();
   int getWidthClass();
   void onDamage(int damage);
   boolean isPlayerType();
   int getCategory();
   void onSlotClaimed();
   boolean isFlying();
   boolean isSolid();
   boolean isEnemyType();
   void onPrepare();
   int getDamage();
   void checkExpire();
   boolean isDisabled();
   void onMerge();
   void onPoint(int x, int y);
   /**
    * Linking is split across onLink, canLink, onUnlink, onRelink, linkNext, linkPrev, unlink,
    * linkTo and unlinkFrom; none of these returns a value except canLink's boolean.
    */
   void onLink(Sprite other);
   void resolveCollision(Sprite other);
   boolean canLink(Sprite other);
   void onUnlink(Sprite other);
   void onRelink(Sprite other);
   int getUnitSize();
   Sprite getNextSibling();
   void linkNext(Sprite other);
   void linkPrev(Sprite other);
   void updateChildren();
   void deactivateChildren();
   void applyData(short[] data);
   void releaseSlot();
   void clearSlot();
   boolean canBeSeen();
   void syncActive();
   Sprite getNextLink();
   Sprite getPrevLink();
   void prepare();
   int getKind();
   boolean isBlocked();
   void onDie();
   void onIdle();
   /**
    * getFrameBuffer, getRect and getRectA through getRectC all return int arrays whose length the
    * signatures don't set.
    */
   int[] getFrameBuffer();
   int[] getRect();
   int[] getRectA();
   int[] getRectB();
   int[] getRectC();
   Sprite acquireHandler(int kind);
   Sprite getDrawer();
   /**
    * Parameter names order the coordinates x, z, y, matching attachAt(int, int, int) and
    * setPosition(int, int, int); a caller passing x, y, z compiles but swaps the last two.
    */
   void drawAt(int x, int z, int y, int[] bounds);
   /**
    * Overloads containsPoint(int, int, int); two arguments select this version.
    */
   boolean containsPoint(int x, int y);
   /**
    * Takes a from point, a to point and a left, top, width, height rectangle by parameter name,
    * plus a short array named out; Java passes the array reference, so writes to it reach the
    * caller.
    */
   int queryBounds(int fromX, int fromY, int toX, int toY, int left, int top, int width, int height, short[] out);
   void markRegion(int[] bounds, byte slot, byte value);
   int queryCells(int[] bounds);
   /**
    * Takes a short, so an int cell value needs a (short) cast; toWorldX((short) 5) compiles where
    * toWorldX(5) does not.
    */
   int toWorldX(short cell);
   int toWorldY(short cell);
   int getGridX();
   int getGridY();
   int getTargetId();
   Sprite getNextTarget();
   void unlink(Sprite other);
   int getActionKind();
   int getAttackKind();
   int getCooldown();
   int getWindup();
   void setWindup(int windup);
   void finishHold();
   void releaseHold();
   /**
    * Overloads attachAt(Sprite, int[]); three int arguments select this version.
    */
   void attachAt(int x, int z, int y);
   boolean isBusy();
   boolean isDying();
   /**
    * initSlot, initAnim, initFrames and setup are separate no-argument steps; the interface sets
    * no order between them.
    */
   void initSlot();
   void initAnim();
   void initFrames();
   void setup();
   void updateFrame();
   void showEffect(int effect);
   void setPosition(int x, int z, int y);
}
