package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.lcdui.Image;

// Game state helpers: saving level progress, the camera, background stars,
// the pause box, the level-select screen and a few small resets.
public final class GameEngine extends GraphicsHelper {
    private static Image fontSet;
    public static Animator animator;
    public static SpriteSheet[] fonts;
    static Player player;
    static GameObject actorA;
    static GameObject actorB;
    public static GameObject bossActor;
    public static SpriteSheet[] sprites;
    public static TrackController battleSession;
    public static Animator[] activeSprite;
    public static int levelIndex;
    public static int gameMode;
    public static int lastEvent;
    public static int lastResult;
    public static int itemBaseY;
    public static int cheatIndexA;
    public static int cheatIndexB;
    public static int menuTimer;
    public static byte[] levelBytes;
    public static int menuPhase;
    public static int fadeLevel;
    public static int scrollOffset;
    public static int menuIndex;
    public static int mainState;
    public static int nextState;
    public static int pendingValue;
    public static int storedValue;
    public static int cheatMode;
    private static byte[] collisionGrid;
    public static short[] textLayout;
    public static int[] cameraOrigin;
    static int activeFlags;
    static int keysPressedRaw;
    static int keysHeld;
    static int keysPrev;
    static int keysReleasedMask;
    public static boolean dirty;
    public static String levelName;
    public static boolean flagE;
    public static String currentText;
    public static boolean flagMode;
    private static Image backBuffer;
    public static int actionCode = 0;
    public static int selectedSlot = -1;
    private static int[] keyCodeTable = {107, 108, 79, 80, 71, 84};
    static boolean loadedFlag;
    private static int[] cheatCodeA;
    private static int[] cheatCodeB;
    public static int currentLevel;
    private static int[][] gridIds;
    static int alphaLimit;
    static int selectState;
    static int selectCounter;
    static int itemIndex;
    public static boolean[] flagArray;
    public static int levelIndex2;
    public static int bonusCount;
    public static int[] costTable;
    private static int cameraMode;
    public static int cameraX2;
    public static int cameraY;
    public static int[] viewRect;
    public static int[] activeRect;
    public static int[] scrollFlags;
    public static GameObject currentAction;
    public static int focusSpeed;
    private static int shakeX;
    private static int shakeY;
    static int clampMinX;
    static int clampMinY;
    static int clampMaxX;
    static int clampMaxY;
    static int resetCountA;
    static int resetCountB;
    public static int objectCount;
    public static GameObject[] objects;
    private static int cursorX;
    private static int cursorY2;
    public static boolean divisorEnabled;
    public static int difficulty;
    public static int[] dataIntsA;
    public static int[] dataIntsB;
    public static int[] dataIntsC;
    public static byte[] audioBytes;
    public static int levelNumber;
    public static boolean sessionActive;
    public static int countP;

    public static void saveLevelInfo() {
        // A reused buffer is reset to 0xFF bytes, so any slot or header field this pass does not
        // write reads back as -1.
        if (levelBytes != null && levelBytes.length == 16046) {
            for (int i = 0; i < levelBytes.length; i++) {
                levelBytes[i] = -1;
            }
        } else {
            initSaveBuffer();
        }
        new StringBuffer("Save Level Info:").append(objectCount);
        writeShort(levelBytes, 0, (short) cameraX2);
        writeShort(levelBytes, 2, (short) cameraY);
        writeShort(levelBytes, 4, (short) objectCount);
        writeShort(levelBytes, 6, (short) player.objectId);
        writeShort(levelBytes, 8, (short) (player.coins >> 8));
        writeShort(levelBytes, 10, (short) (player.cursorY >> 8));
        if (player.heldObject != null) {
            writeShort(levelBytes, 14, (short) player.activeSystem);
            writeShort(levelBytes, 12, (short) player.equipped.typeId);
        } else if (player.isSpecialMode()) {
            writeShort(levelBytes, 14, (short) 36);
            writeShort(levelBytes, 12, (short) player.equipped.typeId);
        } else {
            writeShort(levelBytes, 14, (short) 1);
            writeShort(levelBytes, 12, (short) 0);
        }
        writeInt(levelBytes, 16, player.tempActorCodeB);
        writeShort(levelBytes, 20, (short) player.counter);
        writeShort(levelBytes, 22, (short) player.stockCount);
        writeShort(levelBytes, 24, (short) player.stats[9]);
        writeShort(levelBytes, 26, (short) player.stats[10]);
        writeShort(levelBytes, 28, (short) player.stats[11]);
        writeShort(levelBytes, 30, (short) player.stats[16]);
        writeShort(levelBytes, 32, (short) player.stats[17]);
        writeShort(levelBytes, 34, (short) player.stats[18]);
        writeShort(levelBytes, 36, (short) player.reserveCount);
        writeShort(levelBytes, 38, (short) player.stats[19]);
        // Entries after the type-0 object move back one 16-byte slot, since that object is not stored
        int skippedSlot = objectCount;
        for (int i = 0; i < objectCount; i++) {
            // Object slots are 16 bytes from offset 46, so the 16046-byte buffer holds 1000 of
            // them: slot 3 starts at 46 + 48 = 94.
            int offset = (i << 4) + 46;
            // The shift test runs before skippedSlot is updated, so the type-0 object keeps its
            // own slot index and only the entries after it move back.
            if (i > skippedSlot) {
                offset -= 16;
            }
            if (objects[i] != null && objects[i].objectType == 0) {
                skippedSlot = i;
            }
            // Null objects, id -1, tempActorCodeB bit 0x8000 and type 0 are not written, and their
            // slot stays as left by the fill.
            if (objects[i] != null && objects[i].objectId != -1 && (objects[i].tempActorCodeB & 0x8000) == 0 && objects[i].objectType != 0) {
                writeShort(levelBytes, offset, (short) objects[i].objectId);
                // This also changes the live object, not just what is saved.
                if (objects[i].objectType == 1 && objects[i].activeSystem == 10) {
                    objects[i].activeSystem = 0;
                }
                // Positions are kept scaled by 256 and saved as whole pixels: coins 4736 stores
                // 18.
                int x = objects[i].coins >> 8;
                int y = objects[i].cursorY >> 8;
                writeShort(levelBytes, offset + 2, (short) x);
                writeShort(levelBytes, offset + 4, (short) y);
                writeShort(levelBytes, offset + 6, (short) objects[i].getStateValue());
                writeShort(levelBytes, offset + 8, (short) objects[i].activeSystem);
                writeInt(levelBytes, offset + 10, objects[i].tempActorCodeB);
                writeShort(levelBytes, offset + 14, (short) objects[i].counter);
            }
        }
    }

    private static boolean checkCheatCodes() {
        boolean matched = true;
        // A key that is not the next expected one sends that sequence back to its start, even when
        // it is the sequence's first key.
        if (isActive(cheatCodeA[cheatIndexA])) {
            if (++cheatIndexA == 6) {
                cheatIndexA = 0;
                cheatMode = 2;
                showMessage(getString(102));
                return matched;
            }
        } else {
            cheatIndexA = 0;
        }
        // If sequence A completes, this call returns before B is checked, so B does not advance on
        // that call.
        if (isActive(cheatCodeB[cheatIndexB])) {
            if (++cheatIndexB == 5) {
                cheatIndexB = 0;
                cheatMode = 2;
                showMessage(getString(103));
                return matched;
            }
        } else {
            cheatIndexB = 0;
        }
        return false;
    }

    public static void loadOffsets() {
        switch (cameraMode) {
            case 0:
                {
                    // Mode 0 snaps the view so the player is at the screen centre (120, 160), then
                    // moves to mode 1 with all scroll overrides cleared.
                    int targetX = (player.coins >> 8) - 120;
                    int targetY = (player.cursorY >> 8) - 160;
                    cameraX2 = targetX;
                    cameraY = targetY;
                    setCameraMode(1);
                    clearIntQuad(scrollFlags);
                    break;
                }
            case 1:
                updateIntro();
                break;
            case 3:
            case 4:
            case 6:
                {
                    int offsetY = 288;
                    int offsetX = 120;
                    if (cameraMode == 6) {
                        offsetY = 160;
                        offsetX = 120;
                    } else if (cameraMode == 4) {
                        offsetY = 160;
                    }
                    // A nonzero resetCountA or resetCountB replaces the per-mode vertical or
                    // horizontal offset.
                    int distY = resetCountA != 0 ? resetCountA : offsetY;
                    int distX = resetCountB != 0 ? resetCountB : offsetX;
                    int targetX = (player.coins >> 8) - distX;
                    int targetY = (player.cursorY >> 8) - distY;
                    int deltaX = targetX - cameraX2;
                    int deltaY = targetY - cameraY;
                    cameraX2 += decodeBits(deltaX, 30);
                    cameraY += decodeBits(deltaY, 30);
                    break;
                }
            case 5:
                if (player.bossRef != null && player.bossRef.objectType == 20) {
                    int targetX = (player.bossRef.coins >> 8) - 120;
                    int targetY = (player.bossRef.cursorY >> 8) - 240;
                    int deltaX = targetX - cameraX2;
                    int deltaY = targetY - cameraY;
                    cameraX2 += decodeBits(deltaX, 10);
                    cameraY += decodeBits(deltaY, 4);
                }
                break;
            case 8:
                if (currentAction != null) {
                    int targetX = (currentAction.coins >> 8) - 120;
                    int targetY = (currentAction.cursorY >> 8) - 160;
                    int deltaX = targetX - cameraX2;
                    int deltaY = targetY - cameraY;
                    cameraX2 += decodeBits(deltaX, focusSpeed);
                    cameraY += decodeBits(deltaY, focusSpeed);
                    // The focus phase ends only once both axes are within focusSpeed pixels of the
                    // target.
                    if (Math.abs(targetX - cameraX2) < focusSpeed && Math.abs(targetY - cameraY) < focusSpeed) {
                        endPhase();
                    }
                }
                break;
            case 9:
                if (currentAction != null) {
                    // Mode 9 follows only horizontally and leaves cameraY untouched.
                    int deltaX = (currentAction.coins >> 8) - 40 - cameraX2;
                    cameraX2 += decodeBits(deltaX, focusSpeed);
                }
                break;
            case 10:
                {
                    if (battleSession != null && battleSession.isRunning() || player.activeSystem == 42 || player.activeSystem == 44 || player.activeSystem == 45) {
                        int targetX = (player.coins >> 8) - 60;
                        int targetY = (player.cursorY >> 8) - 240;
                        int deltaX = ((player.tempActorCodeB & 1) != 0 ? (player.coins >> 8) - 180 : targetX) - cameraX2;
                        int deltaY = targetY - cameraY;
                        cameraX2 += decodeBits(deltaX, 30);
                        cameraY += decodeBits(deltaY, 30);
                        break;
                    }
                    int deltaY = (player.cursorY >> 8) - 240 - cameraY;
                    int scrollX = 3584;
                    if (player.isFacingLeft()) {
                        scrollX = -3584;
                    }
                    // Below 2304 in magnitude the player's own speed drives the scroll; otherwise
                    // a fixed 3584 (14 px per frame) is used toward the facing side.
                    if (2304 > Math.abs(player.speedX)) {
                        scrollX = player.speedX;
                    }
                    // The divide comes before the shift, and the shift rounds toward minus
                    // infinity: speedX 1000 at difficulty 2 gives 500 >> 8 = 1 px, and -500 gives
                    // -2 px.
                    cameraX2 = ((divisorEnabled ? scrollX / difficulty : scrollX) >> 8) + cameraX2;
                    cameraY += decodeBits(deltaY, 4);
                    break;
                }
            default:
                break;
        }
        clampMinX = cameraOrigin[7];
        clampMinY = cameraOrigin[9];
        clampMaxX = cameraOrigin[8];
        clampMaxY = cameraOrigin[10];
        // In modes 2, 6 and 8 the scrollFlags overrides are ignored and only the level bounds in
        // cameraOrigin[7..10] apply; a zero entry also means no override.
        if (cameraMode != 2 && cameraMode != 6 && cameraMode != 8) {
            if (scrollFlags[0] != 0) {
                clampMinX = searchIndex(scrollFlags[0], cameraOrigin[7], cameraOrigin[8]);
            }
            if (scrollFlags[1] != 0) {
                clampMinY = searchIndex(scrollFlags[1], cameraOrigin[9], cameraOrigin[10]);
            }
            if (scrollFlags[2] != 0) {
                clampMaxX = searchIndex(scrollFlags[2], cameraOrigin[7], cameraOrigin[8]);
            }
            if (scrollFlags[3] != 0) {
                clampMaxY = searchIndex(scrollFlags[3], cameraOrigin[9], cameraOrigin[10]);
            }
        }
        // Shake is added after the bounding call, so it is not limited by those bounds and stays
        // in cameraX2 and cameraY for the next frame's deltas.
        cameraX2 = searchIndex(cameraX2, clampMinX, clampMaxX) + shakeX;
        cameraY = searchIndex(cameraY, clampMinY, clampMaxY) + shakeY;
        if (bossActor != null) {
            Animator.setPoint(0, bossActor.stats[11], bossActor.stats[12]);
        } else {
            // Background layer scrolls slower depending on the level's parallax setting
            int layerX = cameraX2;
            int layerY = cameraY;
            // With cameraX2 300 the layer sits at x 60 in mode 2 or x 30 in mode 1; mode 1 leaves
            // the vertical position unscaled.
            if (costTable[levelIndex2] == 2) {
                layerX = cameraX2 / 5;
                layerY = cameraY / 5;
            } else if (costTable[levelIndex2] == 1) {
                layerX = cameraX2 / 10;
            }
            Animator.setPoint(0, layerX, layerY);
        }
        Animator.setPoint(1, cameraX2, cameraY);
        Animator.setPoint(2, cameraX2, cameraY);
        viewRect[1] = cameraY << 8;
        viewRect[0] = cameraX2 << 8;
        // Addition binds tighter than the shift, so this is (cameraY + 320) << 8, the bottom of
        // the 240x320 view in the same 256 scale as object positions.
        viewRect[3] = cameraY + 320 << 8;
        viewRect[2] = cameraX2 + 240 << 8;
        // The active area reaches 168 px past each side, 224 px above and 96 px below the view.
        activeRect[1] = cameraY - 224 << 8;
        activeRect[0] = cameraX2 - 168 << 8;
        activeRect[3] = cameraY + 320 + 96 << 8;
        activeRect[2] = cameraX2 + 240 + 168 << 8;
    }

    private static void drawIntroFrame(int frame) {
        if (blinkOn()) {
            fillBackground(1157562368);
            fillRect(currentGraphics, 0, 0, 240, 320);
        }
    }

    public static void resetInputState() {
        keysHeld = 0;
        keysPrev = 0;
        activeFlags = 0;
        keysPressedRaw = 0;
        keysReleasedMask = 0;
    }

    public static void releaseRecordStore() {
        cursorY2 = 2;
        cursorX = 0;
    }

    public static void setScrollModeFast() {
        cursorY2 = 1;
        cursorX = 16;
    }

    private static boolean hasSaveData() {
        // Save data counts only if the buffer has the exact size saveLevelInfo writes and the
        // object count it stored at offset 4 is above zero.
        return levelBytes != null && levelBytes.length == 16046 && readShortAt(levelBytes, 4) > 0;
    }

    public static void spawnRandomEnemies() {
        // The position falls in one of four corner bands, 60 by 80 px, of the 240x320 screen,
        // chosen by side.
        int effectType = randomInRange(1, 4);
        int side = randomInRange(0, 3);
        int x = randomInRange(0, 60);
        int y = randomInRange(0, 80);
        switch (side) {
            case 1:
                y = randomInRange(240, 320);
                break;
            case 2:
                x = randomInRange(180, 240);
                break;
            case 3:
                x = randomInRange(180, 240);
                y = randomInRange(240, 320);
                break;
            default:
                break;
        }
        spawnEffect(effectType, 0, x, y, 100);
    }

    public static void resetZoom() {
        divisorEnabled = false;
        difficulty = 1;
    }

    public static void resetViewport() {
        clipRegion(0, 0, 240, 320);
    }

    public static void initStars() {
        dataIntsA = new int[8];
        dataIntsB = new int[8];
        for (int i = 0; i < 8; i++) {
            dataIntsA[i] = -1;
        }
        dataIntsC = new int[8];
        audioBytes = new byte[8];
    }

    public static void updateStars() {
        for (int i = 0; i < 8; i++) {
            // -1 marks a free slot, so a star whose x lands on exactly -1 is also treated as free.
            if (dataIntsA[i] == -1) {
                // Respawn off-screen on a random side
                if (random.nextInt() >= 0) {
                    // New stars appear 120 to 240 px beyond the left or right edge of the view
                    // (30720 >> 8 = 120).
                    dataIntsA[i] = randomInRange(viewRect[2] + 30720, viewRect[2] + 61440);
                } else {
                    dataIntsA[i] = randomInRange(viewRect[0] - 61440, viewRect[0] - 30720);
                }
                // Heights range from the middle of the player's bounding box down to the bottom of
                // the view.
                dataIntsB[i] = randomInRange(player.boundingBox[1] + player.boundingBox[3] >> 1, viewRect[3]);
                // Speeds are always negative, 1 to 5 px per frame leftward, so a star placed on
                // the left drifts away until the 360 px limit frees its slot.
                dataIntsC[i] = randomInRange(-1280, -256);
                audioBytes[i] = (byte) randomInRange(0, 3);
            } else {
                dataIntsA[i] += dataIntsC[i];
                if (dataIntsA[i] > viewRect[2] + 92160 || dataIntsA[i] < viewRect[0] - 92160) {
                    dataIntsA[i] = -1;
                }
            }
        }
    }

    public static void drawStars() {
        for (int i = 0; i < 8; i++) {
            if (dataIntsA[i] != -1) {
                sprites[46].drawFrameTransformed(currentGraphics, audioBytes[i], 0, toScreenX(dataIntsA[i]), toScreenY(dataIntsB[i]), 0);
            }
        }
    }

    public static int decodeDirect(int x, int y) {
        int tileType = 2;
        // Points outside the level give 2; inside, cells are 20 px and the grid is stored row by
        // row, cameraOrigin[0] cells wide: (45, 30) reads cell 2 + cameraOrigin[0].
        if (x >= 0 && x < cameraOrigin[2] && y >= 0 && y < cameraOrigin[3]) {
            int column = x / 20;
            int row = y / 20;
            tileType = collisionGrid[column + row * cameraOrigin[0]] + 1;
        }
        return tileType;
    }

    private static void loadLevel(int textId, int result, boolean flag) {
        gameMode = 1;
        flagE = flag;
        lastEvent = textId;
        levelName = getString(textId);
        lastResult = result;
        currentText = fonts[6].wrapString(levelName, 160);
        // measureText is called for its effect: getTextMaxHeight reads the size it leaves behind.
        fonts[6].measureText(currentText, null);
        itemBaseY = SpriteSheet.getTextMaxHeight();
        textLayout = fonts[6].wrapTextBreaks(currentText, 180, false);
        dirty = true;
    }

    public static void clearIntQuad(int[] values) {
        values[0] = 0;
        values[2] = 0;
        values[1] = 0;
        values[3] = 0;
    }

    private static boolean isKeptObject(GameObject object) {
        boolean kept = true;
        // Types 0, 2, 200 and 201 are always kept, and any other object only if it shares the
        // boss's id.
        switch (object.objectType) {
            case 0:
            case 2:
            case 200:
            case 201:
                break;
            default:
                if (player.bossRef != null && object.objectId == player.bossRef.objectId) {
                    break;
                }
                kept = false;
                break;
        }
        return kept;
    }

    private static void resetLevelState() {
        int i = 1;
        levelIndex2 = 0;
        menuIndex = 0;
        levelNumber = 1;
        flagMode = false;
        bonusCount = 0;
        // Starting at 1 leaves flagArray[0] unchanged.
        for (; i < flagArray.length; i++) {
            flagArray[i] = false;
        }
    }

    private static void drawPauseBox() {
        if (loadedFlag) {
            fonts[5].setActivePalette(0);
            String text = getString(305);
            fonts[5].measureText(text, null);
            int iconWidth = sprites[14].getPartBoundRight(85);
            // The width likewise comes from the measureText call above, plus the icon's width.
            int boxWidth = SpriteSheet.getTextMaxWidth() + iconWidth;
            int boxHeight = SpriteSheet.getTextMaxHeight() << 1;
            fillBackground(-1610612736);
            // The box is centred on (120, 160) with 6 px padding left and right and a height of
            // twice the text height.
            fillRect(currentGraphics, 120 - boxWidth / 2 - 6, 160 - boxHeight / 2, boxWidth + 12, boxHeight);
            sprites[14].drawFrame(currentGraphics, 85, 120 - boxWidth / 2 + sprites[14].getPartBoundRight(85) / 2, 160, 6);
            fonts[5].drawTextWithFlags(currentGraphics, text, 120 - boxWidth / 2 + iconWidth, 160, 6);
        }
    }

    private static void ensureDialogImage() {
        if (fonts[13] == null) {
            loadResource("/6");
            fonts[13] = createLayer(6, 1, 0, 0);
            closeAll();
        }
        MenuRenderer.setPanelFont(7, fonts[13]);
    }

    private static void initLevelSelect() {
        int i = 0;
        scrollOffset = 0;
        menuPhase = 0;
        menuTimer = 60;
        menuIndex = 0;
        // The category is the last row of gridIds whose first id levelIndex2 reaches.
        if (levelIndex2 >= gridIds[2][0]) {
            menuIndex = 2;
        } else if (levelIndex2 >= gridIds[1][0]) {
            menuIndex = 1;
        }
        selectState = 0;
        if (backBuffer == null || fontSet == null) {
            // 6400 = 20 x 320; the 6 px wide image uses only the first 1920 values of the same
            // array.
            int[] pixels = new int[6400];
            for (; i < 6400; i++) {
                pixels[i] = 637534207;
            }
            backBuffer = Image.createRGBImage(pixels, 20, 320, true);
            fontSet = Image.createRGBImage(pixels, 6, 320, true);
        }
        alphaLimit = 240;
    }

    private static void updateLevelSelect() {
        if (selectState == 0) {
            if (isActive(6416)) {
                playSoundIfAllowed(21, 1);
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = 2;
                }
                // Stepping back skips every category whose first id is not below levelNumber.
                while (levelNumber <= gridIds[menuIndex][0]) {
                    menuIndex--;
                }
                levelIndex2 = firstFilledSlot(menuIndex);
            }
            if (isActive(9284)) {
                playSoundIfAllowed(21, 1);
                // A category advances only when levelNumber is more than one past its last id;
                // otherwise the choice wraps to category 0.
                if (gridIds[menuIndex][gridIds[menuIndex].length - 1] + 1 < levelNumber) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                levelIndex2 = firstFilledSlot(menuIndex);
            }
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);
                selectState = itemIndex;
                menuPhase = 2;
                scrollOffset = 0;
                menuTimer = 32;
                // The current level is kept on entry only if it lies within the chosen category.
                if (levelIndex2 < gridIds[menuIndex][0] || levelIndex2 > gridIds[menuIndex][gridIds[menuIndex].length - 1]) {
                    levelIndex2 = firstFilledSlot(menuIndex);
                }
            }
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                requestState(6);
            }
        } else if (selectState == itemIndex && menuPhase == 3) {
            if (isActive(1028)) {
                playSoundIfAllowed(21, 1);
                if (--levelIndex2 < firstFilledSlot(menuIndex)) {
                    levelIndex2 = gridIds[menuIndex][0];
                }
            }
            if (isActive(2304)) {
                playSoundIfAllowed(21, 1);
                int lastLevel = gridIds[menuIndex][gridIds[menuIndex].length - 1];
                if (levelIndex2 < lastLevel) {
                    // Move to the next unlocked level; stay put if there is none
                    int next = levelIndex2;
                    while (next < lastLevel) {
                        next++;
                        if (flagArray[next]) {
                            levelIndex2 = next;
                            break;
                        }
                    }
                }
            }
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);
                nextState = 17;
                mainState = 1;
                requestState(4);
            }
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                selectState = 0;
                alphaLimit = 240;
                // On leaving, the category is taken from the current level: the highest whose
                // first id it reaches, else 0.
                for (int category = 2; category > 0; category--) {
                    if (levelIndex2 >= gridIds[category][0]) {
                        menuIndex = category;
                        return;
                    }
                }
                return;
            }
        }
    }

    private static void drawLevelSelect() {
        for (int category = 0; category < 3; category++) {
            for (int slot = 0; slot < gridIds[category].length; slot++) {
                // A category is shown with state 7 as soon as one of its levels is unlocked, and
                // 12 if none is; the selected one is then overwritten with 11.
                if (flagArray[gridIds[category][slot]]) {
                    MenuRenderer.setItemState(7, category + 1, 7);
                    break;
                }
                MenuRenderer.setItemState(7, category + 1, 12);
            }
            if (category == menuIndex) {
                MenuRenderer.setItemState(7, category + 1, 11);
            }
        }
        // Items 1 to 3 are the category entries; the selected category's slot is item 4 to 6.
        int item = menuIndex + 1 + 3;
        MenuRenderer.setSlot(7, item, 0);
        MenuRenderer.clearFlags(7);
        MenuRenderer.setSlot(7, item, -1);
        int slotX = MenuRenderer.getSlotX(7, item);
        int slotY = MenuRenderer.getSlotY(7, item);
        int slotW = MenuRenderer.getSlotW(7, item);
        int slotH = MenuRenderer.getSlotH(7, item);
        // Crosshair lines through the selected item
        currentGraphics.setColor(16711680);
        currentGraphics.drawLine(slotX, 0, slotX, slotY - slotH / 2);
        currentGraphics.drawLine(slotX, slotH / 2 + slotY, slotX, 320);
        currentGraphics.drawLine(0, slotY, slotX - slotW / 2, slotY);
        currentGraphics.drawLine(slotX + slotW / 2, slotY, 240, slotY);
        MenuRenderer.drawLabel(getString(menuIndex + 308).toUpperCase(), 7, 7, 0, 0, gridIds[0][0] < levelNumber ? 0 : 1);
        if (selectState == 0) {
            // The strip moves 8 px left each frame from 232 to -56, 37 frames, then restarts at
            // the right edge.
            if (alphaLimit <= -50) {
                alphaLimit = 240;
            }
            alphaLimit -= 8;
            currentGraphics.drawImage(backBuffer, alphaLimit, 0, 0);
            // The second strip is drawn 24 px right of the first.
            currentGraphics.drawImage(fontSet, alphaLimit + 4 + 20, 0, 0);
            MenuRenderer.drawSprite(45, 4, 1, 0, 0);
        }
    }

    public static void resetSession() {
        activeSprite = null;
        sessionActive = false;
        countP = 0;
        GameObject.scrollOffset = 0;
    }

    public static void reinitialize() {
        resetAllLayers();
    }

    private static void setupOverlay() {
        MenuRenderer.setHudMode(3, 0, 0, 0);
        MenuRenderer.setCursor(2, 0, 0);
    }

    private static void clearOverlay() {
        MenuRenderer.setCursor(2, 0, 0);
    }
}
