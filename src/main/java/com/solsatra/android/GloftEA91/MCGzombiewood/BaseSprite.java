/*
 * Keeps a sprite's state in one short array that is handed whole to GameEngine.secondaryHost. Slot
 * 0 of that array is a mode code, and it decides whether the bounds queries read move data or
 * attack data. Positions are stored rounded to whole units of 1024 and shifted back by the
 * getters. Each frame runs update, then paint, then the subclass onTick, then pushState, which
 * sends the array to the host only while a move is pending. The same object is also a GridNode: it
 * keeps prev and next links either per grid slot or as a single pair, depending on the CellGrid it
 * was built with.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public abstract class BaseSprite extends GridNode implements Sprite {

  /**
   * Grid that supplies the cell count and slot map at construction, and the lastTick that
   * pushState passes to resolveTick.
   */
  CellGrid host;
  /**
   * Slot 0 is the mode: -1 none, 1 move, 2 attack, 3 from setIdleState, 5 from setTarget and
   * setFrameAndTag. Slots 1 and 2 hold the position, 6 and 7 the ids from setCell, and 9 the
   * mirror (bit 0) and flip (bit 1) bits.
   */
  protected short[] spriteData;
  private boolean updateEnabled = true;
  protected boolean visibleFlag = true;
  public boolean activeFlag = false;
  public boolean syncFlag = false;
  /**
   * Stored by startMove and setStateFlag, then passed with host.lastTick to resolveTick in
   * pushState.
   */
  short unitCode;
  private boolean mirrorFlag = false;
  /**
   * Created lazily by setBoundsRect and stays null until a real rectangle is set; syncState passes
   * it to the host as it is.
   */
  private short[] boundsData;

  public BaseSprite(CellGrid cellGrid) {
    this.host = cellGrid;
    int cellCount = cellGrid.computeCellCount();
    this.positions = cellGrid.getSlotMap();
    // With fewer than two cells or no slot map, links stays null and the single prev and next
    // fields are used instead.
    if (cellCount >= 2 && this.positions != null) {
      // Two entries per mapped index: prev at index*2 and next at index*2+1.
      this.links = new GridNode[cellCount << 1];
    }
    // Allocates spriteData; the accessors below index it without null checks, so this has to
    // happen before any of them run.
    this.allocState(1);
  }

  @Override
  public void activate() {
    this.setVisible(true);
  }

  @Override
  public void deactivate() {
    this.setVisible(false);
  }

  // positions are kept in 10-bit fixed point and rounded when stored
  public final void setPosition(int x, int y) {
    // For example x = 1536 gives (1536+512)>>10 = 2, while x = 1535 gives 1; getX2 then returns 2
    // << 10 = 2048.
    this.spriteData[1] = (short) (x + 512 >> 10);
    this.spriteData[2] = (short) (y + 512 >> 10);
  }

  @Override
  public void update() {
    this.paint();
  }

  @Override
  public final int getX2() {
    return this.spriteData[1] << 10;
  }

  protected void paint() {
    // Nothing happens unless activeFlag is set. onTick depends on isEnabled, but pushState depends
    // only on updateEnabled, so a hidden sprite can still push its state.
    if (this.activeFlag) {
      if (this.isEnabled()) {
        this.onTick();
      }
      if (this.updateEnabled) {
        this.pushState();
      }
    }
  }

  @Override
  public final void setUpdateEnabled(boolean enabled) {
    this.updateEnabled = enabled;
  }

  protected void onStop() {}

  protected abstract void onTick();

  public final void pushState() {
    // Only a sprite in move mode whose slot 13 is not 1 is pushed; startMove resets slot 13 to 0.
    if (!this.isIdle()) {
      // Slot 19 is written before the array is loaded, so the host receives the resolved tick in
      // the same call.
      this.spriteData[19] = (short) GameEngine.engine.resolveTick(this.unitCode, this.host.lastTick);
      GameEngine.secondaryHost.loadSpriteSlot(this.spriteData);
    }
  }

  public void syncState() {
    if (this.syncFlag) {
      GameEngine.secondaryHost.syncBounds(this.spriteData, this.boundsData);
    }
  }

  public final short[] getStateArray() {
    return this.spriteData;
  }

  @Override
  public final int getY() {
    return this.spriteData[2] << 10;
  }

  @Override
  public final void setMirrorX(boolean mirror) {
    this.setMirror(mirror);
  }

  @Override
  public final void setPos(int x, int y) {
    this.spriteData[1] = (short) (x + 512 >> 10);
    this.spriteData[2] = (short) (y + 512 >> 10);
    GameEngine.secondaryHost.updatePosition(this.spriteData);
  }

  public final void setTarget(int col, int row) {
    this.spriteData[3] = (short) col;
    this.spriteData[4] = (short) row;
    this.spriteData[0] = 5;
  }

  public final int getFrame() {
    return this.spriteData[5];
  }

  public final int getMoveTime() {
    return this.spriteData[12];
  }

  @Override
  public final void clipBounds(int z, int[] bounds) {
    // The mode picks the query: move reads slots 6, 7, 12 and 15, attack reads 6, 7 and 10. Any
    // other mode leaves bounds as the caller filled it.
    if (this.spriteData[0] == 1) {
      GameEngine.secondaryHost.getMovePoints(this.spriteData[6], this.spriteData[7], this.spriteData[12], this.spriteData[15], z, bounds);
    }
    else if (this.spriteData[0] == 2) {
      GameEngine.secondaryHost.getAttackPoints(this.spriteData[6], this.spriteData[7], this.spriteData[10], z, bounds);
    }

    // -19870226 marks an empty or terminated list
    if (bounds[0] != -19870226) {
      // Entries are x,y pairs, so only the even entries are negated when mirrored; {3, 4, -5, 6,
      // sentinel} becomes {-3, 4, 5, 6, sentinel}.
      for (int i = 0; i < bounds.length && bounds[i] != -19870226; i += 2) {
        if (this.mirrorFlag) {
          bounds[i] = -bounds[i];
        }
      }

    }
  }

  @Override
  public final int getAnimTime() {
    return this.spriteData[15];
  }

  @Override
  public final void setPrev(GridNode node, int slot) {
    // Without per-slot links the slot argument is ignored and the single prev field is used.
    if (this.links == null) {
      this.prev = node;
    }
    else {
      // positions maps the slot to a link index; for example positions[slot] = 3 stores the node
      // at links[6].
      int index = this.positions[slot];
      this.links[index << 1] = node;
    }
  }

  @Override
  public final int getAnimKind() {
    return this.spriteData[6];
  }

  public void startMove(int distance, boolean clearAnim, int unitType, boolean resetState) {
    int backward = -1;
    // Needs non-negative ids in slots 6 and 7 and a non-negative distance; otherwise the mode
    // becomes -1, which isIdle treats as idle.
    if (this.spriteData[6] >= 0 && this.spriteData[7] >= 0 && distance >= 0) {
      this.spriteData[12] = (short) distance;
      // Clearing slots 15 and 16 and setting slot 10 to -1 stops the previous animation and attack
      // times from carrying into the new move.
      if (resetState) {
        this.spriteData[16] = 0;
        this.spriteData[15] = 0;
        this.spriteData[10] = -1;
      }

      // Clearing slot 13 makes isIdle return false for the new move, so pushState runs again.
      this.spriteData[13] = 0;
      this.spriteData[14] = (short) (clearAnim ? backward : 1);
      this.spriteData[0] = 1;
      this.unitCode = (short) unitType;

    }
    else {
      this.spriteData[0] = -1;
    }
  }

  @Override
  public final void mapBounds(int speed, int[] region, int refX, int refY) {
    if (this.spriteData[0] == 1) {
      GameEngine.secondaryHost.getMoveRect(this.spriteData[6], this.spriteData[7], this.spriteData[12], this.spriteData[15], speed, region);
    }
    else if (this.spriteData[0] == 2) {
      GameEngine.secondaryHost.getAttackRect(this.spriteData[6], this.spriteData[7], this.spriteData[10], speed, region);
    }

    if (region[0] != -19870226) {
      // Only a rectangle with positive width and height is transformed; a degenerate one has all
      // four entries overwritten with the sentinel.
      if (region[2] > region[0] && region[3] > region[1]) {
        // Mirroring negates and swaps the x edges so left stays below right: left 2, right 5
        // becomes left -5, right -2. Bit 1 does the same for y.
        if ((this.spriteData[9] & 1) != 0) {
          int temp = region[0];
          region[0] = -region[2];
          region[2] = -temp;
        }

        if ((this.spriteData[9] & 2) != 0) {
          int temp = region[1];
          region[1] = -region[3];
          region[3] = -temp;
        }

        // The offset is added after mirroring, so the flip happens around refX, refY.
        region[0] += refX;
        region[1] += refY;
        region[2] += refX;
        region[3] += refY;
      }
      else {
        region[3] = -19870226;
        region[2] = -19870226;
        region[1] = -19870226;
        region[0] = -19870226;
      }
    }
  }

  @Override
  public final void setSpeed(int speed) {
    this.spriteData[8] = (short) speed;
  }

  public final int getAttackTime() {
    return this.spriteData[10];
  }

  @Override
  public final void setNext(GridNode node, int slot) {
    if (this.links == null) {
      this.next = node;
    }
    else {
      int index = this.positions[slot];
      this.links[(index << 1) + 1] = node;
    }
  }

  public final int getTerrainType() {
    return GameEngine.secondaryHost.getTerrainType(this.spriteData[6], this.spriteData[7], this.spriteData[12]);
  }

  protected final void allocState(int size) {
    // The host decides the buffer length for the given size. The array is replaced only when that
    // length differs, so a same-size call keeps the existing state.
    int bufferSize = GameEngine.secondaryHost.getAttackFrame(size);
    if (this.spriteData == null || this.spriteData.length != bufferSize) {
      this.spriteData = new short[bufferSize];
      // A fresh buffer starts in mode -1 with slots 3 and 4 at the engine limits, and any existing
      // bounds are reset.
      this.spriteData[0] = -1;
      this.spriteData[3] = (short) GameEngine.limitX;
      this.spriteData[4] = (short) GameEngine.limitY;
      this.setBoundsRect(-19870226, -19870226, -19870226, -19870226);
    }
  }

  @Override
  public final void setAttackTarget(int distance) {
    if (this.spriteData[6] >= 0 && this.spriteData[7] >= 0 && distance >= 0) {
      this.spriteData[10] = (short) distance;
      this.spriteData[0] = 2;

    }
    else {
      this.spriteData[0] = -1;
    }
  }

  public final int getWidth() {
    return this.spriteData[4] << 10;
  }

  public final int getHeight() {
    return this.spriteData[3] << 10;
  }

  @Override
  public final void setStateFlag(int unitType) {
    this.unitCode = (short) unitType;
  }

  @Override
  public final void setBoundsRect(int x, int y, int width, int height) {
    // A sentinel x means clear: an existing bounds array is filled with -150, and a missing one is
    // not created.
    if (x == -19870226) {
      if (this.boundsData != null) {
        this.boundsData[0] = -150;
        this.boundsData[1] = -150;
        this.boundsData[2] = -150;
        this.boundsData[3] = -150;
      }
    }
    else {
      if (this.boundsData == null) {
        this.boundsData = new short[4];
      }
      this.boundsData[0] = (short) (x + 512 >> 10);
      this.boundsData[1] = (short) (y + 512 >> 10);
      this.boundsData[2] = (short) (width + 512 >> 10);
      this.boundsData[3] = (short) (height + 512 >> 10);
    }
  }

  public final void setIdleState() {
    // If allocState(3) yields a different length, the new array replaces the old one and its
    // position and ids are lost before mode 3 is written.
    this.allocState(3);
    this.spriteData[0] = 3;
    this.spriteData[6] = 0;
  }

  @Override
  public final void setLeft(int x) {
    // x is rounded to whole units and clamped to 0..limitX; setTop below clamps only at 0.
    this.spriteData[3] = (short) GameEngine.engine.clamp(x + 512 >> 10, 0, GameEngine.limitX);
  }

  @Override
  public final void setTop(int y) {
    int value = y + 512 >> 10;
    this.spriteData[4] = (short) (value <= 0 ? 0 : value);
  }

  public final void setFrameAndTag(int combined) {
    this.spriteData[0] = 5;
    // The high 16 bits go to slot 5 and the low 16 bits, truncated to short, go to slot 6:
    // 0x00030007 gives frame 3 and a slot-6 value of 7.
    this.spriteData[5] = (short) (combined >> 16);
    this.spriteData[6] = (short) combined;
  }

  @Override
  public final int getStateCode() {
    // Arrays of length 7 or less have no slot 7, so -1 is returned instead of throwing.
    return 7 >= this.spriteData.length ? -1 : (int) this.spriteData[7];
  }

  @Override
  public final void setFrameIndex(int frame) {
    this.setFrame(frame);
  }

  public final void mapBoundsFlip(int[] region, int refX, int refY) {
    // Same mirror-and-offset transform as mapBounds, but the host is asked for the box queries,
    // which take no speed.
    if (this.spriteData[0] == 1) {
      GameEngine.secondaryHost.getMoveBox(this.spriteData[6], this.spriteData[7], this.spriteData[12], this.spriteData[15], region);
    }
    else if (this.spriteData[0] == 2) {
      GameEngine.secondaryHost.getAttackBox(this.spriteData[6], this.spriteData[7], this.spriteData[10], region);
    }

    if (region[0] != -19870226) {
      if (region[2] > region[0] && region[3] > region[1]) {
        if ((this.spriteData[9] & 1) != 0) {
          int temp = region[0];
          region[0] = -region[2];
          region[2] = -temp;
        }

        if ((this.spriteData[9] & 2) != 0) {
          int temp = region[1];
          region[1] = -region[3];
          region[3] = -temp;
        }

        region[0] += refX;
        region[1] += refY;
        region[2] += refX;
        region[3] += refY;
      }
      else {
        region[3] = -19870226;
        region[2] = -19870226;
        region[1] = -19870226;
        region[0] = -19870226;
      }
    }
  }

  @Override
  public void release() {
    this.links = null;
    this.next = null;
    this.prev = null;
    this.positions = null;
    // After this, isIdle still returns true because it checks for null, but the other accessors
    // index spriteData directly.
    this.spriteData = null;
  }

  public boolean isEnabled() {
    return this.visibleFlag;
  }

  public final void setFrame(int frame) {
    this.spriteData[5] = (short) frame;
  }

  public final void startMoveDefault(int distance, boolean clearAnim, int unitType) {
    this.startMove(distance, clearAnim, unitType, true);
  }

  @Override
  public final int getUnitCode() {
    return this.unitCode;
  }

  public final void setAnimTime(int time) {
    this.spriteData[15] = (short) time;
  }

  @Override
  public void destroy() {
    this.syncState();
  }

  @Override
  public final boolean isIdle() {
    return this.spriteData == null || this.spriteData[0] != 1 || this.spriteData[13] == 1;
  }

  @Override
  public final boolean isAlive() {
    return this.activeFlag;
  }

  @Override
  public void reset() {}

  @Override
  public void moveTo(int distance, boolean clearAnim, int unitType) {
    this.startMoveDefault(distance, clearAnim, unitType);
  }

  @Override
  public int getDataId() {
    return 0;
  }

  @Override
  public final void setCell(int themeId, int mapId) {
    // Ids are stored only when both are non-negative, but slots 10, 8, 5 and 0 are reset
    // regardless, so every call leaves the sprite in mode -1.
    if (themeId >= 0 && mapId >= 0) {
      this.spriteData[6] = (short) themeId;
      this.spriteData[7] = (short) mapId;
      GameEngine.primaryHost.markSpriteLoaded(themeId, mapId);
    }
    this.spriteData[10] = -1;
    this.spriteData[8] = -1;
    this.spriteData[5] = -1;
    this.spriteData[0] = -1;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visibleFlag = visible;
    // onStop runs on every call, including those made through activate and deactivate.
    this.onStop();
  }

  @Override
  public final void setSyncEnabled(boolean enabled) {
    this.setSync(enabled);
  }

  public final void disableUpdate(boolean disable) {
    this.updateEnabled = !disable;
  }

  @Override
  public final void setLinked(boolean linked) {
    this.activeFlag = linked;
  }

  @Override
  public void setSync(boolean enabled) {
    this.syncFlag = enabled;
  }

  public final void setFlip(boolean flip) {
    // mirrorFlag is reloaded from bit 0 of slot 9, and only bit 1 is replaced by flip.
    this.mirrorFlag = (this.spriteData[9] & 1) != 0;
    this.spriteData[9] &= -3;
    short[] stateData = this.spriteData;
    stateData[9] = (short) (stateData[9] | (flip ? 2 : 0));
  }

  @Override
  public final void setActiveFlag(boolean active) {
    this.activeFlag = active;
  }

  @Override
  public final void setMirror(boolean mirror) {
    this.mirrorFlag = mirror;
    // -2 clears only bit 0, so the flip bit written by setFlip is kept.
    this.spriteData[9] &= -2;
    short[] stateData = this.spriteData;
    stateData[9] = (short) (stateData[9] | (mirror ? 1 : 0));
  }

  @Override
  public final GridNode getNext(int slot) {
    if (this.links == null) {
      return this.next;

    }
    int index = this.positions[slot];
    return this.links[(index << 1) + 1];
  }

  @Override
  public final GridNode getPrev(int slot) {
    if (this.links == null) {
      return this.prev;

    }
    // Uses the same slot-to-index mapping as setPrev and reads the even entry.
    int index = this.positions[slot];
    return this.links[index << 1];
  }
}
