/*
 * Adds a team, a screen marker, child links and same-team collision handling to its base, and most
 * members here are empty hooks or fixed defaults meant for subclasses to override. Marker handling
 * runs in a fixed order: claimSlot takes a round-robin marker id and registers with
 * Graphics.renderer. paint then draws or clears the marker each frame, and releaseSlot and
 * clearSlot unregister and clear it. A record loaded by applyData sets kind and world position and
 * is kept for applyState and refreshState to reapply. Children hang off grid slot 8, and
 * updateChildren and deactivateChildren walk them behind a one-shot latch.
 */
package com.solsatra.android.GloftEA91.MCGzombiewood;

public class SpriteActor extends BaseObject implements Sprite {

  /**
   * A quarter of this value (boundsMargin >> 2) pads each side of the target rectangle in
   * drawSelectionRing and drawAttackRange; a value of 40 pads by 10.
   */
  public static int boundsMargin;
  public static int stepSize;
  public static int stepCount;
  public static int[] sequenceTable = { 0, 1, 2, 3, 4, 3, 2, 1, 0, 8, 7, 6, 5, 6, 7, 8 };
  public static int[] mirrorTable = { 0, 1, 2, 1, 0, 4, 3, 4 };
  public static int[] cycleTable = { 0, 1, 0, 2 };
  /**
   * Static, so one counter is shared by every SpriteActor; after eight claims the ids wrap and
   * repeat.
   */
  public static byte slotCounter = 0;
  
  byte facingDirection = -1;
  public byte slotId;
  short tagValue;
  byte team = 0;
  /**
   * -1 means no marker is claimed; otherwise paint uses it as the marker style for own-team and
   * team-3 sprites.
   */
  private byte activeSlot = -1;
  /**
   * Latch that lets updateChildren fire onFinish only once until deactivateChildren clears it.
   */
  private boolean childrenActivated = false;
  /**
   * Record last given to applyData: entry 0 is the kind, 1 is returned by getDataId, and 2 and 3
   * give the world position.
   */
  public short[] stateData;
  protected int[] frameBuffer;
  protected int[] boundsBuffer;

  public SpriteActor(CellGrid cellGrid) {
    super(cellGrid);
  }

  /**
   * Subtracts grid coordinates and lets the engine approximate the length, so the result is in
   * grid units.
   */
  public static int distance(Sprite first, Sprite second) {
    int xDiff = first.getGridX() - second.getGridX();
    int yDiff = first.getGridY() - second.getGridY();
    return GameEngine.engine.approxDistance(xDiff, yDiff);
  }

  @Override
  public Sprite getTargetSprite() {
    return null;
  }

  @Override
  public Sprite getTarget() {
    return null;
  }

  @Override
  public void resetState() {
  }

  @Override
  public void onFinish() {
  }

  @Override
  public final int getCellValue(int x, int y) {
    // Delegates to the host, which has to implement Sprite or the cast throws ClassCastException.
    return ((Sprite) this.host).getCellValue(x, y);
  }

  @Override
  public void getBoundsTo(int[] bounds) {
    // Fills a zero-size rectangle at the current position, with both corners equal to posX, posY.
    int px = this.posX;
    int py = this.posY;
    bounds[0] = px;
    bounds[1] = py;
    bounds[2] = px;
    bounds[3] = py;
  }

  public void onStateChanged() {
  }

  @Override
  public final int getDataId() {
    // Returns -1 until applyData has stored a record.
    return stateData == null ? -1 : (int) stateData[1];
  }

  @Override
  public final int getTag() {
    return tagValue;
  }

  @Override
  public void onMove(int x, int y) {
  }

  protected void onFrameEnd() {
  }

  protected boolean canAct() {
    return false;
  }

  @Override
  public void setPriority(int priority) {
  }

  @Override
  public boolean canAccept(int kind) {
    return false;
  }

  @Override
  public final void setAnimIndex(int index) {
    // Each team gets its own band of ten indexes: team 2 with index 4 selects animation 24.
    super.setAnimIndex(team * 10 + index);
  }

  protected void onAnimChanged(int index) {
  }

  @Override
  public final void claimSlot(int slotId) {
    // The renderer registration happens only while the player has a selection.
    if (Game.player.getSelection() != null) {
      Graphics.renderer.register(this);
    }

    // Clearing first releases any marker id held from an earlier claim before the new id is taken.
    this.clearSlot();
    this.activeSlot = (byte) slotId;
    this.slotId = SpriteActor.slotCounter;
    // marker slots are handed out round-robin over 8 entries
    if (++SpriteActor.slotCounter >= 8) {
      SpriteActor.slotCounter = 0;
    }
    this.onSlotClaimed();
  }

  @Override
  public void onRegion(int x, int y, int width, int height) {
  }

  @Override
  public void onStep(int targetX) {
  }

  @Override
  public final void setTag(int tag) {
    this.tagValue = (short) tag;
  }

  @Override
  public void onEvent(int event) {
  }

  public void onSpeed(int speed) {
  }

  @Override
  public final void setTeam(int team) {
    this.team = (byte) team;
  }

  @Override
  public void release() {
    super.release();
  }

  @Override
  public void stop() {
    // Stopping also unregisters and clears the marker, so applyState starts without a marker.
    super.stop();
    this.releaseSlot();
  }

  @Override
  public int getMoveType() {
    return 0;
  }

  @Override
  public int getHeightClass() {
    return 0;
  }

  @Override
  public int getWidthClass() {
    return 0;
  }

  @Override
  public int getPriority() {
    return 0;
  }

  protected void onLoad() {
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public void onDamage(int damage) {
  }

  public boolean shouldRefresh() {
    return true;
  }

  @Override
  public final boolean isPlayerType() {
    // Kind 42 also switches updateChildren to the per-child branch.
    return this.kind == 42;
  }

  @Override
  public void destroy() {
    super.destroy();
  }

  @Override
  public int getCategory() {
    return -1;
  }

  @Override
  public void onSlotClaimed() {
    super.onSlotClaimed();
  }

  @Override
  public boolean isFlying() {
    return false;
  }

  @Override
  public boolean isSolid() {
    return false;
  }

  @Override
  public final boolean isEnemyType() {
    return this.kind == 58;
  }

  @Override
  public void onPrepare() {
  }

  @Override
  public int getDamage() {
    return 0;
  }

  public boolean canAttack() {
    return false;
  }

  @Override
  public boolean isDead() {
    return false;
  }

  @Override
  public final void checkExpire() {
    // State code 12 stops the actor; getStateCode gives -1 when the state array is too short,
    // which does not match.
    if (this.getStateCode() == 12) {
      this.stop();
    }

  }

  @Override
  public void reset() {
    super.reset();
    this.releaseSlot();
    this.activeSlot = -1;
  }

  @Override
  protected void onTick() {
  }

  @Override
  public boolean isDisabled() {
    return false;
  }

  @Override
  public void syncState() {
    super.syncState();
  }

  @Override
  public void onMerge() {
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  public int getSlotIndex() {
    return -1;
  }

  protected void onPrepareFrame() {
  }

  @Override
  public void onPoint(int x, int y) {
  }

  @Override
  public void onLink(final Sprite other) {
  }

  /**
   * Does nothing unless a target sprite exists and returns a rectangle from getRectB.
   */
  public final void drawSelectionRing() {
    Sprite target = this.getTargetSprite();
    if (target != null) {
      final Sprite self = (Sprite) this.host;
      this.onPrepareFrame();
      int[] ring = target.getRectB();
      if (ring != null) {
        int[] bounds = GameEngine.engine.getFlagRow(0);
        // The padded rectangle is written into row 0 from getFlagRow, so a target rectangle of
        // 10..30 with a margin of 40 becomes 0..40.
        bounds[0] = ring[0] - (SpriteActor.boundsMargin >> 2);
        bounds[1] = ring[1] - (SpriteActor.boundsMargin >> 2);
        bounds[2] = ring[2] + (SpriteActor.boundsMargin >> 2);
        bounds[3] = ring[3] + (SpriteActor.boundsMargin >> 2);
        // Marks the same padded region on the host twice, first with the team-based value (team +
        // 15) and then with fixed values.
        self.markRegion(bounds, (byte) 0, (byte) (this.team + 15));
        self.markRegion(bounds, (byte) 19, (byte) 18);
      }
    }
  }

  protected final void drawPending(int activeTeam, int renderTeam) {
    // Needs a claimed marker id; without one nothing is drawn.
    if (this.slotId >= 0) {
      this.computeScreenPosition();
      int x = this.getX2();
      int y = this.getY();
      Graphics.Markers renderer = Graphics.renderer;
      int frame = this.getFrame();
      // A matching team uses style 0, while other teams use renderTeam + 6, the same offset paint
      // uses for foreign teams.
      if (activeTeam == renderTeam) {
        renderer.drawMarker(x, y, 0, this.slotId, frame);
      }
      else {
        renderer.drawMarker(x, y, renderTeam + 6, this.slotId, frame);
      }
    }
  }

  public final void drawAttackRange() {
    // Mirrors drawSelectionRing but only when canAttack is true, and it marks the region four
    // times with team-based values.
    if (this.canAttack()) {
      final Sprite target = this.getTargetSprite();
      if (target != null) {
        this.onPrepareFrame();
        final Sprite self = (Sprite) this.host;
        int[] bounds = target.getRectB();
        if (bounds != null) {
          int[] warning = GameEngine.engine.getFlagRow(0);
          warning[0] = bounds[0] - (SpriteActor.boundsMargin >> 2);
          warning[1] = bounds[1] - (SpriteActor.boundsMargin >> 2);
          warning[2] = bounds[2] + (SpriteActor.boundsMargin >> 2);
          warning[3] = bounds[3] + (SpriteActor.boundsMargin >> 2);
          byte team = this.team;
          self.markRegion(warning, (byte) (team + 15), (byte) 0);
          self.markRegion(warning, (byte) (team + 15), (byte) (team + 23));
          self.markRegion(warning, (byte) (team + 15), (byte) 26);
          self.markRegion(warning, (byte) 18, (byte) 19);
        }
      }
    }
  }

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public final void resolveCollision(Sprite other) {
    // Acts only when this actor is active and visible and the other is alive. With the defaults
    // here (null targets and links) nothing fires until a subclass supplies them.
    if (this.activeFlag) {
      if (((GridNode) other).isAlive()) {
        if (this.visibleFlag) {
          Sprite target = (Sprite) other;
          Sprite localTarget = this.getTargetSprite();
          Sprite otherTarget = target.getTargetSprite();
          if (localTarget != null && otherTarget != null && this.sameTeam(target)) {
            // When both targets have move type 1, their getRect frames are compared precisely;
            // otherwise their getRectB boxes go through the plain intersects test.
            if (localTarget.getMoveType() == 1 && otherTarget.getMoveType() == 1) {
              int[] localFrame = localTarget.getRect();
              int[] otherFrame = otherTarget.getRect();
              if (GameEngine.engine.intersectsPrecise(localFrame, otherFrame)) {
                // Relinking is applied in both directions so each target learns of the other.
                localTarget.onRelink(otherTarget);
                otherTarget.onRelink(localTarget);
              }
            }
            else {
              int[] localBox = localTarget.getRectB();
              int[] otherBox = otherTarget.getRectB();
              if (GameEngine.engine.intersects(localBox, otherBox)) {
                localTarget.onRelink(otherTarget);
                otherTarget.onRelink(localTarget);
              }
            }
          }

          Sprite localNext = this.getNextLink();
          Sprite otherPrev = target.getPrevLink();
          // This actor's next link joins the other's previous link only when both are on the same
          // team, canLink agrees, and rectangle A of one overlaps rectangle C of the other. The
          // second block below repeats the test with the roles swapped.
          if (localNext != null && otherPrev != null && this.sameTeam(target) && localNext.canLink(otherPrev) && GameEngine.engine.intersects(localNext.getRectA(), otherPrev.getRectC())) {
            localNext.onLink(otherPrev);
            otherPrev.onMerge();
          }

          Sprite otherNext = target.getNextLink();
          Sprite localPrev = this.getPrevLink();
          if (otherNext != null && localPrev != null && this.sameTeam(target) && otherNext.canLink(localPrev) && GameEngine.engine.intersects(otherNext.getRectA(), localPrev.getRectC())) {
            otherNext.onLink(localPrev);
            localPrev.onMerge();
          }

        }
      }
    }
  }

  @Override
  public boolean canLink(Sprite other) {
    return false;
  }

  @Override
  public void onUnlink(final Sprite other) {
  }

  @Override
  public void onRelink(final Sprite other) {
  }

  // team 3 counts as allied with every team
  public final boolean sameTeam(Sprite other) {
    // Teams 1 and 2 are not allied, but team 1 with team 3 is, because either side being 3 is
    // enough.
    return this.team == other.getTeam() || this.team == 3 || other.getTeam() == 3;
  }

  @Override
  public final int getTeam() {
    return team;
  }

  @Override
  public int getUnitSize() {
    return 1;
  }

  @Override
  public final Sprite getFirstChild() {
    // Children are threaded through grid slot 8: the slot-8 prev link is the first child, and each
    // child's slot-8 next link is its next sibling.
    return (Sprite) this.getPrev(8);
  }

  @Override
  public final Sprite getNextSibling() {
    return (Sprite) this.getNext(8);
  }

  @Override
  public final void linkNext(Sprite other) {
    // Writes the slot-8 prev link that getFirstChild reads; linkPrev below writes the next link
    // that getNextSibling reads.
    this.setPrev((GridNode) other, 8);
  }

  @Override
  public final void linkPrev(Sprite other) {
    this.setNext((GridNode) other, 8);
  }

  @Override
  public final void updateChildren() {
    // For kind 42, an engaged actor fires onFinish on every child once, and a disengaged one
    // resets them through deactivateChildren.
    if (this.isPlayerType()) {
      if (this.isEngaged()) {
        if (!this.childrenActivated) {
          for (Sprite child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
            child.onFinish();
          }
          this.childrenActivated = true;
        }

      }
      else {
        this.deactivateChildren();
      }
    }
    else if (!this.childrenActivated && this.canBeSeen() && this.activeFlag) {
      this.onFinish();
      this.childrenActivated = true;
    }
  }

  @Override
  public final void deactivateChildren() {
    // Children that report busy keep their state, and the latch is cleared even if some were
    // skipped.
    if (this.childrenActivated) {
      for (Sprite child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
        Sprite sibling = (Sprite) child;
        if (!sibling.isBusy()) {
          sibling.resetState();
        }
      }
      this.childrenActivated = false;
    }
  }

  @Override
  public void applyState() {
    if (stateData != null) {
      // Stopping first releases the marker before the stored record is reapplied.
      this.stop();
      this.applyData(stateData);
    }
  }

  @Override
  public void refreshState() {
    // Unlike applyState this does not stop the actor; it resets state and reapplies the record
    // only when shouldRefresh agrees, which it always does here.
    if (this.shouldRefresh()) {
      this.resetState();
      if (this.stateData != null) {
        this.applyData(stateData);
      }
    }
  }

  @Override
  public final void applyData(short[] data) {
    this.kind = data[0];
    // Record entries are in whole units and are shifted into fixed point, so data[2] = 5 places
    // the actor at x 5120; the middle coordinate is always 0.
    this.setWorldPos(data[2] << 10, 0, data[3] << 10);
    // The array itself is kept, not a copy, so later changes to it show through getDataId and the
    // next applyState.
    this.stateData = data;
    this.onStateChanged();
  }

  @Override
  public final void releaseSlot() {
    // Only a claimed marker is unregistered; clearSlot then resets both the id and the style.
    if (this.activeSlot >= 0) {
      Graphics.renderer.unregister(this);
      this.clearSlot();
      this.activeSlot = -1;
    }
  }

  @Override
  public final void clearSlot() {
    // The renderer is told to clear only when an id is held, and the id is set to -1 either way.
    if (this.slotId >= 0) {
      Graphics.renderer.clearMarker(this.slotId);
    }
    this.slotId = -1;
    this.activeSlot = -1;
  }

  @Override
  public void onReset() {
  }

  @Override
  protected void paint() {
    super.paint();
    // The marker is handled only after the base paint and only while a style slot is claimed.
    if (this.activeSlot >= 0) {
      this.computeScreenPosition();
      int x = this.getX2();
      int y = this.getY();
      Player2 player = Game.player;
      Sprite target = player.getSelection();
      boolean selectable = target != null ? target.isLocked() : false;
      // With a locked selection, kind 58 shows only when the player is not toggled and other kinds
      // only when toggled; a kind 58 actor with toggling on is therefore hidden. Without a locked
      // selection every marker shows.
      boolean visible = !selectable || ((this.kind == 58) ? !player.isToggled() : player.isToggled());
      if (visible) {
        int frame = this.getFrame();
        // Own team and team 3 draw with the claimed style, and other teams with team + 6.
        if (this.team == player.team || this.team == 3) {
          Graphics.renderer.drawMarker(x, y, this.activeSlot, this.slotId, frame);
        }
        else {
          Graphics.renderer.drawMarker(x, y, this.team + 6, this.slotId, frame);
        }
      }
      else {
        // A hidden marker is cleared but stays registered and claimed, so it can reappear on a
        // later frame.
        Graphics.renderer.clearMarker(this.slotId);
      }
    }
  }

  @Override
  protected Renderer[] getParts() {
    return super.getParts();
  }

  @Override
  public void update() {
    super.update();
  }

  @Override
  public boolean canBeSeen() {
    return true;
  }

  @Override
  public void syncActive() {
    // Sync follows activeFlag, so syncState reaches the host only for active actors.
    this.setSync(this.activeFlag);
  }

  @Override
  public Sprite getNextLink() {
    return null;
  }

  @Override
  public Sprite getPrevLink() {
    return null;
  }

  @Override
  public void prepare() {
    this.onPrepareFrame();
  }

  @Override
  public int getKind() {
    return -1;
  }

  @Override
  public boolean isBlocked() {
    return false;
  }

  public void onHit() {
  }

  @Override
  public void onDie() {
  }

  @Override
  public void onIdle() {
  }

  @Override
  public int[] getFrameBuffer() {
    return frameBuffer;
  }

  /**
   * getRect and its lettered variants return null here; drawSelectionRing and drawAttackRange skip
   * drawing when getRectB returns null.
   */
  @Override
  public int[] getRect() {
    return null;
  }

  @Override
  public int[] getRectA() {
    return null;
  }

  @Override
  public int[] getRectB() {
    return null;
  }

  @Override
  public int[] getRectC() {
    return null;
  }

  protected void onStepTo(int step) {
  }
}
