/*
 * Runs one scripted task through its life by reacting to numbered events in sendEvent. Event 1000
 * offers it (state 1) and 1001 starts it (state 2): the task claims the slot in params[22], resets
 * its counters and attaches its actors. While it runs, onUnitAction, onActorEvent and
 * checkAutoTrigger feed counters into checkCompletion. Success sends 1007 (state 3) and then 1008
 * (state 4), and failure sends 1009 (state 5); tasks in slot 2 go back to idle on either path. The
 * static fields and GameEngine.taskSlots / pendingTasks hold state that every task shares, and
 * actors are linked through a per-actor refCount and flag 268435456.
 */
package com.solsatra.android.GloftEA91.MCGwildwestguns;

import java.util.Vector;

public final class Task extends GameEntity {
   static String statusText = "";
   /**
    * Set to false whenever the task enters state 3, 4 or 5.
    */
   static boolean transitioning = false;
   /**
    * Set to null in finishLevel for task types 1 and 24.
    */
   static Unit2 lastPrimaryUnit = null;
   /**
    * Set to null in finishLevel for task types 1 and 24.
    */
   static Task lastPrimaryTask = null;
   /**
    * Location used for the camera focus; it stays -1 until startTaskAtLevel is given a location
    * whose object exists.
    */
   private int levelId = -1;
   // State code, saved in 4 bits: -1 idle, 1 offered, 2 running, 3 completing, 4 done, 5 ended, 6 aborted.
   int state = -1;
   /**
    * Actor the task currently points the player at; removeActor sets it to null when that actor
    * leaves the task.
    */
   GameEntity targetActor = null;
   /**
    * Counts onUnitAction calls; checkCompletion compares it with params[9] for types 1, 2, 3, 5
    * and 24.
    */
   int actionCount = 0;
   /**
    * Used only by slot-2 tasks: set to 2 when the task starts, lowered by one each time another
    * task starts while this one is not running, and canStart refuses the task while it is above 0.
    */
   private int cooldownCount = -1;
   /**
    * Counts qualifying actor events for types 4 and 24; compared with params[11].
    */
   private int killCount = 0;
   /**
    * Set to zero only in resetTarget, not in resetCounters; raised by incrementAttempts and
    * checked against params[4] for type 22.
    */
   private int attemptCount = 0;
   private boolean primaryDone = false;
   boolean secondaryDone = false;
   /**
    * Snapshot of GameEngine.gameTime at start; resetTarget zeroes gameTime first, so this is 0
    * when the task starts.
    */
   private int startElapsed;
   /**
    * Raised only when a slot-1 task completes; canStart requires it to reach params[28].
    */
   static int completedTaskCount = 0;
   /**
    * Last non-zero reward computed in finishLevel.
    */
   static int rewardAmount = 0;

   /**
    * Forwards the event together with the task's params[3]; an unknown task id is ignored.
    */
   public static void notifyTaskEvent(int eventId, int taskId) {
      Task task = getTaskById(taskId);
      if(task != null) {
         GameEngine.notifyEvent(eventId, task.params[3], taskId);
      }

   }

   /**
    * Sends the start event only from idle (-1) or offered (1), so a running or finished task is
    * not restarted. If the location object does not exist, the task keeps its previous levelId.
    */
   public static void startTaskAtLevel(int locationId, int taskId) {
      Task task = getTaskById(taskId);
      if(task != null && task.canStart()) {
         if(GameEntity.findObject(locationId) != null) {
            task.levelId = locationId;
         }

         if(task.state == -1 || task.state == 1) {
            task.sendEvent(1001);
         }

      }
   }

   /**
    * Returns null when no task has the id; callers null-check the result.
    */
   public static Task getTaskById(int taskId) {
      return (Task)GameEngine.findEntity(GameEngine.tasks, GameEngine.taskCount, taskId);
   }

   public static boolean peekTask(int taskId) {
      getTaskById(taskId);
      return false;
   }

   /**
    * Skips null entries and returns the first actor whose ownerId matches, or null.
    */
   private static Unit2 findUnitById(int id) {
      for(int i = 0; i < GameEngine.actors.size(); ++i) {
         Unit2 unit = (Unit2)GameEngine.actors.elementAt(i);
         if(unit != null && id == unit.ownerId) {
            return unit;
         }
      }

      return null;
   }

   /**
    * Unlike findUnitById, it does not null-check the elements, so the actor list must hold no null
    * entries.
    */
   public static Unit2 findEntityById(int id) {
      Vector actors = GameEngine.actors;
      int count = actors.size();

      for(int i = 0; i < count; ++i) {
         GameEntity entity = (GameEntity)actors.elementAt(i);
         if(entity.ownerId == id) {
            return (Unit2)entity;
         }
      }

      return null;
   }

   /**
    * True only for a running task whose params[index] equals value.
    */
   static boolean hasDataValue(Task task, int index, int value) {
      return isActive(task) && task.params[index] == value;
   }

   static boolean isActive(Task task) {
      return task != null && task.state == 2;
   }

   /**
    * The state is set to 6 before event 1016, so cleanupTask → updateStateActors takes the abort
    * branch and clears the primary actor's effect.
    */
   private static void abortTask(Task task) {
      if(task != null) {
         task.state = 6;
         task.sendEvent(1016);
      }

   }

   /**
    * A non-negative animation shows the effect sprite from spriteTable[1][4] on a Unit, reusing
    * its SpriteActor when it already holds that sprite; a negative value removes the effect. For
    * kind-19 actors, flag 8 is set for animation 30 or -1 and cleared for any other non-negative
    * value, so 31 clears it; other negative values leave it as it is.
    */
   private static void applyActorEffect(Unit2 actor, int animation) {
      boolean noEffect = false;
      if(actor instanceof Unit) {
         Unit unit = (Unit)actor;
         if(animation >= 0) {
            SpriteActor effect = unit.effectSprite;
            Sprite sprite = GameEngine.spriteTable[1][4];
            if(effect == null || effect.sprite != sprite) {
               unit.effectSprite = new SpriteActor(sprite, 0, 0);
            }

            unit.effectSprite.playAnim(animation, -1);
         } else {
            unit.effectSprite = null;
         }
      }

      if(actor != null && actor.kind == 19) {
         if(30 == animation || animation == -1) {
            noEffect = true;
         }

         if(noEffect) {
            actor.setFlagBits(8);
         } else if(animation >= 0) {
            actor.clearFlagBits(8);
         }
      }

   }

   /**
    * Affects only other slot-2 tasks that are not running, and never takes a cooldown below zero.
    */
   private static void decrementSiblingCooldown(Task current) {
      for(int i = 0; i < GameEngine.taskCount; ++i) {
         if(GameEngine.tasks[i] != null && GameEngine.tasks[i].params[22] == 2 && current != GameEngine.tasks[i] && GameEngine.tasks[i].state != 2) {
            Task sibling = GameEngine.tasks[i];
            if(sibling.params[22] == 2 && sibling.cooldownCount > 0) {
               --sibling.cooldownCount;
            }
         }
      }

   }

   /**
    * With true, HUD flag 8 is turned off only when at least one building exists; with false, it is
    * always turned on. finishTask and finishLevel pass true once no task slot is occupied.
    */
   private static void setPauseState(boolean paused) {
      if(paused) {
         if(Building.countBuildings() > 0) {
            GameEngine.setHudFlag(GameEngine.hud, 8, false);
         }
      } else {
         GameEngine.setHudFlag(GameEngine.hud, 8, true);
      }

   }

   private void removeActorById(Vector list, int id) {
      GameEntity entity = GameEngine.findEntity(id);
      this.removeEntity(list, entity, false);
   }

   /**
    * Walks backwards because removeActor can remove the current element, and going backwards keeps
    * the indices of unvisited elements valid. With keepOwner, actors still leave the list once
    * their refCount reaches 0, but they keep their task link and flag.
    */
   private void removeOwnedActors(Vector list, boolean keepOwner) {
      for(int i = list.size() - 1; i >= 0; --i) {
         Unit2 actor = (Unit2)list.elementAt(i);
         if(actor.task == this) {
            this.removeEntity(list, actor, keepOwner);
         }
      }

   }

   /**
    * Among this task's actors of the given kind, the pick is replaced whenever
    * player.isFartherFrom(candidate, best) holds. Returns null if the task owns no actor of that
    * kind.
    */
   private Unit2 findOwnedActor(Vector list, int kind) {
      Unit2 best = null;

      for(int i = list.size() - 1; i >= 0; --i) {
         Unit2 candidate = (Unit2)list.elementAt(i);
         if(candidate.task == this && candidate.kind == kind && (best == null || GameEngine.player.isFartherFrom(candidate, best))) {
            best = candidate;
         }
      }

      return best;
   }

   /**
    * Selects actors by task type. Type 1 takes kind-7 actors whose params[3] matches this task's
    * params[8] and whose params[4] is this task's ownerId. Types 4 and 23 take actors whose
    * targetId is this task. Type 24 takes either kind. Other types add nothing.
    */
   private void collectRelatedActors(Vector list) {
      GameEntity[] entities = GameEngine.entities;
      int count = GameEngine.entityCount;

      for(int i = 0; i < count; ++i) {
         GameEntity entity = entities[i];
         if(entity instanceof Unit2) {
            Unit2 actor = (Unit2)entity;
            boolean related = false;
            switch(this.params[1]) {
            case 1:
               if(actor.kind == 7) {
                  if(actor.params[3] == this.params[8] && actor.params[4] == this.ownerId) {
                     related = true;
                  } else {
                     related = false;
                  }
               }
               break;
            case 4:
            case 23:
               related = actor.targetId == this.ownerId;
               break;
            case 24:
               related = actor.kind == 7 && actor.params[3] == this.params[8] || actor.targetId == this.ownerId;
            }

            if(related) {
               this.addToTaskList(list, actor);
            }
         }
      }

   }

   /**
    * Undoes the type-specific setup from onActorAdded first. Type 20 sets flag 4096 again on the
    * kind-9 target, and type 23 returns actors to mode 0 unless they are one of three key ids. The
    * actor is detached only when its last reference goes; the count is clamped at 0.
    */
   private void removeActor(Vector list, Unit2 actor, boolean keepOwner) {
      new StringBuffer("OnActorBeRemoved: ").append(actor.ownerId);
      switch(this.params[1]) {
      case 20:
         if(actor.ownerId == this.params[24] && actor.kind == 9) {
            actor.setFlagBits(4096);
         }
         break;
      case 23:
         if(actor.ownerId != this.params[5] && actor.ownerId != this.params[12] && actor.ownerId != this.params[13]) {
            GameEngine.setActorMode((GameEntity)actor, 0);
         }
      }

      if(this.targetActor == actor) {
         this.targetActor = null;
      }

      if(--actor.refCount <= 0) {
         actor.refCount = 0;
         if(!keepOwner) {
            actor.task = null;
         }

         list.removeElement(actor);
         if(!keepOwner) {
            actor.clearFlagBits(268435456);
         }
      }

   }

   private void removeEntity(Vector list, GameEntity entity, boolean keepOwner) {
      if(entity instanceof Unit2) {
         this.removeActor(list, (Unit2)entity, keepOwner);
      }

   }

   /**
    * Integer division rounds down, so the result stays 0 until a full TICKS_PER_UNIT ticks have
    * passed since the start.
    */
   final int getElapsedUnits() {
      return (GameEngine.gameTime - this.startElapsed) / Constants.TICKS_PER_UNIT;
   }

   /**
    * Only params[16] sets the amount. For type 10 with isPlayerActive false, it is halved with
    * integer division, so 25 gives 12.
    */
   private int computeRewardAmount() {
      int divisor;
      if(this.params[1] == 10 && !this.isPlayerActive()) {
         divisor = 2;
      } else {
         divisor = 1;
      }

      return this.params[16] / divisor;
   }

   /**
    * Returns isDead() of the Unit whose ownerId is params[24]; false when there is no such actor
    * or it is not a Unit.
    */
   private boolean isPlayerActive() {
      Unit2 actor = findUnitById(this.params[24]);
      boolean active = false;
      if(actor instanceof Unit) {
         Unit unit = (Unit)actor;
         if(unit != null) {
            active = unit.isDead();
         }
      }

      return active;
   }

   private boolean isSecondaryTask() {
      boolean secondary;
      if(this.params[22] == 2) {
         secondary = true;
      } else {
         secondary = false;
      }

      return secondary;
   }

   /**
    * A target that cannot be found counts as not alive.
    */
   private boolean isTargetAlive() {
      Unit2 target = findEntityById(this.params[24]);
      boolean alive;
      if(target == null) {
         alive = false;
      } else {
         alive = target.isAlive();
      }

      return alive;
   }

   /**
    * True when the params[24] actor is missing or the player is not within params[26] of it. For
    * type 14, range is checked only when the target has a leaderUnit; without one the result is
    * false. The type-14 branch casts the target to Unit.
    */
   private boolean isTargetAvailable() {
      Unit2 target = findEntityById(this.params[24]);
      boolean available;
      if(target == null) {
         available = true;
      } else {
         boolean outOfRange;
         switch(this.params[1]) {
         case 14:
            Unit unit = (Unit)target;
            if(unit.leaderUnit != null && !GameEngine.player.isWithinRangeOf(unit, this.params[26])) {
               outOfRange = true;
            } else {
               outOfRange = false;
            }
            break;
         default:
            if(!GameEngine.player.isWithinRangeOf(target, this.params[26])) {
               outOfRange = true;
            } else {
               outOfRange = false;
            }
         }

         available = false;
         if(outOfRange) {
            available = true;
         }
      }

      return available;
   }

   /**
    * A slot-2 task still in cooldown is never ready. Otherwise the gates are applied in order:
    * completedTaskCount must reach params[28], then the params[21] gate (0 player level, 1 has a
    * leader, 3 coins strictly above params[27], others none), then the params[6] task, if it
    * exists, must be in state 4. Example: params[28]=2 with one completed task fails at the first
    * gate.
    */
   final boolean canStart() {
      boolean ready = false;
      boolean dialogOpen = GameEngine.dialogOpen;
      if(this.params[22] != 2 || this.cooldownCount <= 0) {
         new StringBuffer("check SECONDARY_TASK_FINISH_TOTAL: ").append(this.params[28]).append(", current = ").append(completedTaskCount);
         ready = this.params[28] <= completedTaskCount;

         switch(this.params[21]) {
         case 0:
            new StringBuffer("check REQUIRED_LEVEL: ").append(this.params[7]).append(", current = ").append(GameEngine.playerLevel);
            ready &= this.params[7] <= GameEngine.playerLevel;
            break;
         case 1:
            ready &= GameEngine.player.leaderUnit != null;
            break;
         case 3:
            ready &= this.params[27] < GameScreen.coins;
         }

         if(ready) {
            Task prerequisite = getTaskById(this.params[6]);
            if(prerequisite != null) {
               ready &= prerequisite.state == 4;
            }
         }
      }

      return ready;
   }

   private void addActorById(Vector list, int id) {
      GameEntity entity = GameEngine.findEntity(id);
      this.addToTaskList(list, entity);
   }

   private static void abortAllTasks() {
      Vector pending = GameEngine.pendingTasks;

      for(int i = pending.size() - 1; i >= 0; --i) {
         Task task = (Task)pending.elementAt(i);
         abortTask(task);
      }

   }

   /**
    * Detaches actors with keepOwner true, so they stay linked to this task and keep their flag.
    */
   private void cleanupTask() {
      GameEngine.clearEffects();
      this.updateStateActors();
      this.removeOwnedActors(GameEngine.actors, true);
   }

   /**
    * True when the slot named by params[22] holds a running task, which may be this task itself;
    * resetTarget then does not start. Slot -1 always gives false.
    */
   private boolean isPrerequisiteDone() {
      boolean occupied = false;
      short slot = this.params[22];
      if(slot != -1) {
         Task[] slots = GameEngine.taskSlots;

         for(int i = 0; i < slots.length; ++i) {
            if(slot == i && isActive(slots[i])) {
               occupied = true;
               break;
            }
         }
      }

      return occupied;
   }

   /**
    * The task link is set before the type-specific setup runs. Type 20 clears flag 4096 and
    * hasTarget on the target actor; type 23 puts each actor in mode 1. Flag 268435456 marks
    * membership, and actors outside GameEngine.isInBounds are activated.
    */
   private void onActorAdded(Unit2 actor) {
      new StringBuffer("OnActorBeAdded: ").append(actor.ownerId);
      actor.task = this;
      switch(this.params[1]) {
      case 20:
         if(actor.ownerId == this.params[24]) {
            actor.clearFlagBits(4096);
            if(actor instanceof Unit) {
               ((Unit)actor).hasTarget = false;
            }
         }
         break;
      case 23:
         GameEngine.setActorMode((GameEntity)actor, 1);
      }

      actor.setFlagBits(268435456);
      if(!GameEngine.isInBounds(actor.bounds)) {
         actor.activate();
      }

   }

   /**
    * Leaves attemptCount and state unchanged.
    */
   private void resetCounters() {
      this.actionCount = 0;
      this.killCount = 0;
      this.primaryDone = false;
      this.secondaryDone = false;
      this.startElapsed = 0;
   }

   /**
    * Each task type has its own success test, and a pass sends 1007, which moves the task into
    * state 3. Example for type 24: params[9]=3 and params[11]=2 with actionCount 3 and killCount 1
    * does not complete. Types in the empty group never complete here and rely on events 1013, 1019
    * or 1020.
    */
   private void checkCompletion() {
      boolean complete = false;
      switch(this.params[1]) {
      case 0:
      case 23:
         complete = this.primaryDone;
         break;
      case 1:
      case 2:
      case 3:
      case 5:
         if(this.actionCount >= this.params[9]) {
            complete = true;
         }
         break;
      case 4:
         if(this.killCount >= this.params[11]) {
            complete = true;
         }
         break;
      case 6:
      case 8:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 18:
      case 21:
      case 25:
      case 26:
      case 27:
      default:
         break;
      case 7:
         complete = this.isTargetAlive();
         break;
      case 9:
         complete = this.secondaryDone;
         break;
      case 10:
         if(!this.isPlayerActive() && this.isTargetAlive()) {
            complete = false;
         } else {
            complete = true;
         }
         break;
      case 14:
         Unit unit = (Unit)findEntityById(this.params[24]);
         if(unit != null && unit.unitState == 1000) {
            complete = true;
         }
         break;
      case 17:
         complete = this.isPlayerActive();
         break;
      case 19:
         GameEntity leader = GameEngine.player.leaderUnit;
         if(this.primaryDone && leader != null && leader.ownerId == this.params[24]) {
            complete = true;
         } else {
            complete = false;
         }
         break;
      case 24:
         if(this.actionCount >= this.params[9] && this.killCount >= this.params[11]) {
            complete = true;
         } else {
            complete = false;
         }
      }

      if(complete) {
         this.sendEvent(1007);
      }

   }

   /**
    * Moves to state 3 and lets updateStateActors mark the params[13] actor, then releases the
    * params[24] actor. When params[13] is not positive there is no follow-up actor, so 1008 is
    * sent at once; otherwise event 1004 in state 3 leads to 1008.
    */
   private void enterSpawnState() {
      this.state = 3;
      transitioning = false;
      this.updateStateActors();
      this.removeActorById(GameEngine.actors, this.params[24]);
      GameEngine.activateGroup(this.params[13], 8, false);
      if(this.params[13] <= 0) {
         this.sendEvent(1008);
      }

   }

   /**
    * Counts any occupied slot, whatever that task's state is.
    */
   private static boolean anyTaskRunning() {
      boolean running = false;

      for(int i = 0; i < GameEngine.taskSlots.length; ++i) {
         if(GameEngine.taskSlots[i] != null) {
            running = true;
            break;
         }
      }

      return running;
   }

   /**
    * Failure or exit path: state 5, with actors fully unlinked (keepOwner false). Type 25
    * refreshes the scene twice. After the slot is freed and the counters are reset, a slot-2 task
    * returns to idle so it can be offered again. Any other task resets level state 6, sends the
    * player back to its leader and switches to phase 1.
    */
   private void finishTask() {
      this.state = 5;
      transitioning = false;
      this.updateStateActors();
      this.removeOwnedActors(GameEngine.actors, false);
      if(this.params[1] == 25) {
         GameEngine.refreshScene();
      }

      GameEngine.refreshScene();
      if(this.params[22] != 2) {
         GameEngine.clearEffects();
      }

      if(this.params[18] > 0) {
         GameEngine.focusX = GameEntity.getTargetX(this.levelId);
         GameEngine.focusY = GameEntity.getTargetY(this.levelId);
         GameEngine.showMessage(this.params[18]);
      }

      if(this.params[22] != -1) {
         GameEngine.taskSlots[this.params[22]] = null;
      }

      if(!anyTaskRunning()) {
         setPauseState(true);
      }

      this.resetCounters();
      if(this.params[22] == 2) {
         GameEntity.idleFrameCounter = 0;
         this.state = -1;
      } else {
         GameEngine.setLevelState(6, false);
         if(GameEngine.player.leaderUnit != null) {
            GameEngine.player.leaderUnit.resetTimer = 0;
            GameEngine.player.returnToLeader(false);
         }

         GameEngine.setPhase(1);
      }
   }

   private void startIfReady() {
      if(this.state == 1) {
         this.sendEvent(1001);
      }

   }

   /**
    * Handles event 1004: a running type-19 task counts its primary goal as met, and a task in
    * state 3 goes on to finishLevel through 1008.
    */
   private void onStateChanged() {
      switch(this.state) {
      case 2:
         if(this.params[1] == 19) {
            this.primaryDone = true;
            this.checkCompletion();
         }
         break;
      case 3:
         this.sendEvent(1008);
      }

   }

   /**
    * On a running task, types 0 and 23 complete on their first tick. Type 22 succeeds while
    * attemptCount is at most params[4]: with params[4]=3, three attempts succeed and four fail.
    */
   private void onTaskTick() {
      if(this.state == 2) {
         switch(this.params[1]) {
         case 0:
         case 23:
            this.primaryDone = true;
            this.checkCompletion();
            break;
         case 22:
            if(this.attemptCount <= this.params[4]) {
               this.enterSpawnState();
            } else {
               this.finishTask();
            }
         }
      }

   }

   /**
    * Offers the task (state 1) only if canStart passes. It attaches the params[5] actor, which
    * updateStateActors marks with animation 29, and shows the intro message from params[20].
    */
   private void beginTask() {
      if(this.canStart()) {
         this.state = 1;
         GameEngine.focusX = GameEntity.getTargetX(this.levelId);
         GameEngine.focusY = GameEntity.getTargetY(this.levelId);
         if(this.params[1] == 6) {
            GameEngine.bonusLevel = true;
         }

         this.addActorById(GameEngine.actors, this.params[5]);
         this.updateStateActors();
         GameEngine.dialogShown = false;
         GameEngine.showMessage(this.params[20]);
      }

   }

   /**
    * With no lives left, the params[24] Unit is killed and the task takes the success path (1007);
    * otherwise the player is killed and the task fails (1009).
    */
   final void handleDefeat() {
      if(GameEngine.lives <= 0) {
         Unit2 target = findEntityById(this.params[24]);
         if(target instanceof Unit) {
            target.kill();
         }

         this.sendEvent(1007);
      } else {
         GameEngine.player.kill();
         this.sendEvent(1009);
      }
   }

   /**
    * Picks the actor set for the current state: primary actor when offered, related actors while
    * running, follow-up actor in state 3, clearing in states 4 and 5, and a reset when aborted.
    */
   private void updateStateActors() {
      switch(this.state) {
      case 1:
         this.assignPrimaryActor();
         break;
      case 2:
         this.collectRelatedActors(GameEngine.actors);
         this.updateTaskActors();
         break;
      case 3:
         this.assignSecondaryActors();
         break;
      case 4:
      case 5:
         this.clearActorEffects();
         break;
      case 6:
         this.resetPrimaryActor();
      }

   }

   private void resetPrimaryActor() {
      Unit2 actor = findEntityById(this.params[5]);
      applyActorEffect(actor, -1);
   }

   private void assignPrimaryActor() {
      Unit2 actor = findEntityById(this.params[5]);
      this.setTargetActor(actor);
      applyActorEffect(actor, 29);
   }

   /**
    * Clears effects on three actors, then points at the params[13] actor with animation 31, which
    * clears flag 8 on a kind-19 actor.
    */
   private void assignSecondaryActors() {
      Unit2 secondary = findEntityById(this.params[13]);
      this.setTargetActor(secondary);
      applyActorEffect(findEntityById(this.params[24]), -1);
      applyActorEffect(findEntityById(this.params[5]), -1);
      applyActorEffect(findEntityById(this.params[12]), -1);
      applyActorEffect(secondary, 31);
   }

   private void clearActorEffects() {
      short none = -1;
      Unit2 actor = findEntityById(this.params[24]);
      applyActorEffect(actor, none);
      actor = findEntityById(this.params[5]);
      applyActorEffect(actor, none);
      actor = findEntityById(this.params[12]);
      applyActorEffect(actor, none);
      actor = findEntityById(this.params[13]);
      applyActorEffect(actor, none);
   }

   @Override
   final void resetTarget() {
      if(!this.isPrerequisiteDone()) {
         setPauseState(false);
         if(this.params[22] != -1) {
            GameEngine.taskSlots[this.params[22]] = this;
         }

         if(GameEngine.pendingTasks.contains(this)) {
            GameEngine.pendingTasks.removeElement(this);
         }

         this.state = 2;
         this.actionCount = 0;
         this.killCount = 0;
         this.attemptCount = 0;
         this.primaryDone = false;
         this.secondaryDone = false;
         switch(this.params[1]) {
         case 1:
         case 2:
         case 3:
         case 24:
            if(this.params[1] == 1) {
               lastPrimaryTask = this;
            }
            break;
         case 6:
            GameEngine.bonusLevel = true;
         }

         GameEngine.gameTime = 0;
         this.startElapsed = GameEngine.gameTime;
         GameEngine.focusX = GameEntity.getTargetX(this.levelId);
         GameEngine.focusY = GameEntity.getTargetY(this.levelId);
         if(this.params[22] != 2) {
            abortAllTasks();
         }

         // Another task holding slot 2 is failed through 1009 and its slot cleared, so one slot-2
         // task runs at a time.
         if(GameEngine.taskSlots[2] != null && this != GameEngine.taskSlots[2]) {
            GameEngine.taskSlots[2].sendEvent(1009);
            GameEngine.taskSlots[2] = null;
         }

         if(this.params[22] == 2) {
            this.cooldownCount = 2;
         }

         decrementSiblingCooldown(this);
         this.addActorById(GameEngine.actors, this.params[12]);
         this.addActorById(GameEngine.actors, this.params[13]);
         this.addActorById(GameEngine.actors, this.params[24]);
         this.updateStateActors();
         this.checkCompletion();
         GameEngine.showMessage(this.params[17]);
         GameEngine.needsRedraw = true;
      }

   }

   /**
    * Sets the target for each type: the params[12] actor for 0/23, the next owned enemy for
    * 1/4/24, and the params[24] actor for 9/10/17/19/20. In every case it clears the primary
    * actor's effect and marks the params[13] actor with 30, which sets flag 8 on kind 19.
    */
   private void updateTaskActors() {
      switch(this.params[1]) {
      case 0:
      case 23:
         Unit2 marked = findEntityById(this.params[12]);
         this.setTargetActor(marked);
         applyActorEffect(marked, 31);
         break;
      case 1:
      case 4:
      case 24:
         this.selectTarget((Unit2)null);
         break;
      case 9:
      case 10:
      case 17:
      case 19:
      case 20:
         Unit2 target = findEntityById(this.params[24]);
         this.setTargetActor(target);
      }

      Unit2 primary = findEntityById(this.params[5]);
      applyActorEffect(primary, -1);
      Unit2 secondary = findEntityById(this.params[13]);
      applyActorEffect(secondary, 30);
   }

   /**
    * Releases the given actor first; null is accepted because removeEntity ignores anything that
    * is not a Unit2. No new target is chosen in state 3. Type 24 prefers a kind-7 actor and falls
    * back to the kind that unitIdFor gives for params[10].
    */
   private void selectTarget(Unit2 removed) {
      this.removeEntity(GameEngine.actors, removed, false);
      if(this.state != 3) {
         switch(this.params[1]) {
         case 1:
            Unit2 nearest = this.findOwnedActor(GameEngine.actors, 7);
            this.setTargetActor(nearest);
            break;
         case 4:
            int kind = GameEngine.unitIdFor(this.params[10]);
            Unit2 nearestOfKind = this.findOwnedActor(GameEngine.actors, kind);
            this.setTargetActor(nearestOfKind);
            break;
         case 24:
            Unit2 nearestSeven = this.findOwnedActor(GameEngine.actors, 7);
            if(nearestSeven == null) {
               int fallbackKind = GameEngine.unitIdFor(this.params[10]);
               Unit2 fallback = this.findOwnedActor(GameEngine.actors, fallbackKind);
               this.setTargetActor(fallback);
            } else {
               this.setTargetActor(nearestSeven);
            }
         }
      }

   }

   /**
    * refCount rises only when the actor is not already linked to this task, and the list holds
    * each actor once. Anything that is not a Unit2, null included, is ignored. Slot-2 tasks also
    * refresh the actor.
    */
   final void addToTaskList(Vector list, GameEntity entity) {
      if(entity instanceof Unit2) {
         new StringBuffer("AddToTaskActorList: ").append(entity.ownerId);
         Unit2 actor = (Unit2)entity;
         if(actor.task != this) {
            ++actor.refCount;
         }

         if(!list.contains(actor)) {
            list.addElement(actor);
         }

         if(this.isSecondaryTask()) {
            actor.refresh();
         }

         this.onActorAdded(actor);
      }

   }

   @Override
   public final void saveState(DataStream stream) {
      stream.writeBits(this.state, 4);
   }

   @Override
   public final void loadState(DataStream stream) {
      this.state = stream.readBits(4);
      // The 4-bit field stores idle (-1) as 15.
      if(this.state == 15) {
         this.state = -1;
      }
   }

   @Override
   final void sendEvent(int event) {
      super.sendEvent(event);
      switch(event) {
      case 1000:
         this.beginTask();
         break;
      case 1001:
         this.resetTarget();
         break;
      case 1002:
         this.onTaskTick();
         break;
      case 1003:
         this.startIfReady();
         break;
      case 1004:
         this.onStateChanged();
         break;
      case 1007:
         this.enterSpawnState();
         break;
      case 1008:
         this.finishLevel();
         break;
      case 1009:
         this.finishTask();
         break;
      case 1010:
      case 1011:
      case 1012:
         this.checkAutoTrigger(event);
         break;
      case 1013:
         // Types 6, 11 and 14 complete only through this event.
         if(this.params[1] == 6 || this.params[1] == 14 || this.params[1] == 11) {
            this.enterSpawnState();
         }
         break;
      case 1015:
         GameScreen.updateStatus();
         this.checkCompletion();
         break;
      case 1016:
         this.cleanupTask();
         break;
      case 1018:
         this.checkAutoTrigger(event);
         break;
      case 1019:
         if(this.params[1] == 25) {
            this.sendEvent(1007);
         }
         break;
      case 1020:
         if(this.params[1] == 26) {
            // Completes once the target's health drops to the given percentage while still alive.
            Unit2 target = (Unit)findUnitById(this.params[24]);
            // Example: maxHp 200 and params[29]=25 give a threshold of 50, so hp 50 triggers and
            // hp 0 does not.
            if(target != null && target.hp <= target.maxHp * this.params[29] / 100 && target.hp > 0) {
               this.sendEvent(1007);
            }
         }
      }

   }

   final void setTargetActor(GameEntity actor) {
      if(actor == null) {
         this.targetActor = null;
      } else {
         this.targetActor = actor;
      }

   }

   /**
    * Checks the failure rule in params[23] while running and sends 1009 when it holds. Rule 1
    * fails once elapsed units reach params[4], for example 5 of 5; a params[4] of 0 or less turns
    * it off. Rule 3 also fails on event 1011 from onActorEvent.
    */
   final void checkAutoTrigger(int event) {
      if(this.state == 2) {
         boolean triggered = false;
         switch(this.params[23]) {
         case 0:
            if(this.isTargetAvailable()) {
               triggered = true;
            }
            break;
         case 1:
            short timeLimit = this.params[4];
            if(timeLimit > 0 && timeLimit <= this.getElapsedUnits()) {
               triggered = true;
            }
            break;
         case 2:
            Unit2 target = findEntityById(this.params[24]);
            if(target != null) {
               triggered = target.hp <= 0;
            }
            break;
         case 3:
            if(event == 1011) {
               triggered = true;
            } else if(this.isTargetAvailable()) {
               triggered = true;
            }
         }

         if(triggered) {
            this.sendEvent(1009);
         }
      }

   }

   /**
    * Flags an attack, counts the action, releases the actor and picks the next target before
    * testing for success.
    */
   final void onUnitAction(Unit2 actor) {
      GameEngine.attackPending = true;
      GameEngine.lastAttack = GameEngine.currentAttack;
      ++this.actionCount;
      this.selectTarget(actor);
      this.checkCompletion();
   }

   /**
    * Types 4 and 24 count a kill when the actor targeted this task or is its own kind-18 actor.
    * Type 10 succeeds and type 17 fails when the event is for the params[24] actor; for other
    * types that event is checked as a 1011 failure trigger.
    */
   final void onActorEvent(Unit2 actor) {
      boolean isTarget = actor.ownerId == this.params[24];

      switch(this.params[1]) {
      case 4:
      case 24:
         if(actor.targetId == this.ownerId || actor.task == this && actor.kind == 18) {
            ++this.killCount;
            this.selectTarget(actor);
            this.checkCompletion();
         }
         break;
      case 10:
         if(isTarget) {
            this.sendEvent(1007);
         }
         break;
      case 17:
         if(isTarget) {
            this.sendEvent(1009);
         }
         break;
      default:
         if(isTarget) {
            this.checkAutoTrigger(1011);
         }
      }

   }

   /**
    * Locks and resets the highlight on the params[12] and params[24] entities; the entity with id
    * 1839 is skipped only at player level 0.
    */
   final void resetActorStates() {
      short[] ids = new short[]{this.params[12], this.params[24]};

      for(int i = 0; i < ids.length; ++i) {
         GameEntity entity = GameEngine.findEntity(ids[i]);
         if(entity != null && (entity.ownerId != 1839 || GameEngine.playerLevel != 0)) {
            entity.setLocked(true);
            entity.resetHighlight(false);
         }
      }

   }

   final void incrementAttempts() {
      ++this.attemptCount;
   }

   /**
    * Success path: state 4. Slot-1 completions raise completedTaskCount, and slot-2 tasks return
    * to idle so they can repeat. Type 18 with combo level 2 starts a combo timer of 2*3-1=5. A
    * positive reward is added to totalReward, but grantRewards runs only for slot-2 tasks;
    * taskChanged is set in every case.
    */
   final void finishLevel() {
      switch(this.params[1]) {
      case 1:
      case 24:
         lastPrimaryUnit = null;
         lastPrimaryTask = null;
      }

      if(this.params[22] != 2) {
         GameEngine.clearEffects();
      }

      transitioning = false;
      this.state = 4;
      if(this.params[22] == 1) {
         ++completedTaskCount;
      } else if(this.params[22] == 2) {
         GameEntity.idleFrameCounter = 0;
         this.state = -1;
      }

      if(this.params[22] != -1) {
         GameEngine.taskSlots[this.params[22]] = null;
      }

      if(!anyTaskRunning()) {
         setPauseState(true);
      }

      this.clearActorEffects();
      this.removeOwnedActors(GameEngine.actors, false);
      if(this.params[1] == 18 && GameEngine.comboLevel > 0) {
         GameEngine.comboActive = true;
         GameEngine.comboType = 2;
         GameEngine.comboTimer = GameEngine.comboLevel * 3 - 1;
      }

      GameEngine.showMessage(this.params[19]);
      this.resetCounters();
      if(this.params[16] > 0 || this.params[14] > 0) {
         int reward = this.computeRewardAmount();
         if(reward > 0) {
            rewardAmount = reward;
            GameEngine.totalReward += rewardAmount;
            GameEngine.rewardDirty = true;
         }

         if(this.params[22] == 2) {
            GameEngine.grantRewards();
         }
      }

      GameEngine.taskChanged = true;
   }

   /**
    * Takes the same success step as event 1007, moving the task into state 3.
    */
   final void triggerPhase() {
      this.sendEvent(1007);
   }
}
