/*
 * A scene node that draws an animated sprite or a text caption through its Motion player, with
 * optional fading, clipping, a bounds rectangle, movement and up to eight ordered children. Each
 * tick, update() advances the fade, movement, hold timer and animation, then picks what follows a
 * finished animation: restore a saved state, select a queued state, release the effect, freeze on
 * the last frame or count idle ticks. paint() turns the node position into screen coordinates, and
 * paintAt() clips, draws, refreshes the bounds, restores the clip and paints children in list
 * order. The static tables filled by loadTables give per-part offsets and sprite/variant pairs,
 * which refreshSprite reads.
 */
package com.solsatra.android.GloftEA91.MCGdungeonhunter;

import java.lang.reflect.Array;

import javax.microedition.controls.Graphics;

public final class SceneNode {

  public SceneNode()
  {
    // -1 means no sprite-part data; hasAnimation and refreshSprite test for it.
    this.dataIndex = -1;
    this.firstChild = -1;
    this.parent = null;
    // updateMovement divides by moveSpeed, so it must stay non-zero while the node moves.
    this.moveSpeed = 15;
    this.currentTile = null;
    this.queuedTarget = -1;
    this.direction = -1;
    this.slotIndex = -1;
    this.slotMode = -1;
    this.restoring = false;

    resetState();
    clearLinks();

    this.parent = null;
    this.motion = new Motion();
  }

  public final Font getFont() {
    return this.motion.font;
  }

  /**
   * rect needs at least four entries: left, top, right, bottom.
   */
  public final void setRect(short[] rect, int tileX, int tileY, int rectFlags) {
    setRectFull(rect[0], rect[1], rect[2], rect[3], tileX, tileY, rectFlags);
  }

  // bounds: left, top, right, bottom, tile x, tile y, flags
  public final void setRectFull(int left, int top, int right, int bottom, int tileX, int tileY, int rectFlags) {
    // Allocated on first use and reused after that, so hasRect is false until a rect has been set.
    if (this.bounds == null)
      this.bounds = new short[7];
    this.bounds[0] = (short)left;
    this.bounds[1] = (short)top;
    this.bounds[2] = (short)right;
    this.bounds[3] = (short)bottom;

    setClipOrigin(tileX, tileY);

    // The whole flags entry is replaced, which also clears the visibility bit that paintRect keeps
    // in bit 1.
    this.bounds[6] = 0;
    this.bounds[6] |= rectFlags;
  }

  public final void resetState() {
    this.flags = 0;
    this.targetIndex = -1;
    this.idleTicks = 0;
    this.offsetX = -1;
    this.stateIndex = -1;
    this.alpha = 255;
    this.fadeElapsed = 0;
    this.fadeDuration = 0;
    this.fadeEnd = 0;
    this.fadeStart = 0;
  }

  /**
   * Marks the rect absent without freeing it; hasRect treats any left edge of -1 as absent.
   */
  public final void invalidateRect() {
    if (this.bounds != null)
      this.bounds[0] = -1;
  }

  public final boolean hasRect()
  {
    return (this.bounds != null) && (this.bounds[0] != -1);
  }

  private boolean hasAnimation() {
    return this.dataIndex != -1;
  }

  final boolean isFading() {
    return this.fadeDuration != 0;
  }

  /**
   * True only with a font set, the current frame last, and no saved state waiting to be restored.
   */
  final boolean isAtLastFrame() {
    return (this.motion.font != null) && (this.motion.currentFrame == this.motion.getFrameCount() - 1) && (!hasSavedState());
  }

  final boolean hasSavedState()
  {
    return this.savedState != null;
  }

  final boolean hasAlpha() {
    return this.alpha != 255;
  }

  final boolean isFadeDone() {
    return (this.fadeElapsed >= this.fadeDuration) && (isFading());
  }

  final boolean isReadyToAdvance() {
    return (isMoveFinished()) && (!hasSavedState());
  }

  final void update() {
    // The post-increment compares the old count. With fadeStart 0, fadeEnd 200 and duration 4,
    // alpha becomes 50, 100, 150, 200 over four calls, and the fifth call zeroes the fade fields.
    if (this.fadeElapsed++ < this.fadeDuration)
      setAlpha(this.fadeStart + (this.fadeEnd - this.fadeStart) * this.fadeElapsed / this.fadeDuration);
    else if (this.fadeDuration != 0) {
      this.fadeElapsed = 0;
      this.fadeDuration = 0;
      this.fadeEnd = 0;
      this.fadeStart = 0;
    }

    updateMovement();

    // Hold mode, set by startHold: holdTime counts down by the frame delta and stops at 0. At zero
    // the effect is released and the animation is not advanced this tick.
    if ((this.flags & 0x4000) != 0)
    {
      if (this.holdTime > 0) {
        this.holdTime -= GameLoop.frameDelta;
        if (this.holdTime < 0)
          this.holdTime = 0;
      }

      if (this.holdTime == 0) {
        clearTimers();
        return;
      }
    }

    // Freezes the animation only; the fade and movement above have already run.
    if ((this.flags & 0x20000) != 0) {
      return;
    }

    this.motion.update(GameLoop.frameDelta);
    // Follow-ups run in priority order: restore the saved state, select the state queued by
    // setStateTarget, release the effect (0x1000), pin the last frame (0x2000), or else count idle
    // ticks.
    if (isMoveFinished()) {
      if (hasSavedState()) {
        restoreState();
      } else if (this.targetIndex >= 0) {
        selectState(this.targetIndex, false);
      } else if ((this.flags & 0x1000) != 0) {
        clearTimers();
      } else if ((this.flags & 0x2000) != 0) {
        this.motion.setFrame(this.motion.getFrameCount() - 1);
      }
      else this.idleTicks += 1;
    }
  }

  final void refreshSprite()
  {
    if (!hasAnimation()) {
      return;
    }

    // Column 0 of the data row picks an offset set; each frameOffsets row holds 14 ints, a dx and
    // dy pair for each of the seven parts.
    int offsetSet = Game.getOffsetSet(getSpriteData(this.dataIndex, 0, 0));
    int[] offsets = frameOffsets[offsetSet];

    Font[] parts = new Font[7];
    byte[] variants = new byte[7];
    short[] shifts = new short[7];

    // k steps by two per part, so part 6 reads offsets[12] and offsets[13].
    int part = 0; for (int k = 0; part < 7; part++) {
      int sprite = getSpriteData(this.dataIndex, part + 1, 0);

      int dx = offsets[k];
      int dy = offsets[(k + 1)];
      // A negative sprite id leaves the part empty, with zero variant and shift.
      if (sprite >= 0) {
        int variant = getSpriteData(this.dataIndex, part + 1, 1);
        parts[part] = Game.getSprite(1, sprite);
        variants[part] = (byte)variant;
        shifts[part] = (short)-dx;
      }
      else {
        parts[part] = null;
        variants[part] = 0;
        shifts[part] = 0;
      }

      // The offset is set even for empty parts. Because paintAt calls this method, the parts are
      // rebuilt on every draw.
      this.motion.font.setPartOffset(part, dx, dy);

      k += 2;
    }

    this.motion.font.setParts(parts, variants, shifts);
  }

  final void clearFlags(int mask) {
    this.flags &= ~mask;
  }

  final void addFlags(int mask)
  {
    this.flags |= mask;
  }

  final void setAlpha(int value)
  {
    // Clamped to 0..255: 255 counts as opaque in hasAlpha, and 0 makes paintAt skip drawing.
    this.alpha = Game.clamp(value, 0, 255);
  }

  final void setPosition(int x, int y)
  {
    this.posX = x;
    this.posY = y;
  }

  final void setAnchor(Entity entity)
  {
    this.anchor = entity;
    // An anchor whose posX is 0 is treated as unplaced, and its screen position is computed from
    // its tile.
    if ((this.anchor != null) && (this.anchor.posX == 0)) {
      this.anchor.posX = Game.tileToScreenX(entity.tileX, entity.tileY);
      this.anchor.posY = Game.tileToScreenY(entity.tileX, entity.tileY);
    }
  }

  final void setFont(Font font)
  {
    this.motion.setFont(font);
    // Clearing stateIndex makes the next selectState count as a change, and paintAt draws nothing
    // until a state is selected.
    this.stateIndex = -1;
  }

  /**
   * Returns false and keeps targetIndex when the state is already current. loop passes -1 (repeat)
   * or 1 (play once) to setAnim. While a saved state is pending outside transitionTo, the
   * animation plays but stateIndex is left for restoreState to set.
   */
  final boolean selectState(int state, boolean loop) {
    boolean changed = true;
    if (state != this.stateIndex)
    {
      if ((hasSavedState()) && (!this.restoring)) {
        if (this.motion.font == null) {
          this.motion.clear();
          this.stateIndex = -1;
          this.savedState = null;
        }
        else
        {
          this.motion.setAnim(state, loop ? -1 : 1);
        }
      }
      else
      {
        if (this.motion.font == null) {
          this.motion.clear();
          this.stateIndex = -1;
        }
        else {
          this.motion.setAnim(state, loop ? -1 : 1);
          this.stateIndex = state;
        }

        this.idleTicks = 0;
      }
      // Any change clears the queued target, so setStateTarget sets its target after calling this.
      this.targetIndex = -1;
    }
    else {
      changed = false;
    }

    return changed;
  }

  /**
   * Plays state once and queues nextState, which update selects when the animation finishes. For
   * example, from state 3, (5, 7) plays 5 and then 7. Returns true only if state differed.
   */
  final boolean setStateTarget(int state, int nextState)
  {
    boolean changed = false;
    if (state != this.stateIndex)
    {
      selectState(state, false);
      this.targetIndex = nextState;
      changed = true;
    }
    else {
      this.targetIndex = nextState;
    }
    return changed;
  }

  /**
   * Alpha jumps to from at once and update steps it toward to. A duration of 0 only sets alpha.
   */
  final void startFade(int from, int to, int duration)
  {
    this.fadeStart = from;
    this.fadeEnd = to;
    this.fadeDuration = duration;
    this.fadeElapsed = 0;
    setAlpha(this.fadeStart);
  }

  final void setMirrored(boolean mirrored)
  {
    int motionFlags = this.motion.getFlags();
    // Bit 0x2 of the motion flags controls mirroring; the other bits are kept.
    int updated = mirrored ? motionFlags | 0x2 : motionFlags & ~0x2;
    this.motion.setFlags(updated);
  }

  /**
   * Clears bits 0x1000, 0x2000 and 0x4000 (mask 0x7000), then sets hold mode; time is in the units
   * of GameLoop.frameDelta.
   */
  final void startHold(int time) {
    this.holdTime = time;
    this.flags &= ~0x7000;
    this.flags |= 0x4000;

    Motion holdMotion = this.motion;
    // The current animation is captured before holdAnim is set, then set again as a looping
    // animation.
    int anim = this.motion.currentAnim;

    holdMotion.setAnim(Motion.holdAnim, 1);
    holdMotion.setAnim(anim, -1);
  }

  /**
   * The effect is released only while a font is set.
   */
  final void clearTimers() {
    if (this.motion.font != null)
      Game.releaseEffect(this.effectId);
  }

  final boolean switchState(int state) {
    return selectState(state, true);
  }

  final boolean paint(Graphics g) {
    int x = this.posX;
    int y = this.posY;

    // Flag 0x4 makes the position relative to the anchor, so the anchor must be non-null.
    if ((this.flags & 0x4) != 0) {
      x += this.anchor.posX;
      y += this.anchor.posY;
    }

    // Bits 0x1 and 0x2 map world x and y to the screen against a camera centred on the 240x320
    // screen. For example, x 500, cameraX 400 and offset 0 give 500 - 280 = 220.
    return paintAt(g,
        (this.flags & 0x1) != 0 ? x - (Game.cameraX - 120) + Game.getOffsetX() : x,
        (this.flags & 0x2) != 0 ? y - (Game.cameraY - 160) + Game.getOffsetY() : y);
  }

  final boolean paintAt(Graphics g, int x, int y) {
    refreshSprite();
    // Hidden when no state or font is set, alpha is 0, or flag 0x1000000 is set. refreshSprite has
    // already run even then.
    if ((this.stateIndex == -1) || (this.motion.font == null) || (this.alpha == 0) || ((this.flags & 0x1000000) != 0)) {
      return false;
    }

    this.motion.font.setPalette(this.frameIndex);
    this.clipped = false;

    // For 0x40 or 0x80 the current clip is saved into savedRect and restored after drawing;
    // savedRect and baseRect must already be allocated. 0x10 and 0x20 set a clip without restoring
    // it.
    if ((this.flags & 0xC0) != 0)
    {
      this.savedRect[0] = ((short)g.getClipX());
      this.savedRect[1] = ((short)g.getClipY());
      this.savedRect[2] = ((short)g.getClipWidth());
      this.savedRect[3] = ((short)g.getClipHeight());
      this.clipped = true;

      if ((this.flags & 0x40) != 0) {
        short[] rect = this.baseRect;
        short[] clip = { (short)Game.toScreenX(rect[0]), (short)Game.toScreenY(rect[1]), rect[2], rect[3] };
        // shrink the width by the part pushed past the left edge
        if (clip[0] > rect[0] - (Game.cameraX - 120) + Game.getOffsetX()) {
          // For example, a screen x of 10 against an unclamped -15 gives an overflow of 25, which
          // trims a width of 100 to 75.
          int overflow = clip[0] - (rect[0] - (Game.cameraX - 120) + Game.getOffsetX());
          clip[2] -= overflow;
          if (clip[2] < 0) {
            clip[2] = 0;
          }
        }
        applyClip(g, clip);
      } else {
        applyClip(g, this.baseRect);
      }
    }
    else if ((this.flags & 0x10) != 0)
    {
      Game.applyViewClip(g);
    }
    else if ((this.flags & 0x20) != 0)
    {
      g.setClip(0, 0, 240, 320);
    }

    // Each character is drawn as a font module at the y of module i in the current frame. Text
    // stops at the frame's module count, and x moves right by each module's width.
    if (this.caption != null)
    {
      int frame = this.motion.currentFrame;
      int anim = this.motion.currentAnim;
      int textFrame = this.motion.font.getAnimFrame(anim, frame);
      this.motion.font.setText(this.caption, null);
      int moduleCount = this.motion.font.getModuleCount(textFrame);
      int pos = 0;
      for (int i = 0; (i < moduleCount) && (pos < this.caption.length()); i++, pos++) {
        // "\d" switches the palette and takes no module
        if (this.caption.charAt(pos) == '\\') {
          pos++;
          // The digit after the backslash selects the palette: '3' gives 51 - 48 = 3.
          int palette = (this.caption.charAt(pos) & 0xFF) - 48;
          this.motion.font.setPalette(palette);
          i--;
        }
        else {
          int module = this.motion.font.charToModule(this.caption.charAt(pos));
          if (module == -1)
            module = this.motion.font.charToModule(32);
          this.motion.font.drawModule(g, module, x, y + this.motion.font.getModuleY(textFrame, i), 0);
          x += this.motion.font.getModuleWidth(module, 0);
        }
      }
    }
    else if ((hasAlpha()) && (!hasAnimation()))
    {
      // Alpha blending is used only by nodes without sprite-part data; part-based nodes draw
      // opaque through motion.draw.
      Game.setFrameSource(this.motion.font, this.motion.currentAnim, this.motion.currentFrame, this.motion.getFlags());
      Game.setBlend(Game.bufferOrigin(), Game.bufferOrigin(), Game.bufferWidth(), Game.bufferHeight(), this.alpha);
      Game.drawBlended(g, x, y);
    } else {
      this.motion.setPosition(x, y);
      this.motion.draw();
    }

    // Runs after drawing and still under this node's clip, so the bounds match the frame just
    // drawn.
    paintRect(g);

    if (this.clipped) {
      g.setClip(this.savedRect[0], this.savedRect[1], this.savedRect[2], this.savedRect[3]);
    }

    if (Game.gameState != 16) {
      // Children are painted in priority order along link column 1, each through paint() with its
      // own flags. They are skipped while gameState is 16.
      for (int child = this.firstChild; child != -1; child = getLink(child, 1)) {
        childAt(child).paint(g);
      }
    }

    return true;
  }

  /**
   * Uses node coordinates, not the camera-adjusted ones given to paintAt. Bounds flag 0x2 refits
   * the rect to the current frame's box; bit 1 records whether Game.drawRect reported it visible.
   */
  final boolean paintRect(Graphics g) {
    boolean visible;
    if (hasRect()) {
      int x = this.posX;
      int y = this.posY;
      if ((this.flags & 0x4) != 0) {
        x += this.anchor.posX;
        y += this.anchor.posY;

        setClipOrigin(Game.screenToTileX(x, y), Game.screenToTileY(x, y));
      }

      if ((this.bounds[6] & 0x2) != 0) {
        Game.computeFrameRect(this.motion.font, this.motion.currentAnim, this.motion.currentFrame, this.motion.getFlags());

        this.bounds[0] = ((short)(x + Game.frameRect[0]));
        this.bounds[1] = ((short)(y + Game.frameRect[1]));
        this.bounds[2] = ((short)(Game.frameRect[2] + this.bounds[0]));
        this.bounds[3] = ((short)(Game.frameRect[3] + this.bounds[1]));
      }

      visible = Game.drawRect(g, this.bounds, this.bounds[4], this.bounds[5]);

      if (visible)
        this.bounds[6] |= 1;
      else
        this.bounds[6] &= ~1;
    }
    else {
      visible = false;
    }

    return visible;
  }

  /**
   * Ends movement: applies any queued state, clears moving (0x8000) and sets 0x1000, so the effect
   * is released when the animation finishes. Interaction happens only if the target can see
   * currentTile; without 0x10000 the node switches to following the focus entity (0x8).
   */
  private void enterCell(Entity targetEntity) {
    int savedSlot = 0;
    if (this.queuedTarget >= 0) {
      selectState(this.queuedTarget, false);
      this.queuedTarget = -1;
    }
    clearFlags(32768);
    addFlags(4096);
    if ((targetEntity != null) && (this.currentTile != null) && (targetEntity.canSee(this.currentTile)))
      if ((this.flags & 0x10000) != 0) {
        if ((targetEntity instanceof SpecialTile)) {
          if (this.slotIndex >= 0) {
            // The slot state is saved before being set to 2 and is put back after the interaction.
            savedSlot = SpecialTile.getSlotState(this.slotIndex, 1);
            SpecialTile.setSlotState(this.slotIndex, 2);
            this.currentTile.finishAttack();
          }
          // slotMode 0 interacts with mode 1 and slotMode 1 with mode 2; other values skip the
          // interaction.
          if (this.slotMode == 0) {
            ((SpecialTile)targetEntity).interact(this.currentTile, 1);
          } else if (this.slotMode == 1) {
            ((SpecialTile)targetEntity).interact(this.currentTile, 2);
          }
          if (this.slotIndex >= 0) {
            int link = SpecialTile.getSlotLink(this.slotIndex, 4);
            if (link >= 0) {
              ((SpecialTile)targetEntity).linkTo(link);
            }
            SpecialTile.setSlotState(this.slotIndex, savedSlot);
            this.currentTile.finishAttack();
          }
        }
        else {
          targetEntity.setOpFlag(this.currentTile.isBoss() ? 16777216 : 524288);
        }
      }
      else
      {
        addFlags(8);
      }
  }

  final void updateMovement() {
    if ((this.flags & 0x8) != 0) {
      // Flag 0x8 snaps the node to the focus entity every tick.
      setPosition(Game.focusEntity.posX, Game.focusEntity.posY);
    } else if ((this.flags & 0x8000) != 0)
    {
      // Moving nodes hold still while a target state is queued.
      if (this.targetIndex == -1) {
        if (this.anchor != null)
        {
          // steps is the larger axis distance divided by moveSpeed. Each tick the node covers
          // 1/(steps+1) of the gap toward a point 30 above the anchor. For example, x 0, anchor
          // 100, speed 15 gives steps 6 and new x 100/7 = 14.
          int steps = Math.abs(this.posX - this.anchor.posX) > Math.abs(this.posY - this.anchor.posY) ? Math.abs(this.posX - this.anchor.posX) : Math.abs(this.posY - this.anchor.posY);

          steps /= this.moveSpeed;
          this.posX = ((this.posX * steps + this.anchor.posX) / (steps + 1));
          this.posY = ((this.posY * steps + this.anchor.posY - 30) / (steps + 1));

          // Arrival means within moveSpeed/2 on both axes; at speed 15 that is 7.
          if ((Math.abs(this.posX - this.anchor.posX) <= this.moveSpeed / 2) && (Math.abs(this.posY - this.anchor.posY + 30) <= this.moveSpeed / 2)) {
            enterCell(this.anchor);
          }
        }
        else
        {
          // directionVectors holds an x,y pair per direction; the step is vector*moveSpeed/22/2 in
          // integer steps. For example, 22*15/22/2 = 7.
          this.posX += Game.directionVectors[(this.direction * 2)] * this.moveSpeed / 22 / 2;
          this.posY += Game.directionVectors[(this.direction * 2 + 1)] * this.moveSpeed / 22 / 2;

          // The tile is sampled 30 below the node, matching the homing offset.
          int tileX = Game.screenToTileX(this.posX, this.posY + 30);
          int tileY = Game.screenToTileY(this.posX, this.posY + 30);
          if (Game.isBlocked(tileX, tileY))
          {
            Entity hitEntity = Entity.entityAt(tileX, tileY);
            // Blocking by the node's own tile, the active entity or the selected entity is
            // ignored. A blocked tile with no entity still ends the flight.
            if ((hitEntity == null) || ((hitEntity != this.currentTile) && (hitEntity != Game.getActiveEntity()) && (hitEntity != Game.getSelectedEntity())))
            {
              enterCell(hitEntity);
            }
          }
        }

        if (hasRect()) {
          // Keeps the rect's tile origin on the moving node.
          setClipOrigin(Game.screenToTileX(this.posX, this.posY + 30), Game.screenToTileY(this.posX, this.posY + 30));
        }
      }
    }
  }

  private boolean isMoveFinished()
  {
    boolean finished = true;
    if ((this.motion.font != null) && (!this.motion.isAnimDone()))
    {
      int duration = this.motion.getFrameDuration();
      // Since isAnimDone is already false here, this reduces to: not on the last frame, or its
      // frame time not yet used up.
      if ((this.motion.currentFrame != this.motion.getFrameCount() - 1) || ((this.motion.frameTime < duration) && (!this.motion.isAnimDone())))
      {
        finished = false;
      }
    }
    return finished;
  }

  /**
   * The first call snapshots animation, frame, frame time and motion flags; nested calls keep that
   * first snapshot. Setting restoring lets selectState record stateIndex, and motion flags
   * (including mirroring) are cleared for the transition.
   */
  final void transitionTo(int state)
  {
    if (!hasSavedState()) {
      this.savedState = new int[4];
      this.savedState[0] = this.motion.currentAnim;
      this.savedState[1] = this.motion.currentFrame;
      this.savedState[2] = this.motion.frameTime;
      this.savedState[3] = this.motion.getFlags();
    }

    this.restoring = true;
    selectState(state, false);
    this.restoring = false;
    this.motion.setFlags(0);
  }

  final void restoreState() {
    if (hasSavedState()) {
      // With savedState still set, selectState does not record the state, so stateIndex is set
      // explicitly below.
      selectState(this.savedState[0], true);
      this.stateIndex = this.savedState[0];
      this.motion.setFrame(this.savedState[1]);
      this.motion.frameTime = this.savedState[2];
      this.motion.setFlags(this.savedState[3]);
      this.savedState = null;
    }
  }

  // children are kept in a list sorted by priority; returns the slot or -1
  final int addChild(SceneNode child, int priority) {
    int indexfound = -1;
    int order = Game.clamp(priority, -1, 32767);
    if (child.parent == null) {
      if (indexOfChild(child) != -1) {
        removeChild(child);
      }

      int prevNode = -1;
      int nextNode = this.firstChild;
      while ((nextNode != -1) && (getLink(nextNode, 2) < order)) {
        prevNode = nextNode;
        nextNode = getLink(nextNode, 1);
      }

      int freeSlot = -1;
      // Slots are taken first-free and are independent of list order.
      for (int i = 0; i < 8; i++) {
        if (childAt(i) == null) {
          freeSlot = i;
          break;
        }
      }

      if (freeSlot != -1) {
        setLink(freeSlot, 2, order);
        setChild(freeSlot, child);

        child.parent = this;

        // Inserting at the head links the old head back to the new slot.
        if (prevNode == -1) {
          setLink(freeSlot, 1, this.firstChild);
          if (this.firstChild != -1) {
            setLink(this.firstChild, 0, freeSlot);
          }
          this.firstChild = freeSlot; } else {
          // next is re-read from prev before splicing the slot in between.
          nextNode = getLink(prevNode, 1);

          setLink(freeSlot, 0, prevNode);
          setLink(freeSlot, 1, nextNode);

          setLink(prevNode, 1, freeSlot);
          if (nextNode != -1) {
            setLink(nextNode, 0, freeSlot);
          }
        }
        indexfound = freeSlot;
      }
    }
    return indexfound;
  }

  final void removeChild(SceneNode child)
  {
    // A null child makes nothing happen, because of the non-null check below.
    int slot = indexOfChild(child);
    if ((child != null) && (slot != -1))
    {
      int prev = getLink(slot, 0);
      int next = getLink(slot, 1);
      for (int m = 0; m < 3; m++) {
        this.links[slot][m] = -1;
      }
      setChild(slot, null);
      child.parent = null;
      if (this.firstChild == slot) {
        // When the list becomes empty, clearLinks drops both arrays so they are rebuilt on the
        // next add.
        this.firstChild = next;
        if (this.firstChild == -1) {
          clearLinks();
        }
      }
      if (prev != -1) {
        setLink(prev, 1, next);
      }
      if (next != -1) {
        // Removing the head leaves the new head with a previous link of -1.
        setLink(next, 0, prev);
      }
    }
  }

  private int indexOfChild(SceneNode child)
  {
    for (int i = 0; i < 8; i++) {
      if (childAt(i) == child) {
        return i;
      }
    }
    return -1;
  }

  private SceneNode childAt(int slot) {
    if (this.children == null) return null;
    return this.children[slot];
  }

  /**
   * The child array is created on first write; childAt treats a missing array as all empty.
   */
  private void setChild(int slot, SceneNode child) { if (this.children == null) {
      this.children = new SceneNode[8];
    }
    this.children[slot] = child; }

  // link columns: 0 = previous slot, 1 = next slot, 2 = priority
  private int getLink(int slot, int column) {
    return this.links[slot][column];
  }

  private void setLink(int slot, int column, int value) {
    if (this.links == null)
    {
      // Allocated as 8 slots by 3 columns, with every cell -1, meaning no link.
      this.links = ((int[][])Array.newInstance(Integer.TYPE, new int[] { 8, 3 }));

      for (int i = 0; i < this.links.length; i++) {
        for (int j = 0; j < this.links[i].length; j++)
          this.links[i][j] = -1;
      }
    }
    this.links[slot][column] = value;
  }

  /**
   * Children's parent fields are not touched here.
   */
  void clearLinks() {
    this.links = null;
    this.children = null;
    this.firstChild = -1;
  }

  /**
   * Row 95 ends up with every part empty (sprite -1, variant 0), while the base in column 0 is
   * kept.
   */
  static void resetSpriteTable(int tableIndex)
  {
    for (int i = 0; i < 7; i++) {
      setSpriteData(95, i + 1, 0, -1);
      setSpriteData(95, i + 1, 1, 0);
    }
  }

  /**
   * Overlays the source row onto row 95: mode 2 skips part 7 and mode 3 skips part 6. A source -2
   * keeps the current value, and a -3 already in row 95 locks that part. The base is copied unless
   * it is -2.
   */
  static void copySpriteData(int tableIndex, int sourceTable, int mode)
  {
    for (int i = 0; i < 7; i++) {
      int sprite = getSpriteData(sourceTable, i + 1, 0);
      int variant = getSpriteData(sourceTable, i + 1, 1);
      if (((mode == 2) && (i == 6)) || ((mode == 3) && (i == 5))) {
        continue;
      }
      if ((sprite != -2) && (getSpriteData(95, i + 1, 0) != -3)) {
        setSpriteData(95, i + 1, 0, sprite);
        setSpriteData(95, i + 1, 1, variant);
      }
    }

    int base = getSpriteData(sourceTable, 0, 0);
    if (base != -2)
      setSpriteData(95, 0, 0, base);
  }

  static void drawSprites(int tableIndex, int x, int y)
  {
    for (int i = 0; i < 7; i++) {
      int sprite = getSpriteData(tableIndex, i + 1, 0);
      int variant = getSpriteData(tableIndex, i + 1, 1);
      // The variant is passed as a single-bit mask, so variant 3 becomes 8.
      if (sprite >= 0)
        Game.loadResource(1, sprite, 1 << variant, x);
    }
    int base = getSpriteData(tableIndex, 0, 0);
    if (base >= 0)
      Game.loadResource(2, base, 0, y);
  }

  // column 0 holds the base entry, then two values per part
  private static void setSpriteData(int row, int col, int offset, int value)
  {
    spriteData[row][(col != 0 ? (col - 1) * 2 + 1 : col) + offset] = value;
  }

  static int getSpriteData(int row, int col, int offset)
  {
    return spriteData[row][(col != 0 ? (col - 1) * 2 + 1 : col) + offset];
  }

  private static void applyClip(Graphics g, short[] clipRect)
  {
    g.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);
  }

  /**
   * bounds must already be allocated.
   */
  private void setClipOrigin(int x, int y)
  {
    this.bounds[4] = ((short)x);
    this.bounds[5] = ((short)y);
  }

  // little-endian ints: a row count followed by the rows, for each table
  static void loadTables(byte[] data)
  {
    // Each count and value is four little-endian bytes: 02 00 00 00 reads as 2.
    int i = 0;
    int offsetRows = data[(i++)] & 0xFF | (data[(i++)] & 0xFF) << 8 | (data[(i++)] & 0xFF) << 16 | (data[(i++)] & 0xFF) << 24;
    frameOffsets = ((int[][])Array.newInstance(Integer.TYPE, new int[] { offsetRows, 14 }));
    for (int k = 0; k < offsetRows; k++) {
      for (int m = 0; m < 14; m++)
        frameOffsets[k][m] =
          (data[(i++)] & 0xFF | (data[(i++)] & 0xFF) << 8 | (data[(i++)] & 0xFF) << 16 | (data[(i++)] & 0xFF) << 24);
    }
    int spriteRows = data[(i++)] & 0xFF | (data[(i++)] & 0xFF) << 8 | (data[(i++)] & 0xFF) << 16 | (data[(i++)] & 0xFF) << 24;
    // Two rows more than the data holds are allocated; they start as zeros and are not read from
    // data.
    spriteData = ((int[][])Array.newInstance(Integer.TYPE, new int[] { spriteRows + 2, 15 }));
    for (int r = 0; r < spriteRows; r++)
      for (int c = 0; c < 15; c++) {
        spriteData[r][c] =
          (data[(i++)] & 0xFF | (data[(i++)] & 0xFF) << 8 | (data[(i++)] & 0xFF) << 16 | (data[(i++)] & 0xFF) << 24);
      }
  }

  public static int[][] frameOffsets;
  public static int[][] spriteData;
  public Entity anchor;
  String caption;
  short[] bounds;
  private SceneNode[] children;
  /**
   * State selected once the current animation finishes; -1 means none.
   */
  private int targetIndex;
  int posX; int posY;
  private int idleTicks;
  int alpha;
  private int fadeStart;
  private int fadeEnd;
  /**
   * Holds animation, frame, frame time and motion flags; non-null while a transition animation
   * plays.
   */
  int[] savedState;
  public int stateIndex;
  private int fadeDuration;
  private int fadeElapsed;
  /**
   * Bits used: 0x1/0x2 camera x/y, 0x4 anchor-relative, 0x8 follow focus, 0x10-0x80 clipping,
   * 0x1000 release on finish, 0x2000 hold last frame, 0x4000 hold timer, 0x8000 moving, 0x10000
   * interact, 0x20000 freeze, 0x1000000 hidden.
   */
  int flags;
  int frameIndex;
  int animStep;
  int effectId;
  int offsetX;
  short[] baseRect;
  short[] savedRect;
  private int holdTime;
  private boolean clipped;
  /**
   * Per-slot previous, next and priority, forming a list sorted by priority.
   */
  private int[][] links;
  int dataIndex;
  private int firstChild;
  SceneNode parent;
  public int moveSpeed;
  public SpecialTile currentTile;
  public int queuedTarget;
  public int direction;
  public int slotIndex;
  public int slotMode;
  private boolean restoring;
  Motion motion;
}
