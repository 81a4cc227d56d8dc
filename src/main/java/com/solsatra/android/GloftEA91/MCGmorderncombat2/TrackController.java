/*
 * Runs scripted timelines stored as byte layers in GameEngine.tileData, where each layer is a
 * series of key-frame records holding move, animation, flag, field and command entries. The call
 * order is loadTrack or startTrack, then begin, then one update per tick. Each update reads the
 * current record of every layer: before the record's key frame it only sets interpolation targets
 * or polls a menu, and from the key frame on it runs the commands and moves the layer's cursor to
 * the next record. Opcodes of 100 and up go through executeOpcode and opcodes 34 to 39 through
 * applyCommand; both can stop or replace GameEngine.activeSequence or an object's track, so update
 * returns early or queues the switch. A yes/no choice freezes the track in handleChoice until an
 * answer is confirmed, while paint draws the two buttons.
 */
package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.Graphics;

/**
 * Plays one scripted track: a set of byte layers, each a run of key-frame records that move the
 * camera or an object, change flags and animations, and run commands. GameEngine.activeSequence holds the
 * main instance; objects may own one in their track field.
 */
public final class TrackController
{
  /**
   * Horizontal step in whole pixels of the last object moved while followMode is on; loadTrack
   * resets it to 0.
   */
  public int lastDeltaX = 0;
  /**
   * -1 after loadTrack (loaded, not begun), 0 and up while running, -2 once stopped; isRunning and
   * isBlocking read these values.
   */
  private short frame;
  /**
   * Index into GameEngine.tileData of the loaded track; while it is -1, isBlocking is true and
   * update returns at once.
   */
  private int trackIndex = -1;
  /**
   * When set, object layers and opcodes 34 to 36 use this object instead of looking one up by the
   * uid in the data; restartTrack keeps it, while startTrack and a non-looping stop drop it.
   */
  private GameObject targetObject = null;
  /**
   * Set on every update while a type 1 layer still has records; stop() reads it to pick the next
   * screen state.
   */
  private boolean endPending = false;
  public boolean skippable = false;
  /**
   * Index queued by command 2 when that command targets the object whose track is this instance;
   * cleared at the start of each update and acted on at its end, after all layers.
   */
  private int queuedTrack = -1;
  public boolean looping;
  /**
   * Key bits that answer the current prompt, derived from menuIndex by opcode 109.
   */
  private int keyMask = 0;
  /**
   * Prompt index set by opcode 109; -1 means no prompt, and 10 or more means a wrong key was
   * pressed and polling has ended.
   */
  private int menuIndex = -1;
  /**
   * Byte cursor of each layer, pointing at its current key-frame record; a value at or past
   * length-2 marks that layer as done.
   */
  private int[] layerPositions;
  /**
   * True once the prompted key was pressed, which makes the key frame start the selected track
   * instead of the default one.
   */
  private boolean pendingSelect = false;
  public boolean paused;
  /**
   * Highlighted answer of a choice: 0 picks choiceYesTrack and is drawn at the left, 1 picks
   * choiceNoTrack and is drawn at the right.
   */
  private int selectedOption = 1;
  public boolean interrupted;
  public boolean on;
  public boolean followMode;
  /**
   * While true, update only runs handleChoice, so the track keeps its frame until an answer is
   * confirmed.
   */
  private boolean choicePending = false;
  private int choiceYesTrack = -1;
  private int choiceNoTrack = -1;

  /**
   * Set by opcode 113 for the player, cleared by opcode 113 with an unknown object and by
   * releaseAll; cameraOverrideOther follows the same rule for the companion.
   */
  public static boolean cameraOverridePlayer = false;
  public static boolean cameraOverrideOther = false;

  /**
   * Opcode 100 handler: field 0 stores value in counter, field 1 uses value to choose a flag
   * change, field 2 respawns, and other fields do nothing. Value 0 flips 0x10000, 1 flips both
   * 0x20 and 0x10, 2 flips 0x20 and 4 flips 0x10, while 3 forces 0x20 and 0x10 off and 8 and 4 on.
   * Example: flags 0x30 with value 1 become 0.
   */
  private static void applyFieldAction(GameObject object, int field, int value)
  {
    switch (field)
    {
    case 0:
      object.counter = value;
      break;
    case 1:
      switch (value)
      {
      case 0:
        if ((object.flags & 0x10000) == 0)
        {
          object.flags |= 65536;
        }
        else
        {
          object.flags &= -65537;
        }
        break;
      case 1:
        if ((object.flags & 0x20) == 0)
        {
          object.flags |= 32;
        }
        else
        {
          object.flags &= -33;
        }
        if ((object.flags & 0x10) == 0)
        {
          object.flags |= 16;
        }
        else
        {
          object.flags &= -17;
        }
        break;
      case 2:
        if ((object.flags & 0x20) == 0)
        {
          object.flags |= 32;
        }
        else
        {
          object.flags &= -33;
        }
        break;
      case 3:
        object.flags &= -33;
        object.flags &= -17;
        object.flags |= 8;
        object.flags |= 4;
        break;
      case 4:
        if ((object.flags & 0x10) == 0)
        {
          object.flags |= 16;
        }
        else
        {
          object.flags &= -17;
        }
        break;
      }
      break;
    case 2:
      object.respawn();
    }
  }

  /**
   * Linear search of GameEngine.levelShorts for a track id; callers pass the position to loadTrack
   * as a GameEngine.tileData index, and -1 comes back when no entry matches.
   */
  public static int indexOfId(int id)
  {
    for (int index = 0; index < GameEngine.levelShorts.length; index++)
    {
      if (GameEngine.levelShorts[index] == id)
        return index;
    }
    return -1;
  }

  /**
   * Returns the argument byte count from GameEngine.levelOffset even when the opcode is skipped, so
   * the caller's cursor always moves past the arguments.
   */
  private int executeOpcode(int opcode, byte[] data, int offset, int frame, int keyFrame)
  {
    int size = GameEngine.levelOffset(opcode);
    // the menu opcode (110) is polled on every frame, all others run only on their key frame
    if (((this.menuIndex < 0) || (opcode != 110)) && (frame != keyFrame))
      return size;
    switch (opcode)
    {
    case 100:
    {
      // Arguments are little-endian 16-bit words: bytes 0x34 then 0x12 read as 0x1234 = 4660. The
      // short cast makes words from 0x8000 up negative, while the plain int reads in other cases
      // keep the range 0 to 65535.
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short field = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short value = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      // A missing object turns the opcode into a no-op; the caller still skips the arguments by
      // the returned size.
      GameObject object = GameEngine.findObjectById(objectId);
      if (object == null)
        break;
      applyFieldAction(object, field, value);
      break;
    }
    case 101:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short mountId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short keepLocked = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      // Only a type 0 object can mount, and only onto a type 6 object; the mount is stored on
      // GameEngine.player, not on the object looked up first.
      if ((object == null) || (object.type != 0))
        break;
      object = GameEngine.findObjectById(mountId);
      if ((object == null) || (object.type != 6))
        break;
      GameEngine.player.mountedObject = object;
      GameEngine.player.mounted = true;
      // Any nonzero third word leaves player.locked as it was.
      if (keepLocked == 0)
        GameEngine.player.locked = false;
      break;
    }
    case 102:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      // The flag byte counts as true only when it is exactly 1.
      boolean flag = (data[offset] & 0xFF) == 1;
      offset++;
      short arg1 = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short arg2 = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short arg3 = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      // With no object, the opcode works on the global cutscene: the old one is closed and
      // TileMap.clearAll runs, and a new one opens only if the track was not skipped. With an
      // object, that object's own cutscene is replaced even when skipped.
      if (object == null)
      {
        if (GameEngine.cutscene != null)
        {
          GameEngine.cutscene.close();
          TileMap.clearAll();
          GameEngine.cutscene = null;
        }
        if (!this.interrupted)
        {
          GameEngine.cutscene = new TileMap();
          GameEngine.cutscene.open(null, GameEngine.fonts[5], flag, arg1, arg2, arg3);
        }
      }
      else
      {
        if (object.cutscene != null)
        {
          object.cutscene.close();
          object.cutscene = null;
        }
        object.cutscene = new TileMap();
        object.cutscene.open(object, GameEngine.fonts[5], flag, arg1, arg2, arg3);
      }
      break;
    }
    case 103:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      if (object == null)
        break;
      // Type 5 becomes the player's interaction target, type 26 is activated with itself as
      // argument, and other types are ignored.
      if (object.type == 5)
        GameEngine.player.interactTarget = object;
      else if (object.type == 26)
        object.activate(object);
      break;
    }
    case 104:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short state = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      if ((object == null) || (object.type != 6))
        break;
      object.state = state;
      break;
    }
    case 105:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short value = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      if (object == null)
        break;
      if (object.type == 0)
      {
        // The player is hidden for value 1 and shown for any other value.
        GameEngine.player.hidden = (value == 1);
      }
      else {
        if (object.type != 8)
          break;
        object.params[10] = value;
      }
      break;
    }
    case 106:
    {
      short enable = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short effect = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      // Any enable word other than 1 clears all effects, so the effect word is ignored in that
      // case.
      if (enable == 1)
        GameEngine.enableEffect(effect);
      else
        GameEngine.clearEffects();
      break;
    }
    case 107:
    {
      short enable = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short triggerId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      if (enable == 1)
      {
        GameObject trigger = GameEngine.findObjectById(triggerId);
        // Only a type 104 object whose params[2] is 8 becomes the boss actor; otherwise bossActor
        // stays unchanged.
        if ((trigger != null) && (trigger.type == 104) && (trigger.params[2] == 8))
        {
          GameEngine.bossActor = trigger;
          // Bounds are shifted right by 8 as with positions, so params[11] gets the midpoint of
          // bounds[0] and bounds[2] minus 120. Example: 25600 and 76800 give (102400 >> 8) >> 1 =
          // 200, so params[11] is 80; params[12] is bounds[3] >> 8 minus 320.
          trigger.params[12] = (-320 + (trigger.bounds[3] >> 8));
          trigger.params[11] = (-120 + (trigger.bounds[2] + trigger.bounds[0] >> 8 >> 1));
        }
      }
      else
      {
        GameEngine.bossActor = null;
      }
      break;
    }
    case 108:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short value = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      if (object == null)
        break;
      GameEngine.focusOnObject(object, value);
      break;
    }
    case 109:
      // menuIndex is read unsigned, and keyMask is the single bit at that index.
      this.menuIndex = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      this.keyMask = (1 << this.menuIndex);
      // The marker id is menuIndex + 94 at the player's position; it is offset to 120,160 only
      // when placeMarker reports success.
      if (GameEngine.player.placeMarker(this.menuIndex + 94, GameEngine.player.posX, GameEngine.player.posY))
      {
        GameEngine.player.onMarkerPlaced();
        GameEngine.player.marker.offsetX = 120;
        GameEngine.player.marker.offsetY = 160;
        GameEngine.player.marker.updateOffset();
      }
      // Clears any answer left from an earlier prompt. Mask example: index 2 gives bit 4, which is
      // widened below to 1028, that is 4 plus 1024.
      this.pendingSelect = false;
      // some keys are also accepted through an alternate key code
      if (this.keyMask == 4)
        this.keyMask = 1028;
      else if (this.keyMask == 256)
        this.keyMask = 2304;
      else if (this.keyMask == 16)
        this.keyMask = 4112;
      else if (this.keyMask == 64)
        this.keyMask = 8256;
      else if (this.keyMask == 32)
        this.keyMask = 16416;
      break;
    case 110:
    {
      // Both ids are read unsigned; only ids from 1 to 59999 start a track, so 0 or 60000 and
      // above start nothing.
      int selectedTrack = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      offset += 2;
      int defaultTrack = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      // Until answered, the marker is placed again on each polled frame, and its offsets are set
      // even when placeMarker returns false.
      if ((!this.pendingSelect) && (this.menuIndex >= 0))
      {
        if (GameEngine.player.placeMarker(this.menuIndex + 94, GameEngine.player.posX, GameEngine.player.posY))
          GameEngine.player.onMarkerPlaced();
        GameEngine.player.marker.offsetX = 120;
        GameEngine.player.marker.offsetY = 160;
        GameEngine.player.marker.updateOffset();
      }
      // Polling happens only before the key frame and while menuIndex is below 10. The prompted
      // key records the answer and ends the prompt, while any other key in mask 32766 adds 10 to
      // menuIndex, which ends polling; for example, index 2 becomes 12.
      if ((frame < keyFrame) && (this.menuIndex < 10))
      {
        if (!this.pendingSelect)
        {
          if (GameEngine.isPressed(this.keyMask))
          {
            this.pendingSelect = true;
            this.menuIndex = -1;
            GameEngine.player.removeMarker();
          }
          else if (GameEngine.isPressed(32766))
          {
            this.pendingSelect = false;
            this.menuIndex += 10;
            GameEngine.player.removeMarker();
          }
        }
      }
      // At the key frame the marker is removed and GameEngine.activeSequence is replaced: the old
      // one is stopped, and a new controller loads the track found by indexOfId, begins, and sets
      // scriptMode to 0.
      if (frame == keyFrame)
      {
        GameEngine.player.removeMarker();
        if (this.pendingSelect)
        {
          // An answered prompt with an out-of-range selected id starts nothing; the default id is
          // used only when the prompt went unanswered.
          if ((selectedTrack > 0) && (selectedTrack < 60000))
          {
            if (GameEngine.activeSequence != null)
            {
              GameEngine.activeSequence.stop();
              GameEngine.activeSequence = null;
            }
            this.menuIndex = -1;
            GameEngine.activeSequence = new TrackController();
            int index = indexOfId(selectedTrack);
            GameEngine.activeSequence.loadTrack(index, null);
            GameEngine.activeSequence.begin();
            GameObject.scriptMode = 0;
          }
        }
        else if ((defaultTrack > 0) && (defaultTrack < 60000))
        {
          if (GameEngine.activeSequence != null)
          {
            GameEngine.activeSequence.stop();
            GameEngine.activeSequence = null;
          }
          this.menuIndex = -1;
          GameEngine.activeSequence = new TrackController();
          int index = indexOfId(defaultTrack);
          GameEngine.activeSequence.loadTrack(index, null);
          GameEngine.activeSequence.begin();
          GameObject.scriptMode = 0;
        }
      }
      break;
    }
    case 111:
    {
      short objectId = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short property = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short value = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      GameObject object = GameEngine.findObjectById(objectId);
      if (object == null)
        break;
      object.setProperty(property, value);
      break;
    }
    case 112:
    {
      int yesTrack = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      offset += 2;
      int noTrack = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      // The two ids are only stored here; handleChoice uses them once an answer is confirmed, and
      // until then update runs nothing else.
      this.choiceYesTrack = yesTrack;
      this.choiceNoTrack = noTrack;
      this.choicePending = true;
      break;
    }
    case 113:
    {
      int objectId = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      offset += 2;
      int x = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      offset += 2;
      int y = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      GameObject object = GameEngine.findObjectById(objectId);
      // An unknown object clears both overrides. For type 8 the coordinates go to GameEngine.companion,
      // not to the object found.
      if (object == null)
      {
        cameraOverridePlayer = false;
        cameraOverrideOther = false;
      }
      else if (object.type == 0)
      {
        cameraOverridePlayer = true;
        // Coordinates become fixed point with 8 fractional bits, so x 100 is stored as 25600.
        // Object types other than 0 and 8 change nothing.
        GameEngine.player.cameraTargetX = (x << 8);
        GameEngine.player.cameraTargetY = (y << 8);
      }
      else if (object.type == 8)
      {
        cameraOverrideOther = true;
        GameEngine.companion.params[15] = (x << 8);
        GameEngine.companion.params[16] = (y << 8);
      }
      break;
    }
    case 114:
    {
      int sound = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      // A skipped track plays no sounds; dialogs, cutscenes, objectives, added time and stage
      // openings follow the same rule.
      if (!this.interrupted)
        GameEngine.playSound(sound);
      break;
    }
    case 115:
    {
      boolean flag = (data[offset] & 0xFF) == 1;
      offset++;
      short arg1 = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short arg2 = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      offset += 2;
      short arg3 = (short)((data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8));
      if (this.interrupted)
        break;
      // Only stores the dialog values on GameEngine; nothing here displays them.
      GameEngine.queuedDialogArg1 = arg1;
      GameEngine.queuedDialogArg2 = arg2;
      GameEngine.queuedDialogArg3 = arg3;
      GameEngine.queuedDialogFlag = flag;
      break;
    }
    case 116:
    {
      int event = (data[offset] & 0xFF) + ((data[(offset + 1)] & 0xFF) << 8);
      GameEngine.triggerEvent(event);
      break;
    }
    }
    return size;
  }

  /**
   * Runs command opcodes 34 to 39. The first data word is the command id and arrives as command,
   * and the next two words arrive as arg1 and arg2. argCount (1 to 3) selects the table, so one id
   * means different things per count: id 1 sets looping with one word but picks a screen state
   * with two.
   */
  private void applyCommand(int command, int arg1, int arg2, int argCount)
  {
    if (argCount == 1)
      switch (command)
      {
      // With looping set, stop() restarts this track instead of clearing it.
      case 1:
        this.looping = true;
        break;
      case 2:
        GameEngine.lockControls();
        // Controls are locked for any track, but player velocity is zeroed only when this is the
        // main track.
        if ((GameEngine.activeSequence == null) || (GameEngine.activeSequence != this))
          break;
        GameEngine.player.velocityX = 0;
        GameEngine.player.velocityY = 0;
        break;
      case 3:
        GameEngine.unlockControls();
        break;
      case 4:
        // A type 6 mount is reset to state 0 with its params[0] animation and unlinked. The player
        // then gets state 1, zero velocity, animation 0 and no pending action, and screen state 1
        // is set.
        if (GameEngine.player.mountedObject != null)
        {
          if (GameEngine.player.mountedObject.type == 6)
          {
            GameEngine.player.mountedObject.state = 0;
            GameEngine.player.mountedObject.params[3] = 0;
            GameEngine.player.mountedObject.setAnimation(GameEngine.player.mountedObject.params[0], -1);
            GameEngine.player.mountedObject.linkedObject = null;
            GameEngine.player.counter = 20;
            GameEngine.player.mountedObject = null;
          }
        }
        GameEngine.player.interactTarget = null;
        GameEngine.player.stopAction();
        GameEngine.player.state = 1;
        GameEngine.player.velocityY = (GameEngine.player.velocityX = 0);
        GameEngine.player.setAnimation(0, -1);
        GameEngine.setScreenState(1);
        GameEngine.player.pendingAction = -1;
        GameEngine.actionTimer = 0;
        break;
      case 5:
        GameEngine.setLayoutB();
        break;
      case 6:
        GameEngine.setLayoutA();
        break;
      case 7:
        GameEngine.player.autonomous = (!GameEngine.player.autonomous);
        break;
      case 8:
        GameEngine.setFadeIn();
        break;
      case 9:
        GameEngine.setFadeOut();
        break;
      case 10:
        // loadTrack resets on and followMode to false; these commands toggle them, so an odd
        // number of toggles in one run leaves them set.
        this.on = (!this.on);
        break;
      case 11:
        this.followMode = (!this.followMode);
        break;
      case 12:
        // Enables skipping with key code 65536 in update; stop and restartTrack clear it again.
        this.skippable = true;
        break;
      case 13:
        if (GameEngine.companion != null)
        {
          // followDisabled is set back to false only when command 2 with three words targets the
          // companion.
          Ally.followDisabled = true;
          GameEngine.companion.target = null;
          GameEngine.companion.autonomous = true;
        }
        break;
      case 14:
        if ((GameEngine.player != null) && (GameEngine.player.interactTarget != null))
        {
          if (GameEngine.player.interactTarget.type == 5)
          {
            GameEngine.player.interactTarget.velocityX = 0;
            GameEngine.player.interactTarget.velocityY = 0;
          }
          GameEngine.player.interactTarget = null;
        }
        // interactionState is reset even when there is no interaction target.
        GameEngine.interactionState = 0;
        break;
      case 16:
        GameObject.scriptMode = 2;
        break;
      case 17:
        for (int index = 0; index < GameEngine.objectCount; index++)
        {
          // Only type 1 objects in state 54 are changed, getting new values from
          // GraphicsHelper.randomRange(0, 10) and randomRange(2, 5).
          if ((GameEngine.objects[index].type == 1) && (GameEngine.objects[index].state == 54))
          {
            GameObject object = GameEngine.objects[index];
            object.params[29] = GraphicsHelper.randomRange(0, 10);
            object.params[20] = GraphicsHelper.randomRange(2, 5);
          }
        }
        break;
      case 18:
        GameEngine.player.params[14] = 100;
        break;
      case 19:
        GameEngine.player.velocityX = 0;
        GameEngine.player.velocityY = 0;
        GameEngine.player.accelX = 0;
        GameEngine.player.accelY = 0;
        break;
      case 20:
        GameEngine.altMode = (!GameEngine.altMode);
        break;
      }
    else if (argCount == 2)
      switch (command)
      {
      case 1:
        // Words 0 to 3 select screen states 0, 1, 3 and 6; other words are ignored.
        if (arg1 == 0)
          GameEngine.setScreenState(0);
        else if (arg1 == 1)
          GameEngine.setScreenState(1);
        else if (arg1 == 2)
          GameEngine.setScreenState(3);
        else if (arg1 == 3)
          GameEngine.setScreenState(6);
        break;
      case 2:
        // Shake intensity and speed store the absolute value of the word.
        GameEngine.shakeIntensity = GraphicsHelper.absValue(arg1);
        break;
      case 3:
        GameEngine.shakeSpeed = GraphicsHelper.absValue(arg1);
        break;
      case 4:
        GameEngine.player.giveItem(null, arg1, 0);
        break;
      case 5:
        GameEngine.setAmbience(arg1);
        break;
      case 6:
        // Zero hides the HUD, and any other word shows it.
        if (arg1 == 0)
          GameEngine.showHud = false;
        else
          GameEngine.showHud = true;
        break;
      }
    else if (argCount == 3)
      switch (command)
      {
      case 0:
        if (!this.interrupted)
          GameEngine.openStage(arg1 << 8, arg2 << 8, 0, true, true, true, true);
        break;
      case 1:
        if (!this.interrupted)
          GameEngine.openStage(arg1 << 8, arg2 << 8, -1, false, true, false, true);
        break;
      case 2:
        // A target of 0 or less works on the main track: it is stopped, and track id arg2 is
        // started when above 0, so arg2 of 0 just ends it. update returns right after this command
        // because this instance may be the one stopped.
        if (arg1 <= 0)
        {
          if (GameEngine.activeSequence != null)
          {
            GameEngine.activeSequence.stop();
            GameEngine.activeSequence = null;
          }
          if (arg2 > 0)
          {
            GameEngine.activeSequence = new TrackController();
            int index = indexOfId(arg2);
            GameEngine.activeSequence.loadTrack(index, null);
            GameEngine.activeSequence.begin();
            GameObject.scriptMode = 0;
          }
        }
        else
        {
          // A positive target names an object: a track on it other than this one is stopped, or a
          // new controller is made, then track arg2 is loaded and begun, or the track is detached
          // when arg2 is 0. Targeting the companion turns its following back on.
          GameObject object = GameEngine.findObjectById(arg1);
          if (object != null)
          {
            if (object == GameEngine.companion)
              Ally.followDisabled = false;
            if (object.track != null)
            {
              if (object.track != this)
                object.track.stop();
            }
            else {
              object.track = new TrackController();
            }
            if (arg2 > 0)
            {
              int index = indexOfId(arg2);
              if (object.track == this)
              {
                // the running track cannot reload itself here; update() switches after this frame
                this.queuedTrack = index;
              }
              else
              {
                object.track.loadTrack(index, null);
                object.track.begin();
              }
            }
            else
            {
              object.track = null;
            }
          }
        }
        break;
      case 3:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 1))
          object.params[33] = arg2;
        break;
      }
      case 4:
        GameEngine.targetX = arg1;
        GameEngine.targetY = arg2;
        break;
      case 5:
        if (!this.interrupted)
        {
          // Packs two 16-bit words into one int: 3 and 7 give 0x30007 = 196615.
          GameEngine.objectiveTarget = (arg1 << 16 | arg2);
          GameEngine.playSound(14);
          GameEngine.showObjective();
        }
        break;
      case 6:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 13))
          object.state = 2;
        break;
      }
      case 7:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 13))
          object.state = 1;
        break;
      }
      case 9:
        if (!this.interrupted)
          GameEngine.addTime(arg1 >> 1);
        break;
      case 10:
        // Seconds become milliseconds: 90 gives 90000.
        GameObject.timeLimit = (arg1 * 1000);
        break;
      case 11:
        GameEngine.setStat(2, 4, arg1);
        break;
      case 12:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.cutscene != null))
        {
          object.cutscene.close();
          object.cutscene = null;
        }
        break;
      }
      case 13:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        // Word 1 sets both params[20] and params[19] to 1, and any other word sets both to 0.
        if ((object != null) && (object.type == 11))
          if (arg2 == 1)
          {
            object.params[20] = arg2;
            object.params[19] = arg2;
          }
          else
          {
            object.params[20] = 0;
            object.params[19] = 0;
          }
        break;
      }
      case 14:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        // Skipped while GameObject.isBusy reports the object busy; the velocity is fixed point, so
        // word 3 gives 768.
        if ((object != null) && (object.type == 11) && (!GameObject.isBusy(object)))
        {
          object.velocityX = (arg2 << 8);
          object.state = 15;
        }
        break;
      }
      case 15:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        // The word is clamped into 0 to 1.
        if ((object != null) && (object.type == 11))
          object.params[23] = (arg2 > 1 ? 1 : arg2 < 0 ? 0 : arg2);
        break;
      }
      case 16:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 5))
        {
          object.params[7] = 0;
          object.state = 8;
        }
        break;
      }
      case 17:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 8))
          object.params[13] = arg2;
        break;
      }
      case 18:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 8))
        {
          object.params[5] = arg2;
          object.params[14] = arg2;
        }
        break;
      }
      case 19:
        GameEngine.moveCamera(arg1 << 8, arg2 << 8);
        break;
      case 20:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 1))
          object.params[30] = arg2;
        break;
      }
      case 21:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 11))
        {
          if ((object.flags & 0x10) != 0)
          {
            // step the offset back towards 30 and clear the mirrored flag
            int delta = object.offsetX - 30;
            // Example: offsetX 55 gives delta 25 and becomes 45, while 35 gives delta 5 and snaps
            // to 30.
            if (GraphicsHelper.absValue(delta) < 10)
              object.offsetX = 30;
            else if (delta > 0)
              object.offsetX -= 10;
            else
              object.offsetX += 10;
            object.updateOffset();
            object.flags &= -17;
            object.flags |= 8;
          }
          // State 17 is set whether or not the offset was eased.
          object.state = 17;
        }
        break;
      }
      case 22:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if (object != null)
        {
          switch (object.type)
          {
          case 0:
            // Damage to types 0 and 1 is capped one below params[2] or params[9]: with params[2]
            // 50, word 80 deals 49. Other types take the word unchanged.
            object.applyDamage(object, arg2 >= object.params[2] ? object.params[2] - 1 : arg2, 2, 0, 0, 1);
            break;
          case 1:
            object.applyDamage(object, arg2 >= object.params[9] ? object.params[9] - 1 : arg2, 2, 0, 0, 0);
            break;
          default:
            object.applyDamage(object, arg2, 0, 0, 0, -1);
            break;
          }
        }
        break;
      }
      case 23:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 11))
        {
          object.velocityX = 0;
          object.velocityY = 0;
          object.params[5] = 0;
          // Stops the object, zeros params[5], takes its path from params[8] and puts it into
          // state 16.
          object.path = GameObject.findPath(object.params[8]);
          object.flags &= -17;
          object.flags |= 8;
          object.state = 16;
        }
        break;
      }
      case 24:
      {
        GameObject object = GameEngine.findObjectById(arg1);
        if ((object != null) && (object.type == 5))
        {
          GameEngine.selectedObject = null;
          GameEngine.selectedObject = object;
        }
        break;
      }
      }
  }

  /**
   * Reloads the same track and target and sets frame to 0 directly, so the track runs on the next
   * update without begin(); stop() calls this for looping tracks.
   */
  private void restartTrack()
  {
    this.skippable = false;
    loadTrack(this.trackIndex, this.targetObject);
    this.frame = 0;
  }

  /**
   * Key mask 12368 flips between the two answers, and mask 49184 confirms and clears
   * choicePending. The confirmed id is looked up as an object, and only a type 104 object whose
   * params[2] is 11 is triggered; for answer 0 the player's pendingAction is also set to 0.
   * Without a confirm, choiceTrack stays -1 and the choice stays pending.
   */
  private void handleChoice()
  {
    int resetAction;
    if (GameEngine.isPressed(12368))
      this.selectedOption = (this.selectedOption == 1 ? 0 : 1);
    int choiceTrack = -1;
    if (GameEngine.isPressed(49184))
    {
      GameEngine.playSound(22);
      if (this.selectedOption == 0)
      {
        choiceTrack = this.choiceYesTrack;
        this.choicePending = false;
        resetAction = 1;
      }
      else
      {
        choiceTrack = this.choiceNoTrack;
        this.choicePending = false;
        resetAction = 0;
      }
    }
    else {
      resetAction = 0;
    }
    GameObject trigger = GameEngine.findObjectById(choiceTrack);
    if ((trigger != null) && (trigger.type == 104) && (trigger.params[2] == 11))
    {
      trigger.trigger();
      if (resetAction != 0)
        GameEngine.player.pendingAction = 0;
    }
  }

  /**
   * Resets per-run state and leaves frame at -1, so nothing plays until begin(). skippable,
   * interrupted, paused and choicePending are kept. index must be a valid index into
   * GameEngine.tileData.
   */
  public final void loadTrack(int index, GameObject target)
  {
    this.targetObject = target;
    this.frame = -1;
    this.endPending = false;
    this.looping = false;
    this.on = false;
    this.followMode = false;
    this.lastDeltaX = 0;
    // Each track is an array of byte layers; layer[0] is the layer type, and bytes 2 and 3 hold
    // the uid for object layers.
    byte[][] layers = GameEngine.tileData[index];
    this.layerPositions = new int[layers.length];
    for (int layerIndex = 0; layerIndex < layers.length; layerIndex++)
    {
      byte[] layer = layers[layerIndex];
      // each layer stores its start offset in its last two bytes
      this.layerPositions[layerIndex] = ((layer[(-2 + layer.length)] & 0xFF) + ((layer[(-1 + layer.length)] & 0xFF) << 8));
    }
    this.trackIndex = index;
  }

  /**
   * Loads with no target object and leaves frame at -1, so begin() is still needed.
   */
  public final void startTrack(int index)
  {
    loadTrack(index, null);
  }

  /**
   * Draws only while the main track has a choice pending, using this instance's selectedOption.
   * Option 0 (string 6) is drawn at x 60 and option 1 (string 7) at x 180, both at y 160; the
   * highlighted one uses frame 115 and text 2 pixels lower, the other frame 114 and text 2 pixels
   * higher.
   */
  final void paint(Graphics graphics)
  {
    if (GameEngine.activeSequence.choicePending)
    {
      GameEngine.fonts[5].setPalette(3);
      int frameOffset = 0;
      int textOffset = -2;
      if (this.selectedOption == 0)
      {
        frameOffset = 1;
        textOffset = 2;
      }
      GameEngine.sprites[8].drawFrameTransformed(graphics, 114 + frameOffset, 0, 60, 160, 0);
      GameEngine.fonts[5].drawTextWithFlags(graphics, GameEngine.getString(6), 60, textOffset + 160, 3);
      frameOffset = 0;
      textOffset = -2;
      if (this.selectedOption == 1)
      {
        frameOffset = 1;
        textOffset = 2;
      }
      GameEngine.sprites[8].drawFrameTransformed(graphics, 114 + frameOffset, 0, 180, 160, 0);
      GameEngine.fonts[5].drawTextWithFlags(graphics, GameEngine.getString(7), 180, textOffset + 160, 3);
    }
  }

  public final void begin()
  {
    // Clears interrupted so a new run starts unskipped; a busy player is interrupted only when
    // this is the main track.
    this.interrupted = false;
    this.frame = 0;
    if ((GameEngine.activeSequence != null) && (GameEngine.activeSequence == this) && (GameEngine.player.busy))
      GameEngine.player.interrupt();
  }

  /**
   * Sets frame to -2 so isBlocking reports true. Camera and player are reset only for the main track.
   * A pending end, set by a type 1 layer, picks the next game state: 7 if the player is dead, 10
   * when interacting with a type 26 object, else 1.
   */
  public final void stop()
  {
    this.skippable = false;
    this.interrupted = false;
    this.frame = -2;
    if (GameEngine.activeSequence == this)
    {
      GameEngine.cameraTarget = null;
      // An active player not in state 8 is put into animation 7 and state 4.
      if ((GameEngine.player != null) && (GameEngine.player.isActive()) && (GameEngine.player.state != 8))
      {
        GameEngine.player.setAnimation(7, -1);
        GameEngine.player.state = 4;
      }
    }
    if (this.endPending)
    {
      if ((GameEngine.player != null) && (GameEngine.player.isDead()))
      {
        GameEngine.setScreenState(7);
        GameEngine.setSoftKeys(-3, -2, false);
      }
      else if ((GameEngine.player != null) && (GameEngine.player.interactTarget != null) && (GameEngine.player.interactTarget.type == 26))
      {
        GameEngine.setScreenState(10);
        GameEngine.setSoftKeys(-3, -2, false);
      }
      else
      {
        GameEngine.setScreenState(1);
        GameEngine.setSoftKeys(-3, -2, false);
        GameEngine.hintTimer = 32;
      }
    }
    // A looping track restarts at once, so after stop() it is running again and isBlocking is false.
    if (this.looping)
    {
      restartTrack();
    }
    else
    {
      // update returns before reading layerPositions again, because frame is now -2.
      this.layerPositions = null;
      this.targetObject = null;
    }
  }

  public final void pause()
  {
    this.paused = true;
  }

  public final void resume()
  {
    this.paused = false;
  }

  /**
   * A track that is loaded but not begun (frame -1) is not blocking, although isRunning is false
   * for it.
   */
  public final boolean isBlocking()
  {
    return (this.trackIndex < 0) || (this.frame == -2);
  }

  /**
   * Each call plays one frame: the current frame number is kept as currentFrame, frame is
   * incremented, and every layer's current record is processed against currentFrame. A record is
   * read again on each frame before its key frame and consumed on or after it.
   */
  public final void update()
  {
    if (this.choicePending)
    {
      handleChoice();
      return;
    }
    this.queuedTrack = -1;
    GameObject commandObject = null;
    // Skipping sets interrupted, which suppresses sounds, dialogs, cutscenes and stages for the
    // rest of the run and lets the track run through pause and the frame divisor.
    if ((this.skippable) && (GameEngine.isPressed(65536)))
    {
      GameEngine.playSound(19);
      this.interrupted = true;
      GameEngine.onTrackSkipped();
      if (GameEngine.cutscene != null)
      {
        GameEngine.cutscene.close();
        TileMap.clearAll();
        GameEngine.cutscene = null;
      }
    }
    // A paused track waits unless it was skipped.
    if (((this.paused) && (!this.interrupted)) || (this.trackIndex < 0))
      return;
    // Both -1 (loaded, not begun) and -2 (stopped) wait here.
    if (this.frame < 0)
      return;
    byte[][] layers = GameEngine.tileData[this.trackIndex];
    short currentFrame = this.frame;
    // with frame skipping on, the track only advances every difficulty ticks
    if ((!this.interrupted) && (GameEngine.divisorEnabled) && (GraphicsHelper.frameCount % GameEngine.difficulty != 0))
      return;
    // Reached only on ticks the divisor lets through, such as ticks where frameCount is a multiple
    // of 3 when difficulty is 3, or on every tick once skipped.
    this.frame++;
    // Cleared by any layer that still has records after this frame; if no layer has any, stop()
    // ends or restarts the track.
    boolean finished = true;
    for (int layerIndex = 0; layerIndex < layers.length; layerIndex++)
    {
      GameObject layerObject = null;
      byte[] layer = layers[layerIndex];
      // Finished layers are skipped, and nothing in them runs again.
      if (this.layerPositions[layerIndex] >= -2 + layer.length)
        continue;
      byte layerType = layer[0];
      switch (layerType)
      {
      // A type 1 layer sets screen state 2 and endPending again on every frame while it still has
      // records.
      case 1:
        GameEngine.setScreenState(2);
        this.endPending = true;
        break;
      case 2:
      {
        int uid = (layer[2] & 0xFF) + ((layer[3] & 0xFF) << 8);
        if (this.targetObject != null)
          layerObject = this.targetObject;
        else
          layerObject = GameEngine.findObjectById(uid);
        // On the first frame the object's two lowest flag bits are cleared (mask -4).
        if ((currentFrame == 0) && (layerObject != null))
          layerObject.flags &= -4;
        if (layerObject == null)
          new StringBuffer("unknow uid=").append(uid).append(" in CTRACK OBJ LAYER");
        break;
      }
      case 3:
      {
        // The uid is built from the signed word in the top 16 bits, the track index shifted by 8
        // and the layer index: word 5, track 2 and layer 1 give 327680 + 512 + 1 = 328193.
        int uid = ((short)((layer[2] & 0xFF) + ((layer[3] & 0xFF) << 8)) << 16) + (this.trackIndex << 8) + layerIndex;
        if (this.targetObject != null)
          layerObject = this.targetObject;
        else
          layerObject = GameEngine.findObjectById(uid);
        if (layerObject == null)
          new StringBuffer("unknow uid=").append(uid).append(" in SI");
        break;
      }
      }
      int position = this.layerPositions[layerIndex];
      int targetX = 0;
      int targetY = 0;
      // targetFrame stays -1 unless a move entry is read before or on its key frame; in that case
      // no interpolation happens for this layer.
      short targetFrame = -1;
      // key frame: frame number, command count, then the commands
      short keyFrame = (short)((layer[position] & 0xFF) + ((layer[(position + 1)] & 0xFF) << 8));
      int countOffset = position + 2;
      int cursor = countOffset + 1;
      byte commandCount = layer[countOffset];
      for (int command = 0; command < commandCount; command++)
      {
        int argOffset = cursor + 1;
        // The opcode byte is signed, so bytes from 0x80 up are negative and reach the default
        // case, which skips only that byte.
        int opcode = layer[cursor];
        if (opcode >= 100)
        {
          argOffset += executeOpcode(opcode, layer, argOffset, currentFrame, keyFrame);
          // On its key frame opcode 110 may have replaced GameEngine.activeSequence, so the rest
          // of this update is abandoned and no cursor moves.
          if ((opcode == 110) && (currentFrame == keyFrame))
            return;
          cursor = argOffset;
          continue;
        }
        switch (opcode)
        {
        case 11:
        case 12:
        case 21:
        case 31:
        case 41:
        {
          // Move entries carry signed x and y words in pixels; when a record holds several, the
          // last one sets the target.
          short x = (short)((layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8));
          argOffset += 2;
          int y = (short)((layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8));
          cursor = argOffset + 2;
          if (currentFrame <= keyFrame)
          {
            // Opcode 12 shifts the point by -120 and -160, so 300,400 gives 180,240. Opcodes 11
            // and 12 then clamp it to cameraOrigin[7] through [10], and other move opcodes use the
            // point directly.
            if (opcode == 12)
            {
              targetX = x - 120;
              y -= 160;
            }
            else
            {
              targetX = x;
            }
            if ((opcode != 11) && (opcode != 12))
            {
              targetY = y;
            }
            else
            {
              targetX = GameEngine.clamp(targetX, GameEngine.cameraOrigin[7], GameEngine.cameraOrigin[8]);
              targetY = GameEngine.clamp(y, GameEngine.cameraOrigin[9], GameEngine.cameraOrigin[10]);
            }
            targetFrame = keyFrame;
          }
          continue;
        }
        case 22:
        case 32:
        case 42:
          // Applied on or after the key frame, so a record reached late still takes effect; the
          // byte is read unsigned, so -1 becomes 255.
          if (keyFrame <= currentFrame)
          {
            int animation = layer[argOffset];
            if (animation < 0)
              animation += 256;
            if (layerObject != null)
              layerObject.setAnimation(animation, -1);
          }
          cursor = argOffset + 1;
          continue;
        case 23:
        case 43:
          if (keyFrame <= currentFrame)
          {
            // A four-byte little-endian mask is ORed into flags, and onFlagsChanged runs
            // afterwards.
            int mask = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8) + ((layer[(argOffset + 2)] & 0xFF) << 16) + ((layer[(argOffset + 3)] & 0xFF) << 24);
            if (layerObject != null)
            {
              layerObject.flags = mask | layerObject.flags;
              layerObject.onFlagsChanged();
            }
          }
          cursor = argOffset + 4;
          continue;
        case 24:
        case 44:
          if (keyFrame <= currentFrame)
          {
            // The bits of the same four-byte mask are cleared from flags, without a change
            // callback.
            int mask = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8) + ((layer[(argOffset + 2)] & 0xFF) << 16) + ((layer[(argOffset + 3)] & 0xFF) << 24);
            if (layerObject != null)
              layerObject.flags = ~mask & layerObject.flags;
          }
          cursor = argOffset + 4;
          continue;
        case 25:
          // Field entries run only on the exact key frame and take 4 argument bytes in every case;
          // field 0 reads the counter as an unsigned word.
          if (keyFrame == currentFrame)
          {
            int field = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8);
            if (layerObject != null)
              switch (field)
              {
              case 0:
                layerObject.counter = ((layer[(argOffset + 2)] & 0xFF) + ((layer[(argOffset + 3)] & 0xFF) << 8));
                break;
              case 1:
                if ((layerObject.flags & 0x10000) == 0)
                  layerObject.flags |= 65536;
                else
                  layerObject.flags &= -65537;
                break;
              case 2:
                layerObject.respawn();
                break;
              }
          }
          cursor = argOffset + 4;
          continue;
        case 34:
        case 35:
        case 36:
        {
          // These opcodes read an object uid first, or use targetObject when one is set.
          int uid = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8);
          argOffset += 2;
          if (this.targetObject != null)
            commandObject = this.targetObject;
          else
            commandObject = GameEngine.findObjectById(uid);
          break;
        }
        // These opcodes carry no object word before their command words.
        case 37:
        case 38:
        case 39:
          break;
        default:
          // Any other opcode below 100 has no arguments.
          cursor = argOffset;
          continue;
        }
        // opcodes 34-39 carry a command with one to three arguments
        int argCount = (opcode - 34) % 3 + 1;
        int arg3 = -1;
        int arg1;
        // argCount is between 1 and 3, so the command id in arg1 is read in every case, and words
        // not read stay -1.
        if (argCount > 0)
        {
          arg1 = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8);
          argOffset += 2;
        }
        else
        {
          arg1 = -1;
        }
        int arg2;
        if (argCount >= 2)
        {
          arg2 = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8);
          argOffset += 2;
        }
        else
        {
          arg2 = -1;
        }
        if (argCount >= 3)
        {
          arg3 = (layer[argOffset] & 0xFF) + ((layer[(argOffset + 1)] & 0xFF) << 8);
          argOffset += 2;
        }
        if (commandObject != null)
        {
          cursor = argOffset;
          commandObject = null;
          continue;
        }
        // Unlike other commands, command 8 with three words runs on every frame up to the key
        // frame. Each frame adds the remaining distance divided by the remaining frames: value 20,
        // target 50, key frame 12 and current frame 9 give 4 steps and add 7. Truncation leftovers
        // are closed on the key frame, where steps is 1.
        if ((currentFrame <= keyFrame) && (argCount == 3) && (arg1 == 8))
        {
          // command 8 eases a parameter of the object arg2 towards arg3
          layerObject = GameEngine.findObjectById(arg2);
          int steps = keyFrame - currentFrame + 1;
          if ((layerObject != null) && (layerObject.type == 0))
          {
            layerObject.params[14] += (arg3 - layerObject.params[14]) / steps;
          }
          else if ((layerObject != null) && (layerObject.type == 8))
          {
            layerObject.params[1] += (arg3 - layerObject.params[1]) / steps;
          }
          else if ((layerObject != null) && (layerObject.type == 1))
          {
            layerObject.params[11] += (arg3 - layerObject.params[11]) / steps;
          }
          else if ((layerObject != null) && (layerObject.type == 5))
          {
            layerObject.params[14] += (arg3 - layerObject.params[14]) / steps;
          }
          else if ((layerObject != null) && (layerObject.type == 26))
          {
            layerObject.params[0] += (arg3 - layerObject.params[0]) / steps;
          }
          cursor = argOffset;
          continue;
        }
        // All other commands run once, on the exact key frame.
        if (keyFrame == currentFrame)
        {
          applyCommand(arg1, arg2, arg3, argCount);
          // Command 2 with a target of 0 or less may have stopped this instance as the main track,
          // so processing ends here.
          if ((arg1 == 2) && (arg2 <= 0) && (argCount == 3))
            return;
        }
        cursor = argOffset;
      }
      // The cursor moves only once the key frame is reached; before that, the same record is read
      // again on the next frame.
      if (keyFrame == currentFrame)
        this.layerPositions[layerIndex] = cursor;
      else if (keyFrame < currentFrame)
        this.layerPositions[layerIndex] = cursor;
      if (this.layerPositions[layerIndex] < -2 + layer.length)
        finished = false;
      // Interpolation divides the remaining distance by the remaining frames. Example: camera x
      // 100, target 160, key frame 10, current frame 7 give 4 steps, so x goes to 115, then 130
      // and 145, and reaches 160 on the key frame.
      if (targetFrame >= 0)
      {
        if (layerType == 1)
        {
          int currentX = GameEngine.cameraX2;
          GameEngine.cameraX2 = currentX + (targetX - currentX) / (targetFrame - currentFrame + 1);
          int currentY = GameEngine.cameraY;
          GameEngine.cameraY = currentY + (targetY - currentY) / (targetFrame - currentFrame + 1);
        }
        else if (layerObject != null)
        {
          // Object positions are fixed point, so the step is worked out in pixels (position >> 8)
          // and added back shifted left by 8.
          int stepX = (targetX - (layerObject.posX >> 8)) / (targetFrame - currentFrame + 1);
          int stepY = (targetY - (layerObject.posY >> 8)) / (targetFrame - currentFrame + 1);
          if (this.followMode)
            this.lastDeltaX = stepX;
          layerObject.posX = (stepX << 8) + layerObject.posX;
          layerObject.posY += stepY << 8;
        }
      }
    }
    if (finished)
      stop();
    // A track queued by command 2 for this instance's own object replaces the current run: stop,
    // reload with no target object, then begin.
    if (this.queuedTrack != -1)
    {
      stop();
      startTrack(this.queuedTrack);
      begin();
    }
  }

  public final boolean isRunning()
  {
    // True only between begin() and stop() for a loaded track, or again after a looping restart.
    return (this.trackIndex >= 0) && (this.frame >= 0);
  }

  /**
   * Gives the camera back after the main track stopped: clears both overrides set by opcode 113.
   */
  public static void releaseAll()
  {
    cameraOverridePlayer = false;
    cameraOverrideOther = false;
  }
}
