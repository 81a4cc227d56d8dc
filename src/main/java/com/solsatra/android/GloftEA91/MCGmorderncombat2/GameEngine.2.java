package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.controls.bm;

public final class GameEngine extends GraphicsHelper
{
    public static Animator activeSprite;
    public static SpriteSheet[] fonts;
    static Player player;
    public static Animator focusMenu;
    public static SpriteSheet[] sprites;
    public static int lastResult;
    public static int cameraX;
    public static int menuPhase;
    public static int modeFlags;
    public static int scrollOffset;
    public static int targetX;
    public static short[] textLayout;
    public static int[] cameraOrigin;
    public static int shakeFrames;
    static int blurCacheRadius;
    static int activeFlags;
    static int keysPrev;
    static int keysDownPrev;
    static int downTicks;
    public static boolean flagB;
    private static int timerA;
    private static int timerB;
    static boolean initDone = true;
    public static int targetY = -1;
    private static int[][] gridIds;
    public static int endIndex;
    public static int[][] pairTable;
    public static boolean[] flagArray;
    private static int cameraMode;
    public static int cameraX2;
    public static int cameraY;
    public static int previousMode;
    public static GameObject currentAction;
    public static int modeTimer;
    static int resetCountA;
    static int resetCountB;
    public static int flashFrames;
    public static int healthB;
    public static boolean divisorEnabled;
    public static int difficulty;
    private static int[] levelOffsets;
    public static boolean cutsceneDone;
    public static int effectStep;
    private static byte[] blurTable;
    private static final int[] toggleDelays;
    private static boolean particlesGrowing;
    private static int toggleInterval;
    private static int frameA;
    private static int frameB;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleDrift;
    private static byte[] particleKind;
    private static boolean particlesReady;
    public static int fadeMode;
    public static int cursorCol;
    public static String[] labels;
    static int[] bufferB;
    static int[] bufferC;

    // Draws the object's current frame recoloured: inner pixels get backColor, edge pixels outlineColor
    // (-2 skips a colour; with no outline colour, maskColor is OR-ed into the pixel instead).
    public static void drawEntity(bm g, GameObject item, int backColor, int outlineColor, int maskColor)
    {
        if (item.anim != null)
        {
            SpriteSheet sheet = item.anim.sheet;
            int activeMapAnimFrame = sheet.getPartImage(item.getSpriteX(), item.getSpriteY());
            int frameWidth = sheet.getPartBoundRight(activeMapAnimFrame);
            int frameHeight = sheet.getPartBoundBottom(activeMapAnimFrame);
            int translateX = sheet.getPartDx(item.getSpriteX(), item.getSpriteY());
            int translateY = sheet.getPartDy(item.getSpriteX(), item.getSpriteY());

            if ((item.anim.flags & 1) != 0)
            {
                translateX = -translateX;
            }

            if ((item.anim.flags & 2) != 0)
            {
                translateY = -translateY;
            }

            int boundLeft = sheet.getPartBoundLeft(activeMapAnimFrame);
            int boundTop = sheet.getPartBoundTop(activeMapAnimFrame);

            if ((item.anim.flags & 1) != 0)
            {
                // Mirrors the box around the origin: left 3 with width 10 (covering 3..13) becomes
                // -13 (covering -13..-3).
                boundLeft = -boundLeft - frameWidth;
            }

            if ((item.anim.flags & 2) != 0)
            {
                boundTop = -boundTop - frameHeight;
            }

            if (bufferB == null || bufferB.length < frameWidth * frameHeight)
            {
                // A new array is already zero-filled, so only a reused buffer needs the reset
                // below.
                bufferB = new int[frameWidth * frameHeight];
            }
            else
            {
                int i = 0;

                // A reused buffer is refilled from bufferC in 1024-int chunks, so bufferC must
                // hold at least 1024 entries. The final copy covers the last 1 to 1024 entries;
                // length 2500 copies at 0 and 1024, then 452 at 2048.
                while (i + 1024 < bufferB.length)
                {
                    System.arraycopy(bufferC, 0, bufferB, i, 1024);
                    i += 1024;
                }

                System.arraycopy(bufferC, 0, bufferB, i, bufferB.length - i);
            }

            int[] arrayOfInt = bufferB;

            // The reused buffer can be longer than this frame, so the returned array must hold at
            // least bufferB.length entries; only the first frameWidth*frameHeight are drawn.
            System.arraycopy(SpriteSheet.flipPixels(sheet.renderFrame(activeMapAnimFrame, sheet.activePalette, arrayOfInt), frameWidth, frameHeight, item.anim.flags), 0, bufferB, 0, bufferB.length);

            int index = 0;

            for (int k = 0; k < frameHeight; ++k)
            {
                for (int m = 0; m < frameWidth; ++m)
                {
                    // 0x7F007F is treated as transparent too; it is rewritten to 0xFF00FF so the
                    // tests below need only the one key colour.
                    if ((bufferB[index] & 16777215) == 8323199)
                    {
                        bufferB[index] = 16711935;
                    }

                    if ((bufferB[index] & 16777215) != 16711935)
                    {
                        if (outlineColor != -2)
                        {
                            // Edge test: a pixel keeps backColor only if it is off the frame
                            // border and its four neighbours are opaque. Left and upper neighbours
                            // were already turned from 0x7F007F to 0xFF00FF earlier in this pass,
                            // but right and lower ones not yet, so those two are also checked
                            // against 0x7F007F.
                            if (k != 0 && m != 0 && m < frameWidth - 1 && k < frameHeight - 1
                                    && (bufferB[m - 1 + k * frameWidth] & 16777215) != 16711935
                                    && (bufferB[(k - 1) * frameWidth + m] & 16777215) != 16711935
                                    && (bufferB[m + 1 + k * frameWidth] & 16777215) != 16711935
                                    && (bufferB[(k + 1) * frameWidth + m] & 16777215) != 16711935
                                    && (bufferB[m + 1 + k * frameWidth] & 16777215) != 8323199
                                    && (bufferB[(k + 1) * frameWidth + m] & 16777215) != 8323199)
                            {
                                bufferB[index] = backColor;
                            }
                            else
                            {
                                bufferB[index] = outlineColor;
                            }
                        }
                        else if (backColor != -2)
                        {
                            bufferB[index] = backColor;
                        }
                        else if (maskColor != -2)
                        {
                            bufferB[index] &= 16777215;
                            bufferB[index] |= maskColor;
                        }
                    }

                    ++index;
                }
            }

            // Positions carry 8 fractional bits; posX 2560 is pixel 10 before the camera offset is
            // taken off.
            g.a(bufferB, 0, frameWidth, translateX + (item.posX >> 8) + boundLeft - cameraX2, (item.posY >> 8) + translateY + boundTop - cameraY, frameWidth, frameHeight, true);
        }
    }

    /**
     * Shifts list[index..count-1] up one slot, overwriting list[count]; count must be below
     * list.length, since only index is range-checked.
     */
    private static void insertEntity(GameObject[] list, GameObject item, int index, int count) {
        if (index < 0 || index >= list.length) {
            return;
        }
        for (int i = count; i > index; --i) {
            list[i] = list[i - 1];
        }
        list[index] = item;
    }

    public static boolean overlapsAxes(int posX, int posY, int x, int y, int x2, int y2) {
        return isBetween(posX, x, x2) && isBetween(posY, y, y2);
    }

    /**
     * Edges are inclusive: rectangles that only share an edge still overlap.
     */
    public static boolean rectsOverlap(int x, int y, int x2, int y2, int x3, int y3, int x4, int y4) {
        return x <= x4 && x2 >= x3 && y <= y4 && y2 >= y3;
    }

    /**
     * Phase 2 draws the growing panel but returns false; phases 3 and 4 draw the full panel and
     * return true; any other phase draws nothing.
     */
    private static boolean drawLabeledPanel(int x, int y, int width, int choice, boolean arg4, String str) {
        int v10;
        boolean v12;
        int v11 = width / 2;
        switch (menuPhase) {
            case 2: {
                // opening animation: the panel grows by 4 pixels each frame
                int v15 = v11 - scrollOffset;
                fonts[10].drawFrameTransformed(currentGraphics, 6, 0, x, y + v15, 0);
                if (v15 > 0) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, y + 16 + v15, 0);
                }

                fonts[10].drawFrameTransformed(currentGraphics, 7, 0, x, cameraX + y - 16 - v15, 0);
                v10 = 0;
                while (v10 < scrollOffset) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, v11 - v10 + (y + 16), 0);
                    if (v10 != 0) {
                        fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, v11 + v10 + (y + 16), 0);
                    }
                    ++v10;
                }
                scrollOffset += 4;
                // Opening ends once scrollOffset reaches half the width; from 0, a half-width of
                // 20 takes 5 frames (0, 4, 8, 12, 16).
                if (scrollOffset >= v11) {
                    menuPhase = 3;
                }
            }
            // Phase 2 has no break: after a growth step control falls in here and the method
            // returns false.
            default: {
                v12 = false;
                break;
            }
            case 3:
            case 4: {
                if (focusMenu != null) {
                    focusMenu.tick(GraphicsHelper.frameDelta);
                }
                fonts[10].drawFrameTransformed(currentGraphics, 6, 0, x, y, 0);
                fonts[10].drawFrameTransformed(currentGraphics, 7, 0, x, cameraX + y - 16, 0);
                v10 = 0;
                while (v10 < v11) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, v11 - v10 + (y + 16), 0);
                    if (v10 != 0) {
                        fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, v11 + v10 + (y + 16), 0);
                    }
                    ++v10;
                }
                fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, y + 16, 0);
                // The mirrored rows cover 2*(width/2) rows, so odd widths need one more row at the
                // bottom.
                if (width % 2 > 0) {
                    fonts[10].drawFrameTransformed(currentGraphics, 8, 0, x, v11 * 2 + (y + 16), 0);
                }

                v10 = 0;
                while (v10 < pairTable[0].length) {
                    fonts[10].drawFrameTransformed(currentGraphics, pairTable[0][v10], 0, v10 == 0 ? 0 : 240, 213, 0);
                    ++v10;
                }
                if (focusMenu == null) {
                    focusMenu = new Animator(fonts[10], 0, 0);
                    focusMenu.setAnimation(choice == 0 ? 5 : 3, -1);
                }

                focusMenu.setPosition(choice == 0 ? 0 : 240, 213);
                focusMenu.update();
                // The focus animation restarts when it finishes or when choice selects a different
                // entry of pairTable[endIndex].
                if (focusMenu.isDone() || focusMenu.animationId != pairTable[endIndex][choice]) {
                    focusMenu.setAnimation(pairTable[endIndex][choice], -1);
                }

                fonts[6].setActivePalette(0);
                fonts[6].drawFormattedText(currentGraphics, str, textLayout, 120, y + (cameraX >> 1), 0, 100, 3);
                // The left label uses palette 4 when lastResult is 1, the right one when it is 0.
                fonts[6].setActivePalette(lastResult == 1 ? 4 : 0);
                fonts[6].drawTextWithFlags(currentGraphics, getStringAt(6), 40, 229, 6);
                fonts[6].setActivePalette(lastResult == 0 ? 4 : 0);
                fonts[6].drawTextWithFlags(currentGraphics, getStringAt(7), 200, 229, 10);
                // Phase 4 is set on every full draw, so phase 3 lasts only until the first one.
                menuPhase = 4;
                v12 = true;
                break;
            }
        }
        return v12;
    }

    public static boolean overlapsBox(int x, int y, int[] box) {
        return isBetween(x, box[0], box[2]) && isBetween(y, box[1], box[3]);
    }

    public static boolean canHit(GameObject a, GameObject b) {
        boolean v0 = false;
        if (a == null || b == null || a.type != 2) {
            return v0;
        }
        // b's rect is refreshed by reset(0) before it is read.
        b.reset(0);
        v0 = GameEngine.overlapsRect(a, b.rect);
        return v0;
    }

    public static boolean overlapsRect(GameObject a, int[] b) {
        boolean v0 = false;
        if (a == null || b == null) {
            return v0;
        }
        if (a.type != 2) {
            return v0;
        }
        // data[1] and data[2] are shifted into the same 8-bit fixed point as posX/posY; b is
        // passed as its corner b[0], b[1] with extents b[2]-b[0] and b[3]-b[1].
        v0 = boxesOverlap(a.data[1] << 8, a.data[2] << 8, a.posX, a.posY, b[0], b[1], b[2] - b[0], b[3] - b[1]);
        return v0;
    }

    public static void setScreenState(int v) {
        // Values of 11 or above are ignored; any change made while in mode 3 zeroes both counters.
        if (v < 11) {
            if (cameraMode == 3) {
                resetCountA = 0;
                resetCountB = 0;
            }
            cameraMode = v;
        }
    }

    /**
     * Sums font widths of every character but the last; "" and one-character strings give 0.
     */
    private static int hashString(String str) {
        int v0 = 0;
        int v2;
        for (v2 = 0; v2 < str.length() - 1; ++v2) {
            v0 += fonts[5].charWidth(str.charAt(v2));
        }
        return v0;
    }

    /**
     * The argument is not read; flashFrames is always set to 5.
     */
    public static void setInputCooldown(int v) {
        flashFrames = 5;
    }

    public static void setQualityDivisor(int v) {
        // Zero or negative turns the divisor off and keeps difficulty at 1, so decodeBits never
        // divides by zero.
        if (v <= 0) {
            difficulty = 1;
            divisorEnabled = false;
        } else {
            difficulty = v;
            divisorEnabled = true;
        }
    }

    public static boolean isSpecialKind(int v) {
        switch (v) {
            case 1:
            case 2: {
                return true;
            }
        }

        return false;
    }

    public static void clearFlags(int flags) {
        keysPrev &= ~flags;
        activeFlags &= ~flags;
    }

    public static boolean isPressed(int flags) {
        return (keysPrev & flags) != 0;
    }

    public static boolean isActive(int flags) {
        return (activeFlags & flags) != 0;
    }

    public static boolean isHeldRepeat(int flags) {
        // True only while exactly the same flags are held as last frame and downTicks is below 5.
        return (activeFlags & flags) != 0 && activeFlags == keysDownPrev && downTicks < 5;
    }

    public static boolean isAvailable(int key) {
        boolean v1 = false;
        // Any exception from the lookup counts as not available.
        try {
            v1 = Animator.hasEntry(key);
        } catch (Exception v0) {
        }
        return v1;
    }

    // Half of key, limited to +/- value (value is divided by the divisor when enabled).
    private static int decodeBits(int key, int value) {
        // Key 50, value 20, divisor 2: the limit becomes 10, half the key is 25, and the result is
        // 10.
        if (divisorEnabled) {
            value /= difficulty;
        }
        // Division truncates toward zero: -3 becomes -1.
        key /= 2;
        if (key > value) {
            return value;
        }
        if (key < -value) {
            return -value;
        }
        return key;
    }

    public static void resetView(int v) {
        drawBackground(v, 100, 0, 0, 240, 320);
    }

    public static void keepAlive(int v) {
        if (flagB) {
            flushGraphics(300);
        }
    }

    public static int decodeBit(int key) {
        return (key >> 8) - Animator.getViewX(1);
    }

    public static int toScreenY(int key) {
        return (key >> 8) - Animator.getViewY(1);
    }

    static int levelOffset(int idx) {
        // Ids start at 100: 100 reads entry 0; lower ids throw.
        return levelOffsets[idx - 100];
    }

    /**
     * Returns the id found in gridIds[a], not its position, or -1 when no listed id is set in
     * flagArray.
     */
    private static int firstFilledSlot(int a) {
        int v0_1;
        int v0;
        int v1;
        for (v1 = 0; v1 < GameEngine.gridIds[a].length; ++v1) {
            if (GameEngine.flagArray[GameEngine.gridIds[a][v1]]) {
                v0 = GameEngine.gridIds[a][v1];
                v0_1 = v0;
                return v0_1;
            }
        }
        v0 = -1;
        v0_1 = v0;
        return v0_1;
    }

    /**
     * "/11" and any unknown key both give 0.
     */
    private static int parseLevelCode(String key) {
        if (!"/11".equals(key)) {
            if ("/12".equals(key)) {
                return 1;
            }
            if ("/13".equals(key)) {
                return 2;
            }
            if ("/14".equals(key)) {
                return 3;
            }
            if ("/15".equals(key)) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Codes -1 to -8 map to bits 10 to 17, '0'..'9' (48..57) to bits 0 to 9, '*' to bit 18 and '#'
     * to bit 19; any other code gives 0 and sets no flag.
     */
    private static int keyToMask(int b) {
        switch (b) {
            case -8: {
                b = 131072;
                break;
            }
            case -7: {
                b = 65536;
                break;
            }
            case -6: {
                b = 32768;
                break;
            }
            case -5: {
                b = 16384;
                break;
            }
            case -4: {
                b = 8192;
                break;
            }
            case -3: {
                b = 4096;
                break;
            }
            case -2: {
                b = 2048;
                break;
            }
            case -1: {
                b = 1024;
                break;
            }
            default: {
                switch (b) {
                    case 35: {
                        b = 524288;
                        break;
                    }
                    case 42: {
                        b = 262144;
                        break;
                    }
                    case 48: {
                        b = 1;
                        break;
                    }
                    case 49: {
                        b = 2;
                        break;
                    }
                    case 50: {
                        b = 4;
                        break;
                    }
                    case 51: {
                        b = 8;
                        break;
                    }
                    case 52: {
                        b = 16;
                        break;
                    }
                    case 53: {
                        b = 32;
                        break;
                    }
                    case 54: {
                        b = 64;
                        break;
                    }
                    case 55: {
                        b = 128;
                        break;
                    }
                    case 56: {
                        b = 256;
                        break;
                    }
                    case 57: {
                        b = 512;
                        break;
                    }
                    default: {
                        b = 0;
                        break;
                    }
                }

                break;
            }
        }

        return b;
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static int distanceBetween(GameObject a, GameObject b) {
        return estimateDistance(a.posX, a.posY, b.posX, b.posY);
    }

    private static GameObject spawnProjectile(int kind, int x, int y, int angle, int dx, int dy, int lifetime, int aimX, int aimY, int owner) {
        // Coordinates and speeds are stored in whole pixels (>> 8) as shorts; lifetime is stored
        // one higher.
        short[] map = new short[] {
            (short)kind, -1, (short)(x >> 8),
            (short)(y >> 8), (short)(dx >> 8), (short)(dy >> 8), (short)angle,
            (short)(lifetime + 1), (short)owner
        }
        ;

        if (kind == 9) {
            // Kind 9 moves at a quarter of the given speed.
            map[4] = (short)(dx >> 8 >> 2);
            map[5] = (short)(dy >> 8 >> 2);
        }

        GameObject item = GameObject.create(2, map);
        // create may return null, and the caller then gets null.
        if (item != null) {
            item.data[8] = aimX;
            item.data[9] = aimY;
            item.data[10] = aimX;
            item.data[11] = aimY;
            item.data[12] = item.posY - aimY;
            if (player.skin == 0) {
                item.data[18] = 15;
            } else {
                item.data[18] = 12;
            }

            item.resetFlags();
            if (kind == 6) {
                item.icon = new Animator(sprites[24], item.pixelX, item.pixelY);
            } else if (kind == 9) {
                item.icon = new Animator(sprites[18], item.pixelX, item.pixelY);
                item.icon.setAnimation(2, -1);
            } else {
                item.icon = new Animator(sprites[21], item.pixelX, item.pixelY);
            }
        }

        return item;
    }

    public static void spawnEffect(int x, int y, int endX, int endY, int type) {
        // At most 3 effects are created while healthB counts them; it rises only when creation
        // succeeds.
        if (!initDone || healthB >= 3) {
            return;
        }
        GameObject item = GameObject.create(16, new short[]{16, -1, (short)cameraOrigin[2], (short)cameraOrigin[3], (short)x, (short)endX, (short)endY});
        if (item != null) {
            item.action = 0;
            item.score = type;
            ++healthB;
        }
    }

    public static void startShake(int duration, int amplitudeX, int amplitudeY, int clipX, int clipY, int clipW, int clipH) {
        // Negative durations are ignored, and 0 means the default of 20 frames.
        if (duration < 0) {
            return;
        }
        if (duration == 0) {
            duration = 20;
        }
        shakeFrames = duration;
        enableEffect(0);
        setClipRect(clipX, clipY, clipW, clipH);
        setNLArray(amplitudeX, amplitudeY, 1);
        effectStep = 0;
        cutsceneDone = true;
    }

    public static void drawJitteredPanel(int a, int x, int y, int w, int h, int mode, int dist, boolean bgColor) {
        // Four copies at the same y, each shifted by a random x offset from randomInRange(-6, 6).
        for (int v0 = 0; v0 < 4; ++v0) {
            spawnUnit(a, x + randomInRange(-6, 6), y, w, h, mode, dist, bgColor, 0);
        }
    }

    private static void preloadRange(int from, int to, boolean prepare) {
        try {
            GraphicsHelper.openPack("/0");
            if (prepare) {
                Animator.prepareSlots(43);
            }
            // Loads ids from "from" up to to-1; an exception ends the loop quietly, leaving later
            // ids unloaded.
            for (; from < to; ++from) {
                if (!Animator.isLoaded(from)) {
                    Animator.load("/3", from);
                }
            }
        } catch (Exception e) {
        }
    }

    public static void showObject(GameObject object) {
        // While already in mode 9 the call does nothing, so previousMode keeps the mode to return
        // to and the first object stays.
        if (cameraMode != 9) {
            previousMode = cameraMode;
            currentAction = object;
            cameraMode = 9;
            modeTimer = 10;
        }
    }

    private static void drawFade(bm g) {
        switch (fadeMode) {
        case 1: {
            // Steps of 51 reach 255 in five frames; the value sits in the alpha byte over black.
            cursorCol += 51;
            if (cursorCol < 255) {
                fillBackground(cursorCol << 24);
                drawClippedRect(g, 0, 0, 240, 320);
            } else if (cursorCol >= 255) {
                cursorCol = 255;
                g.pZ(0);
                g.aJ(0, 0, 240, 320);
            }
            break;
        }
        case 2: {
            cursorCol -= 51;
            fillBackground(cursorCol << 24);
            drawClippedRect(g, 0, 0, 240, 320);
            // Fade-out ends once the alpha reaches 0 or below.
            if (cursorCol <= 0) {
                resetCursor();
            }
            break;
        }
        }
    }

    // Screen-wide particles: the visible count ramps up and down in turns, and a shared
    // horizontal drift changes at random intervals.
    private static void drawParticles(bm g, int count) {
        int i = 0;
        ++frameA;
        if (frameA >= toggleInterval) {
            frameA = 0;
            toggleInterval = toggleDelays[randomInRange(0, 3)];
            particlesGrowing = !particlesGrowing;
        }
        if (!particlesReady) {
            for (int j = 0; j < 120; ++j) {
                // Java's % keeps the dividend's sign, so nextInt() % 100 is -99..99 and starting
                // positions span about one screen either side of the camera.
                particleX[j] = random.nextInt() % 100 * 240 / 100 + cameraX2;
                particleY[j] = random.nextInt() % 100 * 320 / 100 + cameraY;
                // Drift is -9..-1, so every particle moves left by itself; timerA (-3..3) adds a
                // shared push on top.
                particleDrift[j] = random.nextInt() % 5 - 5;
                // Kind is -1, 0 or 1; kind 0 falls 2 pixels a frame and is drawn as a 1x1 fill,
                // the others fall 1 pixel.
                particleKind[j] = (byte)(random.nextInt() % 2);
            }

            particlesReady = true;
        }
        // frameB, the number of particles moved and drawn, ramps one per frame between 0 and 120;
        // the arrays must hold at least 120 entries.
        if (particlesGrowing) {
            ++frameB;
            if (frameB >= 120) {
                frameB = 120;
            }
        } else {
            --frameB;
            if (frameB <= 0) {
                frameB = 0;
            }
        }
        g.pZ(-1);

        if (timerB > 1) {
            --timerB;
        } else if (timerA != 0) {
            timerA -= (timerA > 0) ? 1 : -1;
            timerB = 3;
            if (timerA == 0) {
                // After the push counts back to 0 (one step every 3 frames), a new one is picked
                // after a pause of 51 to 109 frames.
                timerB = random.nextInt() % 30 + 80;
            }
        } else {
            timerB = random.nextInt() % 30 + 80;
            timerA = randomInRange(-3, 3);
        }
        for (; i < frameB; ++i) {
            particleX[i] += particleDrift[i] + timerA;
            particleY[i] = particleY[i] + 1;
            if (particleKind[i] == 0) {
                particleY[i] = particleY[i] + 1;
            }
            // Wraps positions into a 240x320 window that follows the camera.
            particleX[i] = (particleX[i] + 240 - cameraX2) % 240 + cameraX2;
            particleY[i] = (particleY[i] + 320 - cameraY) % 320 + cameraY;
            if (particleKind[i] != 0) {
                g.aH(particleX[i] - cameraX2, particleY[i] - cameraY, particleX[i] - cameraX2, particleY[i] - cameraY);
            } else {
                g.aI(particleX[i] - cameraX2, particleY[i] - cameraY, 1, 1);
            }
        }
    }

    private static void drawNumber(bm g, int n, int x, int y) {
        if (n < 0) {
            n = 0;
        }
        SpriteSheet numbers = sprites[19];
        int xOffset = 5;
        int thousands = n / 1000;

        if (n >= 1000) {
            // Digit d uses frame 11 + d.
            numbers.drawFrameTransformed(g, 11 + thousands, 0, x, y, 0);
            x += xOffset;
            n %= 1000;
        }

        // Once a thousands digit is drawn the hundreds digit follows even if 0, so 1005 shows 1005
        // rather than 15.
        if (n >= 100 || thousands > 0) {
            numbers.drawFrameTransformed(g, 11 + n / 100, 0, x, y, 0);
            x += xOffset;
            n %= 100;
        }

        // Tens are always drawn, so at least two digits appear: 7 shows 07, negatives 00.
        numbers.drawFrameTransformed(g, 11 + n / 10, 0, x, y, 0);
        x += xOffset;
        n %= 10;

        numbers.drawFrameTransformed(g, 11 + n, 0, x, y, 0);
    }

    // Horizontal box blur of each row; the result is written transposed (column-major) into dst.
    private static void boxBlur(int[] src, int[] dst, int w, int h, int rows, int radius) {
        if (blurTable == null) {
            // 15616 is 61*256, the table size for radius 30 (divisor 61); larger radii index past
            // its end. h is not read; rows sets how many lines are blurred.
            blurTable = new byte[15616];
        }

        int wm = w - 1;
        int div = radius + radius + 1;

        if (blurCacheRadius != radius) {
            // Entry i holds i/div, so a channel sum maps straight to its average; radius 2 gives
            // div 5, and sum 1000 reads 200.
            for (int i = 0; i < div * 256; ++i) {
                blurTable[i] = (byte)(i / div);
            }

            blurCacheRadius = radius;
        }

        int mtr, mta, mtg, mtb;
        int yi = 0;

        for (int y = 0; y < rows; ++y) {
            mta = mtr = mtg = mtb = 0;

            for (int i = -radius; i <= radius; ++i) {
                // Reads before the row start or past its end repeat the edge pixel.
                int p = src[clamp(i, 0, wm) + yi];

                // Alpha uses >>> so the top byte is not sign-extended into a negative sum.
                mta += p >>> 24;
                mtr += p >> 16 & 255;
                mtg += p >> 8 & 255;
                mtb += p & 255;
            }

            int x = 0;
            int ri = y;

            while (x < w) {
                // dst is written column-major (index x*rows + y), so it must hold w*rows entries,
                // and running the same pass over dst blurs along the other axis.
                dst[ri] = (blurTable[mta] & 255) << 24 |
                    (blurTable[mtr] & 255) << 16 |
                    (blurTable[mtg] & 255) << 8 |
                    (blurTable[mtb] & 255);

                int i2 = x + radius + 1;
                int i1 = x - radius;

                if (i2 > wm) {
                    i2 = wm;
                }

                if (i1 < 0) {
                    i1 = 0;
                }

                int p2 = src[i2 + yi];
                int p1 = src[i1 + yi];

                mta += (p2 >>> 24) - (p1 >>> 24);
                // Subtracting before the shift is exact: the difference is a multiple of 65536 and
                // the arithmetic shift keeps its sign, so the running sum can fall as well as
                // rise.
                mtr += (p2 & 0xff0000) - (p1 & 0xff0000) >> 16;
                mtg += (p2 & 0xff00) - (p1 & 0xff00) >> 8;
                ri += rows;
                ++x;
                mtb += (p2 & 0xff) - (p1 & 0xff);
            }

            yi += w;
        }
    }

    /**
     * Rectangles are {left, top, right, bottom} with inclusive edges, so touching ones intersect;
     * an all-zero rectangle counts as empty and never intersects.
     */
    public static boolean rectsIntersect(int[] rect1, int[] rect2) {
        if ((rect1[0] == 0 && rect1[2] == 0 && rect1[1] == 0 && rect1[3] == 0)
                || (rect2[0] == 0 && rect2[2] == 0 && rect2[1] == 0 && rect2[3] == 0)) {
            return false;
        }

        return rect1[0] <= rect2[2] && rect1[2] >= rect2[0] && rect1[1] <= rect2[3] && rect1[3] >= rect2[1];
    }
}
