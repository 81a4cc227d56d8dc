package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.bm;
import javax.microedition.controls.bn;

public final class GameEngine extends GraphicsHelper {
    public static Animator hudFrameAnim;
    public static SpriteSheet[] commonSprites;
    static GameObject selectedObject;
    static Player player;
    public static GameObject focusTarget;
    static GameObject linkedObject;
    public static Building companion;
    public static TrackController activeSequence;
    public static Animator overlayAnim;
    public static Animator weaponSwitchAnim;
    public static Animator specialReadyAnim;
    public static SpriteSheet[] gameSprites;
    public static TileMap cutscene;
    static Animator objectiveAnim;
    static Animator commandAnim;
    static Animator scopeAnim;
    static Animator scopeZoomAnim;
    public static int gameFlags;
    static boolean playerInZone;
    public static int gameMode;
    public static int currentState;
    public static int lastState;
    public static int resumeState;
    public static int menuIndex;
    static boolean companionInZone;
    public static boolean dimScreen;
    public static int stateTime;
    public static int loadingType;
    public static int stateAfterLoading;
    public static int loadingStep;
    public static int loadingStepCount;
    public static short[] loadingHintLayout;
    public static boolean settingFlag;
    public static boolean awaitingLoadEnd;
    public static int flashDuration;
    static int tickCount;
    public static boolean loadingFinished;
    public static boolean paused;
    public static boolean splashShown;
    public static boolean optionEnabled;
    public static boolean firstRunFlag;
    public static String loadingHint;
    public static boolean popupPending;
    private static bn dimOverlay;
    static boolean needsInit = true;
    public static int menuSelection = 0;
    public static boolean directStart = false;
    public static int pendingState = -1;
    private static int[] keyCodesA = {303, 106, 73, 45, 79, 80, 82};
    private static int[] keyCodesB = {107, 108, 79, 80, 71, 84};
    private static int[] keyCodesC = {34, 35};
    private static int[] keyCodesD2;
    static boolean interruptFlag;
    public static int scopeFrame;
    public static boolean restartLevel;
    public static int levelType;
    static int waveCount;
    static int enemyCount;
    static int killCount;
    static int lastLevel;
    public static int hintBlink;
    public static int currentLevel;
    public static int currentCheckpoint;
    public static final int[] levelLayerModes;
    public static boolean showObjective;
    private static int[] levelObjectiveTypes;
    public static int cameraX;
    public static int cameraY;
    public static int[] zoneBounds;
    private static int shakeCount;
    private static int shakeX;
    private static int shakeY;
    static int scrollMinX;
    static int scrollMinY;
    static int scrollMaxX;
    static int scrollMaxY;
    static int cameraSpeed;
    public static int activeObjectCount;
    public static GameObject[] activeObjects;
    public static int objectCount;
    public static GameObject[] objects;
    public static int drawnObjectCount;
    public static GameObject[] drawnObjects;
    public static int updatedObjectCount;
    public static GameObject[] updatedObjects;
    static boolean updatesFrozen;
    public static Animator targetMarker;
    public static int lastTargetId;
    static int markerTimer;
    static boolean showMarkerOnce;
    public static boolean purgeObjects;
    static int messagePage;
    static int messageLastPage;
    static int messageDelay;
    static boolean messageFromStrings;
    private static int letterboxSize;
    private static int letterboxMode;
    private static int damageFlashAlpha;
    public static int damageFlashFrames;
    public static int objectiveProgress;
    public static boolean flashActive;
    public static boolean fadeActive;
    public static int effectFrame;
    public static int fadeColor;
    private static int[] fadeAlphaTable;
    public static boolean objectiveVisible;
    private static int objectiveTimer;
    public static int cinemaBarHeight;
    public static int cinemaBarSpeed;
    public static int notificationState;
    public static String[] messageTexts;
    static int[] playTime;
    public static boolean flyByActive;
    public static int flyByX;
    public static int flyByY;
    public static boolean flyByLeftward;
    public static int overlayColor;
    public static int overlayAlpha;
    static int[] selectionSlots;
    public static boolean extraModeEnabled;
    private static int[] levelStartParams;
    static boolean refreshPending;

    /**
     * Handles one message for currentState. Message 0 sets a state up, 1 advances it, 2 draws it,
     * 3 tears it down, and 4 and 5 clear and set paused. Any exception is caught here, so a
     * failing message leaves the state as it was and the next call carries on.
     */
    private void runStateMachine(int message) {
        try {
            // index is shared by the state 1 slot loop and the state 4 pixel fill. Each case uses
            // it at most once per call, so it starts from 0 every time.
            int index = 0;
            switch (currentState) {
                case 1:
                    if (message == 0) {
                        for (; index < 2; index++) {
                            selectionSlots[index] = -1;
                        }
                        GraphicsHelper.loadPack("/1", 0, 1);
                        GraphicsHelper.textEncoding = "UTF-8";
                        // commonSprites is created here with 16 slots, so state 1 must run before
                        // any state that reads commonSprites.
                        commonSprites = new SpriteSheet[16];
                        extraModeEnabled = false;
                        firstRunFlag = false;
                        paused = false;
                        GraphicsHelper.initSystem();
                        resetKeys();
                        needsInit = false;
                    }
                    if (message == 1) {
                        changeState(2);
                    }
                    if (message == 4) {
                        paused = false;
                    }
                    if (message == 5) {
                        paused = true;
                    }
                    break;
                case 2:
                    if (message == 0) {
                        // The splash sprite is loaded only when its slot is empty. Message 3
                        // empties the slot again, so re-entering the state reloads it.
                        if (commonSprites[0] == null) {
                            GraphicsHelper.openPack("/5");
                            commonSprites[0] = loadSprite(0, 1, true, true);
                            GraphicsHelper.closePack();
                        }
                        splashShown = true;
                        GraphicsHelper.loadPack("/1", 0, 1);
                        GameEngine.currentLevel = 0;
                        currentCheckpoint = 0;
                        loadingStep = 0;
                        loadingStepCount = 0;
                        // A failure in loadSettings is ignored and the current values stay.
                        try {
                            loadSettings();
                        } catch (Exception ignored) {}
                    }
                    // The splash stays until stateTime exceeds 5000. It then loads, using
                    // loadingType 0 (17 steps), and goes to state 9 when directStart is set or to
                    // state 3 otherwise.
                    if (message == 1 && stateTime > 5000) {
                        if (directStart) {
                            stateAfterLoading = 9;
                            loadingType = 0;
                            changeState(4);
                            setResumeMode(1);
                        } else {
                            stateAfterLoading = 3;
                            loadingType = 0;
                            changeState(4);
                        }
                    }
                    if (message == 2) {
                        GraphicsHelper.setColor(0);
                        GraphicsHelper.fillRect(0, 0, 240, 320);
                        commonSprites[0].drawFrame(GraphicsHelper.graphics, 0, 0, 120, 160, 0);
                        commonSprites[0].drawFrame(GraphicsHelper.graphics, 2, 0, 120, 160, 0);
                        drawSplashOverlay();
                    }
                    if (message == 3) {
                        loadingStep = 0;
                        commonSprites[0] = null;
                        GameEngine.currentLevel = 0;
                    }
                    break;
                case 3:
                    handleState3(message);
                    break;
                case 4:
                    if (message == 0) {
                        setSoftKeys(-1, -1, false);
                        loadingFinished = false;
                        awaitingLoadEnd = true;
                        loadingStep = 0;
                        // Step counts per loading type are 0 → 17, 1 → 74 and 2 → 4. Any other
                        // type leaves loadingStepCount unchanged.
                        switch (loadingType) {
                            case 0:
                                loadingStepCount = 17;
                                break;
                            case 1:
                                loadingStepCount = 74;
                                break;
                            case 2:
                                loadingStepCount = 4;
                                break;
                            default:
                                break;
                        }
                        beginLoading();
                        if (commonSprites[5] != null) {
                            commonSprites[5].setPalette(0);
                        }
                        // Only loads heading for state 17 show a hint. The hint is string 238 +
                        // currentLevel, so level 2 uses string 240. null becomes "" so wrapText
                        // gets text.
                        if (stateAfterLoading == 17) {
                            if ((loadingHint = getString(GameEngine.currentLevel + 238)) == null) {
                                loadingHint = "";
                            }
                            loadingHintLayout = commonSprites[5].wrapText(loadingHint, 210);
                            // translucent layer drawn over the screen behind the hint text
                            int[] pixels = new int[76800];
                            // 76800 is 240 × 320, one int per screen pixel.
                            for (; index < 76800; index++) {
                                pixels[index] = -2011421623;
                            }
                            dimOverlay = bn.f(pixels, 240, 320, true);
                        }
                    }
                    // Leaving the loading state drops the overlay pixels. They are built again on
                    // the next entry only when loading leads to state 17.
                    if (message == 3) {
                        loadingType = 3;
                        dimOverlay = null;
                    }
                    if (message == 1) {
                        // For state 17 loading does not finish by itself: after loadingFinished
                        // the player must press key 16416. This check runs before loadNextStep, so
                        // loadingFinished can only be true from an earlier frame. By then the
                        // block below has already cleared awaitingLoadEnd, so it will not call
                        // changeState with the -1 stored here.
                        if (stateAfterLoading == 17 && loadingFinished && isKeyPressed(16416)) {
                            playSound(20);
                            changeState(stateAfterLoading);
                            stateAfterLoading = -1;
                        }
                        loadNextStep();
                        if (awaitingLoadEnd && loadingFinished) {
                            // State 17 waits for key 16416 above instead of switching here.
                            // awaitingLoadEnd makes this run only once per load.
                            if (stateAfterLoading != 17) {
                                changeState(stateAfterLoading);
                                stateAfterLoading = -1;
                            }
                            awaitingLoadEnd = false;
                        }
                    }
                    if (message == 2) {
                        if (commonSprites[1] != null && loadingType != 0) {
                            commonSprites[1].drawFrame(GraphicsHelper.graphics, 1, 0, 120, 160, 0);
                            drawLoadingBackground();
                        } else {
                            GraphicsHelper.setColor(0);
                            GraphicsHelper.fillRect(0, 0, 240, 320);
                        }
                        // The bar fills 180 px over loadingStepCount steps and is capped at 180 if
                        // steps overshoot. For example, step 8 of 17 draws 84 px. loadingStepCount
                        // must be non-zero here, and a loadingType other than 0, 1 or 2 keeps
                        // whatever count was set before.
                        int progress = loadingStep * 180 / loadingStepCount;
                        int barWidth = progress > 180 ? 180 : progress;
                        if (commonSprites[6] != null) {
                            if (stateAfterLoading == 17) {
                                if (dimOverlay != null) {
                                    GraphicsHelper.graphics.a(dimOverlay, 0, 0, 0);
                                }
                                commonSprites[5].drawWrappedText(GraphicsHelper.graphics, loadingHint, loadingHintLayout, 120, 130, 0, 100, 3);
                                if (loadingFinished) {
                                    if (blinkOn()) {
                                        SoftKeys.draw(38, 0, 1, 0, 0);
                                    }
                                    // This break leaves the whole case 4 paint, not just the if.
                                    // Once the hint screen has finished loading, the progress bar
                                    // below is never drawn.
                                    break;
                                }
                                commonSprites[6].drawString(GraphicsHelper.graphics, getString(36), 120, 270, 3);
                            } else if (getString(36) != null && !loadingFinished) {
                                commonSprites[6].drawString(GraphicsHelper.graphics, getString(36), 120, 270, 3);
                            }
                        }
                        // The bar is drawn only while a target state is pending. It is -1 once the
                        // switch has happened.
                        if (stateAfterLoading != -1) {
                            GraphicsHelper.setColor(16777215);
                            GraphicsHelper.drawRect(30, 280, 180, 6);
                            GraphicsHelper.setColor(9437184);
                            GraphicsHelper.fillRect(31, 281, barWidth - 1, 5);
                        }
                    }
                    break;
                case 6:
                    handleState6(message);
                    break;
                case 7:
                    handleState7(message);
                    break;
                case 8:
                    handleState8(message);
                    break;
                case 9:
                    handleState9(message);
                    break;
                case 10:
                    handleState10(message);
                    break;
                case 11:
                    handleState11(message);
                    break;
                case 12:
                    handleState12(message);
                    break;
                case 13:
                    handleState13(message);
                    break;
                case 14:
                    handleState14(message);
                    break;
                case 15:
                    handleState15(message);
                    break;
                case 16:
                    handleState16(message);
                    break;
                case 17:
                    if (message == 0) {
                        setSoftKeys(-3, -2, false);
                        resetKeys();
                        loadingType = 3;
                        // The level track and level setup run only in game mode 4 or when a
                        // restart was requested, and the restart request is used up here.
                        // levelStartParams is indexed by currentLevel.
                        if (gameMode == 4 || restartLevel) {
                            int level = GameEngine.currentLevel;
                            startTrack(levelStartParams[level], 1);
                            initLevel();
                        }
                        if (restartLevel) {
                            restartLevel = false;
                        }
                        lastLevel = GameEngine.currentLevel;
                        SoftKeys.states[0] = 0;
                    }
                    if (message == 1) {
                        // Breaking out of worldUpdate after a skipped track skips the rest of this
                        // frame's world update. The pause, command and play-time handling after
                        // the block still runs.
                        worldUpdate: {
                            if (activeSequence != null) {
                                activeSequence.update();
                                // A track is skipped only with key 65536 held and a cutscene that
                                // is skippable and already has skipRequested set. All tracks are
                                // then released and activeSequence cleared.
                                if (isKeyPressed(65536) && cutscene != null && cutscene.skippable && cutscene.skipRequested) {
                                    playSound(19);
                                    cutscene.resume();
                                    cutscene.skipRequested = true;
                                    activeSequence.finish();
                                    TrackController.releaseAll();
                                    activeSequence = null;
                                    break worldUpdate;
                                }
                                if (!activeSequence.running) {
                                    activeSequence = null;
                                }
                            }
                            // Each frame the shake offsets flip sign while shakeCount is above 0,
                            // then drop to 0. With shakeCount 3 and shakeX 4 the offset goes -4,
                            // 4, -4 and is zeroed on the fourth frame. shakeCount keeps
                            // decrementing only while an offset is non-zero.
                            if (shakeX != 0 || shakeY != 0) {
                                if (shakeCount > 0) {
                                    shakeX = -shakeX;
                                    shakeY = -shakeY;
                                } else {
                                    shakeX = 0;
                                    shakeY = 0;
                                }
                                shakeCount--;
                            }
                            updateWorld();
                            Player.hudVisible = true;
                            // The zone flags are taken after the update and finishUpdate, so they
                            // use this frame's hitBox. The player's phases run in the order 1, 0,
                            // 2 and the companion's in the order 0, 1.
                            if (GameEngine.player != null && GameEngine.player.isAlive()) {
                                GameEngine.player.updatePhase(1);
                                GameEngine.player.updatePhase(0);
                                GameEngine.player.updatePhase(2);
                                GameEngine.player.finishUpdate();
                                playerInZone = isInside(GameEngine.player.hitBox, zoneBounds);
                            }
                            if (GameEngine.companion != null && GameEngine.companion.isAlive()) {
                                GameEngine.companion.updatePhase(0);
                                GameEngine.companion.updatePhase(1);
                                GameEngine.companion.finishUpdate();
                                companionInZone = isInside(GameEngine.companion.hitBox, zoneBounds);
                            }
                            // All three per-frame lists are rebuilt from scratch on every update,
                            // so entries never carry over from the previous frame.
                            GameEngine.drawnObjectCount = 0;
                            GameEngine.updatedObjectCount = 0;
                            GameEngine.activeObjectCount = 0;
                            GameObject.resetFrame();
                            // The purge compacts objects in place and keeps survivors in their
                            // order. Objects flagged 0x8000 are disposed, and the slots freed at
                            // the tail are nulled. For example, [A, B(flagged), C] becomes [A, C,
                            // null] with objectCount 2.
                            if (purgeObjects) {
                                int kept = 0;
                                for (int i = 0; i < objectCount; i++) {
                                    if ((GameEngine.objects[i].flags & 0x8000) != 0) {
                                        GameEngine.objects[i].dispose();
                                        GameEngine.objects[i] = null;
                                    } else {
                                        if (kept != i) {
                                            GameObject[] objects = GameEngine.objects;
                                            objects[kept] = objects[i];
                                            GameEngine.objects[i] = null;
                                        }
                                        kept++;
                                    }
                                }
                                objectCount = kept;
                            }
                            purgeObjects = false;
                            int alertHandled = 0;
                            for (int i = 0; i < objectCount; i++) {
                                GameObject obj = GameEngine.objects[i];
                                obj.updatePhase(3);
                                // The active list holds at most 30 type-2 objects, since the count
                                // must be 29 or less before adding.
                                if (obj.type == 2 && GameEngine.activeObjectCount <= 29) {
                                    GameObject[] activeObjects = GameEngine.activeObjects;
                                    int count = GameEngine.activeObjectCount;
                                    insertObject(activeObjects, obj, count, count);
                                    GameEngine.activeObjectCount++;
                                }
                                if (isVisible(obj)) {
                                    // At most one visible alert candidate is handled per frame: a
                                    // live type 1 or 27 within range. When none is found,
                                    // alertTimer counts down to 0 further below.
                                    if (GameObject.alertTimer > 0 && alertHandled == 0 && (obj.type == 1 || obj.type == 27) && obj.isAlive() && !GameObject.isOutOfRange(obj)) {
                                        if (obj.type == 1 && obj.isActive() && obj.carrier != null && obj.carrier.getAnim() == 51) {
                                            obj.reset();
                                        }
                                        alertHandled = 1;
                                    }
                                    // At most 199 objects are drawn per frame. Visible objects
                                    // beyond that are skipped for this frame.
                                    if (GameEngine.drawnObjectCount < 199) {
                                        // keep the draw list sorted by layer, then by y
                                        int pos = 0;
                                        while (true) {
                                            if (pos >= GameEngine.drawnObjectCount) {
                                                GameObject[] drawnObjects = GameEngine.drawnObjects;
                                                int count = GameEngine.drawnObjectCount;
                                                insertObject(drawnObjects, obj, count, count);
                                                GameEngine.drawnObjectCount++;
                                                break;
                                            }
                                            GameObject other = GameEngine.drawnObjects[pos];
                                            // The strict comparisons put obj before the first
                                            // entry with a higher layer, or the same layer and a
                                            // larger y. Entries that tie stay in objects[] order,
                                            // so earlier objects are drawn first.
                                            if ((obj.layer < other.layer ? 1 : obj.layer == other.layer && obj.y < other.y ? 1 : 0) != 0) {
                                                insertObject(GameEngine.drawnObjects, obj, pos, GameEngine.drawnObjectCount);
                                                GameEngine.drawnObjectCount++;
                                                break;
                                            }
                                            pos++;
                                        }
                                    }
                                } else if (obj.type == 1 && obj.isAlive() && !obj.isHidden() && obj.isActive()) {
                                    if (GameObject.isOutOfRange(obj)) {
                                        obj.reset();
                                    } else {
                                        int spawnX = Animator.nextRandom(1);
                                        int spawnY = obj.y;
                                        if (obj.x < cameraX << 8) {
                                            spawnX += 20;
                                        } else {
                                            spawnX += 220;
                                        }
                                        obj.place(51, spawnX << 8, spawnY);
                                        obj.activate();
                                    }
                                }
                                // The update list holds at most 449 entries. Type 103, type 104
                                // with params[2] 6, and type 7 with params[1] 18 go to the front
                                // so they tick before everything else. All other objects are
                                // appended.
                                if (needsUpdate(obj) && GameEngine.updatedObjectCount < 449) {
                                    if (obj.type != 103 && (obj.type != 104 || obj.params[2] != 6)
                                            && (obj.type != 7 || obj.params[1] != 18)) {
                                        GameObject[] updatedObjects = GameEngine.updatedObjects;
                                        int count = GameEngine.updatedObjectCount;
                                        insertObject(updatedObjects, obj, count, count);
                                    } else {
                                        insertObject(GameEngine.updatedObjects, obj, 0, GameEngine.updatedObjectCount);
                                    }
                                    GameEngine.updatedObjectCount++;
                                }
                            }
                            // alertTimer counts down only on frames where no alert was handled,
                            // and it never goes below 0.
                            if (alertHandled == 0) {
                                if (GameObject.alertTimer <= 0) {
                                    GameObject.alertTimer = 0;
                                } else {
                                    GameObject.alertTimer--;
                                }
                            }
                            // updatesFrozen is recomputed each frame. It is true only while a
                            // playing cutscene does not allow updates, and every tick below
                            // receives it.
                            updatesFrozen = false;
                            if (cutscene != null) {
                                if (cutscene.isPlaying()) {
                                    cutscene.update();
                                    if (!cutscene.allowsUpdates) {
                                        updatesFrozen = true;
                                    }
                                }
                                if (cutscene.isFinished()) {
                                    cutscene = null;
                                    clearKey(16416);
                                    clearKey(32768);
                                    clearKey(65536);
                                } else if (cutscene.skipRequested) {
                                    while (!cutscene.isFinished()) {
                                        cutscene.update();
                                    }
                                    GraphicsHelper.clearInput();
                                    onCutsceneEnd();
                                    cutscene = null;
                                    clearKey(16416);
                                    clearKey(32768);
                                    clearKey(65536);
                                }
                            }
                            for (int i = 0; i < GameEngine.activeObjectCount; i++) {
                                GameEngine.activeObjects[i].tick(updatesFrozen);
                            }
                            for (int i = 0; i < GameEngine.updatedObjectCount; i++) {
                                // Objects flagged 0x80 are removed through GameObject.removeAt
                                // instead of being ticked.
                                if ((GameEngine.updatedObjects[i].flags & 0x80) != 0) {
                                    GameObject.removeAt(i);
                                } else {
                                    GameEngine.updatedObjects[i].tick(updatesFrozen);
                                }
                            }
                            // The player ticks after all listed objects, and a mounted object
                            // ticks after the player.
                            if (GameEngine.player != null) {
                                GameEngine.player.tick(updatesFrozen);
                                if (GameEngine.player.mountedObject != null) {
                                    GameEngine.player.mountedObject.tick(updatesFrozen);
                                }
                            }
                            if (flashActive || fadeActive) {
                                GraphicsHelper.updateScreenEffect(GraphicsHelper.frameTime);
                            }
                            // Mode 1 shrinks the letterbox by one per frame and switches itself
                            // off at 0. Mode 2 grows it to 16 and stays in mode 2. Each bar is
                            // drawn letterboxSize*160/16 high, so size 8 gives 80 px and size 16
                            // gives 160 px per bar, which covers the whole 320 px screen.
                            switch (letterboxMode) {
                                case 1:
                                    if (--letterboxSize <= 0) {
                                        letterboxSize = 0;
                                        letterboxMode = 0;
                                    }
                                    break;
                                case 2:
                                    if (++letterboxSize >= 16) {
                                        letterboxSize = 16;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // && binds tighter than ||, so key 32768 pauses even when already paused.
                        // Loss of focus pauses only when not paused.
                        if (isKeyPressed(32768) || GraphicsHelper.focusLost && !paused) {
                            playSound(20);
                            paused = true;
                            GraphicsHelper.pauseSound();
                            changeState(12);
                        }
                        if (isKeyPressed(65536) && GameEngine.companion != null && GameEngine.companion.isAlive() && GameEngine.companion.state != 4
                                && (GameEngine.companion.currentOrder == null || GameEngine.companion.currentOrder.done) && activeSequence == null && commandAnim != null && GameEngine.companion.canCommand) {
                            if (GameEngine.companion.canCommand) {
                                if (!GameEngine.companion.commandIssued && GameEngine.companion.commandTarget == null) {
                                    if (GameEngine.companion.currentOrder != null) {
                                        GameEngine.companion.currentOrder.cancel();
                                        GameEngine.companion.currentOrder = null;
                                    }
                                    GameEngine.companion.commandIssued = true;
                                    GameEngine.companion.commandTarget = null;
                                    GameEngine.companion.state = 0;
                                    GameEngine.companion.following = false;
                                    commandAnim.setAnim(23, 1);
                                }
                            } else if (GameEngine.companion.currentOrder == null && !GameEngine.companion.commandIssued) {
                                Building unit = GameEngine.companion;
                                unit.following = !unit.following;
                                GameEngine.companion.target = null;
                                if (GameEngine.companion.following) {
                                    commandAnim.setAnim(27, 1);
                                } else {
                                    commandAnim.setAnim(22, 1);
                                }
                            }
                        }
                        // Play time grows only outside cutscenes and by at most 100 per frame, so
                        // a long stall adds no more than 100.
                        if (cutscene == null) {
                            playTime[0] += GraphicsHelper.min(GraphicsHelper.frameTime, 100);
                        }
                    }
                    if (message == 2) {
                        GraphicsHelper.setClip(0, 0, 240, 320);
                        for (int i = 0; i < 3; i++) {
                            Animator.updateLayer(i);
                        }
                        GameObject.prepareDraw();
                        // levelLayerModes picks, per level, whether layer 0 alone is drawn to the
                        // screen or layer 0 is run with null graphics and layer 1 is drawn.
                        if (usesBackgroundLayer(levelLayerModes[GameEngine.currentLevel])) {
                            Animator.drawLayer(GraphicsHelper.graphics, 0);
                        } else {
                            Animator.drawLayer(null, 0);
                            Animator.drawLayer(GraphicsHelper.graphics, 1);
                        }
                        for (int i = 0; i < GameEngine.drawnObjectCount; i++) {
                            GameEngine.drawnObjects[i].paint(GraphicsHelper.graphics);
                        }
                        // Breaking out of markerBlock skips placing and drawing the marker. This
                        // happens for type 1 targets in states 34 to 37 and for target types with
                        // no case below.
                        markerBlock: {
                            // In state 11 the marker follows the mounted object's params[5] and
                            // params[6], converted to screen coordinates, and only while that
                            // object is in state 2 or 3.
                            if (GameEngine.player.state == 11) {
                                if (GameEngine.player.mountedObject != null && (GameEngine.player.mountedObject.state == 2 || GameEngine.player.mountedObject.state == 3)) {
                                    if (GameEngine.targetMarker == null) {
                                        (GameEngine.targetMarker = new Animator(gameSprites[14], toScreenX(GameEngine.player.mountedObject.params[5]), toScreenY(GameEngine.player.mountedObject.params[6]))).setAnim(9, 1);
                                        lastTargetId = -1;
                                    } else {
                                        GameEngine.targetMarker.setAnim(9, 1);
                                        GameEngine.targetMarker.setPosition(toScreenX(GameEngine.player.mountedObject.params[5]), toScreenY(GameEngine.player.mountedObject.params[6]));
                                    }
                                    GameEngine.targetMarker.update(GraphicsHelper.frameTime);
                                    GameEngine.targetMarker.draw();
                                }
                            } else {
                                GameObject target = GameEngine.player.aimTarget;
                                // markerTimer counts down every paint frame. While it is 0 or more
                                // and key 16416 is not held, a marker on animation 28 is held at
                                // its middle frame.
                                markerTimer--;
                                if (cutscene == null && (!GameEngine.player.isAiming() || GameEngine.player.specialWeapon == -1)) {
                                    if (target == null) {
                                        lastTargetId = -1;
                                    } else {
                                        if (GameEngine.targetMarker == null) {
                                            (GameEngine.targetMarker = new Animator(gameSprites[14], toScreenX(target.x), toScreenY(target.y))).setAnim(7, 1);
                                            lastTargetId = -1;
                                        }
                                        // A new target starts the first animation (7 for type 11,
                                        // 10 otherwise). Once that finishes, the same target
                                        // switches to 8 or 11. lastTargetId of -1 forces the
                                        // restart.
                                        if (lastTargetId != target.id) {
                                            lastTargetId = target.id;
                                            if (target.type == 11) {
                                                GameEngine.targetMarker.setAnim(7, 1);
                                            } else {
                                                GameEngine.targetMarker.setAnim(10, 1);
                                            }
                                        } else if (GameEngine.targetMarker.isFinished()) {
                                            if (target.type == 11) {
                                                GameEngine.targetMarker.setAnim(8, -1);
                                            } else {
                                                GameEngine.targetMarker.setAnim(11, -1);
                                            }
                                        }
                                        // The marker animation does not advance while the player
                                        // is in state 3.
                                        if (GameEngine.player.state != 3) {
                                            GameEngine.targetMarker.update(GraphicsHelper.frameTime);
                                        }
                                        int markerX = toScreenX(target.x);
                                        int markerY = toScreenY(target.y);
                                        if (target.type == 11) {
                                            markerY = target.params[2] > 0 && target.params[2] != 100 ? target.params[2] * 0 / 100 + markerY : markerY;
                                        } else if (target.type == 1) {
                                            if (target.state == 37 || target.state == 36 || target.state == 34 || target.state == 35) {
                                                break markerBlock;
                                            }
                                            if (GameEngine.player.isAiming()) {
                                                GameEngine.targetMarker.setAnim(27, -1);
                                            } else if (GameEngine.player.isInCover()) {
                                                GameEngine.targetMarker.setAnim(11, -1);
                                            } else if (GameEngine.player.isZoomed()) {
                                                GameEngine.targetMarker.setAnim(29, -1);
                                            } else {
                                                GameEngine.targetMarker.setAnim(28, -1);
                                            }
                                            if (GameEngine.targetMarker.animId == 28 && markerTimer >= 0 && !isKeyHeld(16416)) {
                                                Animator marker = GameEngine.targetMarker;
                                                marker.setFrame(marker.getFrameCount() / 2);
                                            }
                                            if (target.state == 40) {
                                                if (target.isFacingLeft()) {
                                                    markerX += 45;
                                                } else {
                                                    markerX -= 45;
                                                }
                                                markerY += 25;
                                            }
                                            // A params[11] strictly between 0 and 100 (except 100
                                            // itself) scales the offsets. For example, 50 while
                                            // aiming and facing right gives markerX + 1 (50*3/100)
                                            // and markerY - 35 (50*-70/100). Any other value takes
                                            // the fixed offsets below, which match the scaled ones
                                            // at 100 (3, -70, -45), except the cover case.
                                            if (target.params[11] > 0 && target.params[11] != 100) {
                                                if (target.isFacingLeft()) {
                                                    markerX -= target.params[11] * 3 / 100;
                                                } else {
                                                    markerX = target.params[11] * 3 / 100 + markerX;
                                                }
                                                if (GameEngine.player.isAiming()) {
                                                    markerY = target.params[11] * -70 / 100 + markerY;
                                                } else {
                                                    markerY = target.params[11] * -45 / 100 + markerY;
                                                }
                                            } else {
                                                if (target.isFacingLeft()) {
                                                    markerX -= 3;
                                                } else {
                                                    markerX += 3;
                                                }
                                                if (target.isCrouching()) {
                                                    markerX -= 18;
                                                }
                                                if (GameEngine.player.isAiming()) {
                                                    markerY -= 70;
                                                } else if (GameEngine.player.isInCover()) {
                                                    markerY = toScreenY(target.box[1]) + 15;
                                                } else {
                                                    markerY -= 45;
                                                }
                                            }
                                        } else if (target.type == 19) {
                                            markerY -= 35;
                                        } else if (target.type == 22) {
                                            if (target.getAnim() != 6 && target.getAnim() != 20 && !target.isStunned()) {
                                                GameEngine.targetMarker.setAnim(12, -1);
                                                markerY = (target.params[19] > 0 ? target.params[19] * -20 / 100 : -20) + markerY;
                                            } else {
                                                GameEngine.targetMarker.setAnim(11, -1);
                                                int offset = target.isStunned() ? -10 : -10;
                                                markerY = (target.params[19] > 0 ? target.params[19] * -10 / 100 : offset) + markerY;
                                            }
                                        } else if (target.type == 21) {
                                            markerY -= 10;
                                        } else if (target.type != 12) {
                                            if (target.type == 27) {
                                                markerY -= 25;
                                            } else {
                                                if (target.type != 31) {
                                                    break markerBlock;
                                                }
                                                markerY -= 45;
                                            }
                                        }
                                        GameEngine.targetMarker.setPosition(markerX, markerY);
                                        // The marker is drawn only while the player has a weapon.
                                        // A type 11 target is drawn only when showMarkerOnce is
                                        // set, and drawing clears that flag, so it shows once.
                                        if (GameEngine.player.weaponId != -1 && (target.type != 11 || showMarkerOnce)) {
                                            showMarkerOnce = false;
                                            GameEngine.targetMarker.draw();
                                        }
                                        // targetLocked is recomputed on every paint from the
                                        // marker animation: only 85 and 86 set it.
                                        GameObject.targetLocked = false;
                                        if (GameEngine.targetMarker.getAnim() == 86 || GameEngine.targetMarker.getAnim() == 85) {
                                            GameObject.targetLocked = true;
                                        }
                                    }
                                }
                            }
                        }
                        if (GameEngine.companion != null && GameEngine.companion.isAlive()) {
                            Building unit = GameEngine.companion;
                            if (unit.cooldown > 0) {
                                commonSprites[5].setPalette(3);
                                // The companion cooldown is shown in whole thousands, so 2500
                                // prints "2".
                                commonSprites[5].drawString(GraphicsHelper.graphics, Integer.toString(unit.cooldown / 1000), 211, 50, 3);
                            }
                        }
                        if (currentState == 17) {
                            if (GameEngine.player != null && GameEngine.player.effectAnim != null && GameEngine.player.effectAnim.sprite == gameSprites[14]) {
                                GameEngine.player.effectAnim.draw();
                            }
                            if (GameEngine.player.state == 18 && GameEngine.player.countdownPhase == 3) {
                                Player p = GameEngine.player;
                                bm gfx = GraphicsHelper.graphics;
                                // Countdown text shows seconds and two digits: countdown 12345
                                // gives "12 . 34".
                                int seconds = p.countdown / 1000;
                                int tenths = p.countdown / 100 % 10;
                                int hundredths = p.countdown / 10 % 10;
                                String text = new StringBuffer().append(seconds).append(" . ").append(tenths).append(hundredths).toString();
                                int textX = toScreenX(p.countdownX);
                                int textY = toScreenY(p.countdownY);
                                commonSprites[6].drawString(gfx, text, textX, textY - 40, 17);
                            }
                            if (flashActive) {
                                GraphicsHelper.drawFlash(GraphicsHelper.graphics);
                            }
                            // effectFrame is incremented before use, so a fade shows
                            // fadeAlphaTable entries 1 to 7 and on the eighth frame calls
                            // onFadeComplete and ends. fadeAlphaTable needs at least 8 entries. A
                            // flash alone ends once effectFrame reaches flashDuration.
                            if (fadeActive) {
                                if (++effectFrame >= 8) {
                                    onFadeComplete();
                                    endScreenEffect();
                                } else {
                                    GraphicsHelper.drawFade(GraphicsHelper.graphics, fadeAlphaTable[effectFrame] & fadeColor);
                                }
                            } else if (flashActive && ++effectFrame >= flashDuration) {
                                endScreenEffect();
                            }
                            bm screen = GraphicsHelper.graphics;
                            // The fly-by moves 40 px per frame and ends once |flyByX| exceeds 428.
                            // Starting at 0 and moving right, it stops after 11 frames (440).
                            // Transform 1 is used when moving left.
                            if (GameEngine.player != null && flyByActive) {
                                int transform;
                                if (flyByLeftward) {
                                    flyByX -= 40;
                                    transform = 1;
                                } else {
                                    flyByX += 40;
                                    transform = 0;
                                }
                                if (GraphicsHelper.abs(flyByX) > 428) {
                                    flyByActive = false;
                                }
                                if (gameSprites[24] != null) {
                                    gameSprites[24].drawFrame(screen, 4, 0, flyByX, flyByY, transform);
                                }
                            }
                            if (showObjective) {
                                if (levelObjectiveTypes[GameEngine.currentLevel] == 1) {
                                    if (objectiveVisible || objectiveTimer > 0) {
                                        drawObjective(GraphicsHelper.graphics, -1);
                                    }
                                } else if (levelObjectiveTypes[GameEngine.currentLevel] == 3) {
                                    SpriteSheet sheet = gameSprites[52];
                                    if (objectiveAnim == null) {
                                        (objectiveAnim = new Animator(sheet, 0, 0)).setAnim(0, -1);
                                    }
                                    objectiveAnim.update(GraphicsHelper.frameTime);
                                    objectiveAnim.draw();
                                }
                            }
                            if (GameEngine.player.state == 38) {
                                bm hud = GraphicsHelper.graphics;
                                hud.pZ(0);
                                hud.aJ(0, 0, 240, 75);
                                hud.aJ(0, 245, 240, 75);
                                if (scopeAnim == null) {
                                    scopeAnim = new Animator(gameSprites[37], 0, 0);
                                } else if (scopeAnim.sprite != gameSprites[37]) {
                                    scopeAnim.setSprite(gameSprites[37]);
                                }
                                scopeAnim.setAnim(1, -1);
                                scopeAnim.update(GraphicsHelper.frameTime);
                                scopeAnim.setPosition(120, 160);
                                scopeAnim.draw();
                                if (scopeZoomAnim == null) {
                                    scopeZoomAnim = new Animator(gameSprites[37], 0, 0);
                                }
                                int zoomAnim = 8;
                                // The zoom animation is 8 at zoom 0 or below, 9 for 1 to 27, and
                                // 10 at 28 or more.
                                if (Player.zoomLevel > 0 && Player.zoomLevel < 28) {
                                    zoomAnim = 9;
                                } else if (Player.zoomLevel >= 28) {
                                    zoomAnim = 10;
                                }
                                scopeZoomAnim.setAnim(zoomAnim, -1);
                                scopeZoomAnim.update(GraphicsHelper.frameTime);
                                scopeZoomAnim.setPosition(120, 160);
                                scopeZoomAnim.draw();
                                if (!updatesFrozen && (activeSequence == null || activeSequence != null && !activeSequence.isBlocking()) && getInputMode() != 8) {
                                    // arrows showing the directions the view can still scroll to
                                    if (cameraX > scrollMinX) {
                                        int frame = Player.zoomLevel >= 28 ? 13 : 4;
                                        scopeAnim.sprite.drawFrame(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (cameraX < scrollMaxX) {
                                        int frame = Player.zoomLevel >= 28 ? 14 : 5;
                                        scopeAnim.sprite.drawFrame(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (cameraY > scrollMinY) {
                                        int frame = Player.zoomLevel >= 28 ? 11 : 2;
                                        scopeAnim.sprite.drawFrame(hud, frame, 0, 120, 160, 0);
                                    }
                                    if (cameraY < scrollMaxY) {
                                        int frame = Player.zoomLevel >= 28 ? 12 : 3;
                                        scopeAnim.sprite.drawFrame(hud, frame, 0, 120, 160, 0);
                                    }
                                    // Hints show while hintBlink is below 32. Reaching 32 sends it
                                    // back to 0.
                                    if (hintBlink < 32) {
                                        if (GameEngine.player.specialWeapon == -1 || Player.zoomLevel >= 28) {
                                            int textId;
                                            if (GameEngine.player.specialWeapon != -1) {
                                                textId = 236;
                                            } else {
                                                textId = 234;
                                            }
                                            commonSprites[5].setPalette(0);
                                            if (GameEngine.player.specialWeapon == -1) {
                                                gameSprites[8].drawFrame(hud, 87, 0, getTextWidth(getString(233)) + 90 + 10, 255, 0);
                                                commonSprites[5].drawString(hud, getString(233), 90, 255, 20);
                                            }
                                            commonSprites[5].drawWrappedText(hud, getString(textId), commonSprites[5].wrapText(getString(textId), 150), 120, 275, 0, 4, 17);
                                        }
                                    } else {
                                        hintBlink = 0;
                                    }
                                }
                            } else if (cinemaBarHeight <= 0 && letterboxMode == 0 && activeSequence == null) {
                                bm hud = GraphicsHelper.graphics;
                                SpriteSheet hudSheet = gameSprites[19];
                                SpriteSheet hudBack = gameSprites[55];
                                if (hudFrameAnim == null) {
                                    (hudFrameAnim = new Animator(hudSheet, 0, 0)).setAnim(31, -1);
                                }
                                hudBack.drawFrame(hud, 0, 0, 120, 160, 0);
                                hudSheet.drawFrame(hud, 0, 0, 120, 160, 0);
                                hudFrameAnim.setPosition(120, 160);
                                hudFrameAnim.update(GraphicsHelper.frameTime);
                                hudFrameAnim.draw();
                                // The clip starts at params[2]*69/params[1] + 31, so params[2] 50
                                // of params[1] 100 starts it at x 65. params[1] must be non-zero.
                                GraphicsHelper.setClip(GameEngine.player.params[2] * 69 / GameEngine.player.params[1] + 31, 9, 69, 13);
                                hudSheet.drawFrame(hud, 30, 0, 120, 160, 0);
                                GraphicsHelper.setClip(0, 0, 240, 320);
                                commonSprites[5].setPalette(0);
                                hudBack.drawFrame(hud, 1, 0, 120, 160, 0);
                                hudSheet.drawFrame(hud, 1, 0, 120, 160, 0);
                                hudSheet.drawFrame(hud, 8, 0, 120, 160, 0);
                                drawNumber(hud, GameEngine.player.params[11], 218, 27);
                                if (GameEngine.player.weaponId != -1) {
                                    if (weaponSwitchAnim != null) {
                                        if (weaponSwitchAnim.isFinished()) {
                                            weaponSwitchAnim = null;
                                        } else {
                                            weaponSwitchAnim.setPosition(120, 160);
                                            weaponSwitchAnim.update(GraphicsHelper.frameTime);
                                            weaponSwitchAnim.draw();
                                        }
                                    }
                                    if (weaponSwitchAnim == null) {
                                        // Player.weaponTable holds 7 entries per weapon, and entry
                                        // 5 is the HUD frame. Weapon 2 reads index 19.
                                        hudSheet.drawFrame(hud, Player.weaponTable[GameEngine.player.weaponId * 7 + 5], 0, 120, 160, 0);
                                        // With both params[9] and params[10] at 0, frame 67
                                        // blinks, and the numbers below blink with it.
                                        if (GameEngine.player.params[9] == 0 && GameEngine.player.params[10] == 0 && blinkOn()) {
                                            hudSheet.drawFrame(hud, 67, 0, 120, 160, 0);
                                        }
                                    }
                                }
                                if (GameEngine.player.weaponId == -1 || GameEngine.player.params[9] != 0 || GameEngine.player.params[10] != 0 || blinkOn()) {
                                    drawNumber(hud, GameEngine.player.params[9], 162, 15);
                                    // A params[10] of -1 draws frame 10 in place of a number.
                                    if (GameEngine.player.params[10] == -1) {
                                        hudSheet.drawFrame(hud, 10, 0, 177, 15, 0);
                                    } else {
                                        drawNumber(hud, GameEngine.player.params[10], 177, 15);
                                    }
                                }
                                hudSheet.drawFrame(hud, 21, 0, 172, 15, 0);
                                if (GameEngine.player.carriedItem != -1) {
                                    hudSheet.drawFrame(hud, 54, 0, 120, 160, 0);
                                }
                                Player p = GameEngine.player;
                                if ((Player.hudVisible && !p.isAiming() && !isSpecialMode() && GameEngine.currentLevel != 6 && !p.isInCover() ? 1 : 0) != 0) {
                                    hudBack.drawFrame(hud, 7, 0, 120, 160, 0);
                                    hudSheet.drawFrame(hud, 59, 0, 120, 160, 0);
                                    gameSprites[16].drawFrame(hud, 14, 0, 55, 314, 0);
                                    // The params[19] bar is 99 px per 10 units, so 10 fills 99 px.
                                    // At 10 or more the bar alternates frames 61 and 60 each frame
                                    // and specialReadyAnim is created. Dropping below 10 discards
                                    // it.
                                    GraphicsHelper.setClip(76, 308, GameEngine.player.params[19] * 99 / 10, 5);
                                    if (GameEngine.player.params[19] >= 10 && GraphicsHelper.frameCounter % 2 == 0) {
                                        hudSheet.drawFrame(hud, 61, 0, 120, 160, 0);
                                    } else {
                                        hudSheet.drawFrame(hud, 60, 0, 120, 160, 0);
                                    }
                                    GraphicsHelper.setClip(0, 0, 240, 320);
                                    if (specialReadyAnim != null) {
                                        if (GameEngine.player.params[19] < 10) {
                                            specialReadyAnim = null;
                                        } else {
                                            specialReadyAnim.setPosition(120, 160);
                                            specialReadyAnim.update(GraphicsHelper.frameTime);
                                            specialReadyAnim.draw();
                                        }
                                    } else if (GameEngine.player.params[19] >= 10) {
                                        (specialReadyAnim = new Animator(gameSprites[19], 0, 0)).setAnim(66, -1);
                                    }
                                }
                            }
                            bm overlay = GraphicsHelper.graphics;
                            if (overlayAlpha > 0) {
                                // overlayAlpha goes into the top byte, so it must be 0..255.
                                GraphicsHelper.setAlphaColor(overlayColor | overlayAlpha << 24);
                                GraphicsHelper.fillAlphaRect(overlay, 0, 0, 240, 320);
                            }
                            // damageFlashAlpha steps 50, 40, 30, 20, 10 and then wraps to 60. It
                            // is scaled to 0–255 for the alpha byte: 50 becomes 127.
                            if (damageFlashFrames > 0) {
                                GraphicsHelper.graphics.aK(0, 0, 240, 320);
                                if ((damageFlashAlpha -= 10) <= 0) {
                                    damageFlashAlpha = 60;
                                }
                                GraphicsHelper.setAlphaColor(damageFlashAlpha * 255 / 100 << 24 | 0xff0000);
                                GraphicsHelper.graphics.pZ(11468800);
                                GraphicsHelper.graphics.aJ(3, 0, 234, 3);
                                GraphicsHelper.graphics.aJ(3, 317, 234, 3);
                                GraphicsHelper.graphics.aJ(0, 0, 3, 320);
                                GraphicsHelper.graphics.aJ(237, 0, 3, 320);
                                damageFlashFrames--;
                            }
                            // cinemaBarSpeed is added every frame and the height is clamped to
                            // 0..32. Bars are drawn only while the height is positive.
                            if ((cinemaBarHeight += cinemaBarSpeed) <= 0) {
                                cinemaBarHeight = 0;
                            } else {
                                if (cinemaBarHeight >= 32) {
                                    cinemaBarHeight = 32;
                                }
                                GraphicsHelper.setColor(0);
                                GraphicsHelper.fillRect(0, 0, 240, cinemaBarHeight);
                                GraphicsHelper.fillRect(0, 320 - cinemaBarHeight, 240, cinemaBarHeight);
                            }
                            bm bars = GraphicsHelper.graphics;
                            if (letterboxMode != 0) {
                                bars.pZ(0);
                                int barHeight = letterboxSize * 160 / 16;
                                bars.aJ(0, 0, 240, barHeight);
                                bars.aJ(0, 320 - barHeight, 240, barHeight);
                            }
                            if (activeSequence != null) {
                                activeSequence.paint();
                            }
                            // A message shows only while a cutscene exists and all three message
                            // fields are set. A delay of 0 waits for key 16416 on each page. A
                            // positive delay counts down one per frame and then waits like a delay
                            // of 0. A delay of -2 or below turns a page every frame with no key,
                            // because the post-decrement in the middle test runs even when that
                            // test fails. A delay of -1 never gets here because of this guard.
                            // After the last page all three fields are set back to -1 and the
                            // cutscene resumes.
                            if (messagePage != -1 && messageLastPage != -1 && messageDelay != -1 && cutscene != null) {
                                GraphicsHelper.graphics.pZ(0);
                                GraphicsHelper.graphics.aJ(0, 0, 240, 320);
                                commonSprites[5].setPalette(2);
                                String text;
                                if (messageFromStrings) {
                                    text = getString(messagePage);
                                } else {
                                    text = messageTexts[messagePage];
                                }
                                short[] layout = commonSprites[5].wrapText(text, 220);
                                commonSprites[5].drawWrappedText(GraphicsHelper.graphics, text, layout, 120, 160, 0, 100, 3);
                                if (messageDelay == 0) {
                                    if (blinkOn()) {
                                        SoftKeys.draw(38, 0, 1, 0, 0);
                                    }
                                    cutscene.paint();
                                    if (isKeyPressed(16416)) {
                                        if (messagePage < messageLastPage) {
                                            messagePage++;
                                        } else {
                                            messageDelay = -1;
                                            messageLastPage = -1;
                                            messagePage = -1;
                                            cutscene.resume();
                                        }
                                    }
                                } else if (messageDelay-- > 0) {
                                    cutscene.paint();
                                } else if (messageDelay < 0) {
                                    if (messagePage < messageLastPage) {
                                        messagePage++;
                                    } else {
                                        messageDelay = -1;
                                        messageLastPage = -1;
                                        messagePage = -1;
                                        cutscene.resume();
                                    }
                                }
                            }
                        }
                        // The scope overlay copies the screen image onto the screen graphics and
                        // draws over it. scopeFrame advances every third frame and wraps at the
                        // length of animation 0.
                        if (GameEngine.player != null && GameEngine.player.scopeOverlay) {
                            GraphicsHelper.getScreenGraphics().pZ(0);
                            GraphicsHelper.getScreenGraphics().aJ(0, 0, 240, 320);
                            drawScreenImage(GraphicsHelper.getScreenGraphics(), GraphicsHelper.getScreenImage(), 120, 160);
                            GraphicsHelper.setDrawMode(4);
                            if (GameEngine.player.specialWeapon == -1) {
                                if (gameSprites[37] != null) {
                                    if (GraphicsHelper.frameCounter % 3 == 0) {
                                        scopeFrame++;
                                    }
                                    int frameCount = gameSprites[37].getAnimLength(0);
                                    if (scopeFrame >= frameCount) {
                                        scopeFrame = 0;
                                    }
                                    gameSprites[37].drawFrame(GraphicsHelper.getScreenGraphics(), 0, scopeFrame, 120, 160, 0);
                                }
                                if (!updatesFrozen && (activeSequence == null || activeSequence != null && !activeSequence.isBlocking()) && getInputMode() != 8 && hintBlink < 32) {
                                    commonSprites[5].drawWrappedText(GraphicsHelper.getScreenGraphics(), getString(236), commonSprites[5].wrapText(getString(236), 200), 120, 25, 0, 4, 17);
                                    gameSprites[8].drawFrame(GraphicsHelper.getScreenGraphics(), 86, 0, getTextWidth(getString(233)) + 90 + 10, 255, 0);
                                    commonSprites[5].setPalette(0);
                                    commonSprites[5].drawString(GraphicsHelper.getScreenGraphics(), getString(233), 90, 255, 20);
                                    commonSprites[5].drawWrappedText(GraphicsHelper.getScreenGraphics(), getString(235), commonSprites[5].wrapText(getString(235), 150), 120, 275, 0, 4, 17);
                                } else {
                                    hintBlink = 0;
                                }
                            }
                        }
                        drawHud(GraphicsHelper.graphics);
                        updateHud();
                        drawEffects(GraphicsHelper.graphics);
                        if (cutscene != null) {
                            cutscene.paintOverlay(GraphicsHelper.graphics);
                        }
                        if (notificationState != 0) {
                            drawNotification(GraphicsHelper.graphics);
                        }
                        // Once the popup closes, the game returns to resumeState.
                        if (popupPending && GraphicsHelper.isPopupClosed()) {
                            GraphicsHelper.closePopup();
                            changeState(resumeState);
                        }
                        if (refreshPending) {
                            refreshLevel(0);
                            refreshPending = false;
                        }
                        if (dimScreen) {
                            // Integer.MIN_VALUE is 0x80000000: black with alpha 0x80 in the top
                            // byte, as at the overlay fill above.
                            GraphicsHelper.setAlphaColor(Integer.MIN_VALUE);
                            GraphicsHelper.fillAlphaRect(GraphicsHelper.graphics, 0, 0, 240, 320);
                        }
                        // Controls are drawn on the screen graphics last, above the dimming and
                        // every other layer.
                        drawControls(GraphicsHelper.getScreenGraphics());
                        updateEffects();
                        finishFrame();
                    }
                    if (message == 4) {
                        paused = false;
                    }
                    if (message == 5) {
                        paused = true;
                    }
                    break;
                case 18:
                    handleState18(message);
                    break;
                case 19:
                    handleState19(message);
                    break;
                case 20:
                    handleState20(message);
                    break;
                case 21:
                    handleState21(message);
                    break;
                default:
                    {
                        // currentState has no case here, so this message does nothing.
                        new StringBuffer("State [").append(currentState).append("] is undefined. Message sent was: ").append(message);
                        break;
                    }
            }
        } catch (Exception e) {
            new StringBuffer("Exception from StateMachine messageID[").append(message).append("] and stateID[").append(currentState)
                    .append("]");
        }
    }
}
