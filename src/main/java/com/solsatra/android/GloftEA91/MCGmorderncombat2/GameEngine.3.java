package com.solsatra.android.GloftEA91.MCGmorderncombat2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * These are the screen handlers. Each handleX takes an event code: 0 sets the screen up, 1 reads
 * input and steps the fade, 2 draws, 3 stores or frees what the screen holds, and 4 resets
 * lastResult or the input state. All fields are static, so every handler reads and writes the same
 * shared state.
 */
public final class GameEngine extends GraphicsHelper {
    private static Image fontSet;
    static Image imageSet;
    public static SpriteSheet[] fonts;
    public static int stageKind;
    public static int levelIndex;
    public static int lastEvent;
    public static int lastResult;
    public static int itemBaseY;
    public static int levelNumber;
    public static int scoreValue;
    public static int cameraX;
    public static int pendingState;
    public static int mainState;
    public static int nextState;
    public static int textWidth;
    public static int cooldown;
    public static short[] textLayout;
    public static int levelCount;
    public static int fadeDirection;
    public static boolean active;
    public static boolean dirty;
    public static long fadeValue;
    public static boolean fireFlag;
    public static boolean vibrationEnabled;
    public static String currentText;
    public static boolean flagMode;
    private static Image backBuffer;
    static Graphics graphics;
    public static boolean debugFlag = false;
    private static int[] keyCodesA = {303, 106, 73, 45, 79, 80, 82};
    private static int[] pauseMenuItems = {107, 108, 79, 80, 71, 84};
    private static int[] keyCodesC = {34, 35};
    private static int[] keyCodesD = {58, 59, 60};
    private static int[] keyCodesB;
    private static int[] languageItems;
    static boolean hasPlayer;
    public static int lineStep;
    static int selectState;
    static int lastLevel;
    public static int levelIndex2;
    public static int bonusCount;
    public static boolean bonusUnlocked;
    public static int launchCount;
    public static boolean soundEnabled;

    /**
     * Main menu. Items that open a dialog through loadLevel are finished in the fireFlag branch.
     * That branch compares lastEvent against the same ids, 39 and 42, that were passed to
     * loadLevel.
     */
    private void handleMainMenu(int event) {
        if (event == 0) {
            // flagMode latches. Once it is true, or once launchCount exceeds 1, it stays true, and
            // nothing in this method clears it.
            flagMode = flagMode || launchCount > 1;
            setCursor(-1, 0, false);
            fadeDirection = 1;
            fadeValue = 0L;
            dirty = true;
            setScroll(MenuRenderer.scrollPosition, 0);
            // Halving uses an arithmetic shift, so odd and negative values round down. cameraX 41
            // gives 110 - 20 = 90, and cameraX -3 gives 110 - (-2) = 112.
            scoreValue = 110 - (cameraX >> 1);
            playSoundIfAllowed(0, 0);
            MenuRenderer.setItems(0, keyCodesA, 5);
            // Exactly one of items 106 and 303 is enabled, chosen by flagMode.
            if (!flagMode) {
                MenuRenderer.setItemEnabled(106, true);
            }
            if (flagMode) {
                MenuRenderer.setItemEnabled(303, true);
            }
            MenuRenderer.setVisibleRows(5, 0);
        }
        if (event == 3) {
            // Slot 0 of savedSelections belongs to this menu. The shop and mode-select menus share
            // slot 2, and the campaign menu uses slot 3.
            MenuRenderer.savedSelections[0] = MenuRenderer.selectedIndex;
        }
        if (event == 4) {
            lastResult = 0;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0L;
                fadeDirection = 1;
                // Both checks need lastResult 1. Any other answer only clears fireFlag and
                // restarts the fade.
                if (lastEvent == 39 && lastResult == 1) {
                    // The exit runs in this order: mark the exit, drop the layers, call exit, then
                    // set loopState to -1. The return also skips updateFade for this frame.
                    GloftSAN2.exitRequested = true;
                    resetAllLayers();
                    GloftSAN2.instance.exit();
                    GraphicsHelper.loopState = -1;
                    return;
                }
                // This has the same destination as item 73 without flagMode. Here the level state
                // is reset and saved first, fadeDirection stays 1, and levelIndex2 is left as it
                // is.
                if (lastEvent == 42 && lastResult == 1) {
                    cooldown = 4;
                    nextState = 11;
                    levelIndex = 6;
                    resetLevelState();
                    saveGameState(3);
                    MenuRenderer.savedSelections[1] = 0;
                }
            } else {
                checkCodeEntry();
                if (isActive(3332)) {
                    playSoundIfAllowed(21, 1);
                }
                MenuRenderer.processKeys(true);
                int item = MenuRenderer.getSelectedItem();
                // In this method cooldown 2 goes with every loadLevel call, and cooldown 4 goes
                // with every plain nextState change.
                if (isActive(49184)) {
                    playSoundIfAllowed(20, 1);
                    if (item == 73) {
                        hasPlayer = true;
                        if (flagMode) {
                            cooldown = 2;
                            loadLevel(42, 0, true);
                        } else {
                            cooldown = 4;
                            nextState = 11;
                            levelIndex = 6;
                            // Only this branch sets fadeDirection to 0.
                            fadeDirection = 0;
                            levelIndex2 = 0;
                            MenuRenderer.savedSelections[1] = 0;
                        }
                    } else if (item == 106) {
                        nextState = 17;
                        mainState = 1;
                        requestState(4);
                        // lastLevel itself is capped, not only the copy. A lastLevel of 12 leaves
                        // both lastLevel and levelIndex2 at 10.
                        if (lastLevel > 10) {
                            lastLevel = 10;
                        }
                        levelIndex2 = lastLevel;
                    } else if (item == 79) {
                        cooldown = 4;
                        nextState = 8;
                        levelIndex = 6;
                        MenuRenderer.savedSelections[2] = 0;
                    } else if (item == 80) {
                        cooldown = 4;
                        nextState = 15;
                    } else if (item == 82) {
                        cooldown = 4;
                        nextState = 18;
                    } else if (item == 84) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(39, 0, true);
                    } else if (item == 45) {
                        cooldown = 4;
                        nextState = 7;
                    } else if (item == 303) {
                        nextState = 17;
                        mainState = 1;
                        requestState(4);
                    }
                }
            }
            updateFade(true);
        }
        // Drawing is skipped unless the screen is dirty or GraphicsHelper.resumed is set.
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            MenuRenderer.drawBackground(3, 0, 0, 0);
            writeSlotValue(30);
            if (active) {
                scoreValue = 110 - (cameraX >> 1);
                // startTransition is called on every paint until cameraX equals itemBaseY + 32.
                // With itemBaseY 100 the target is 132.
                if (cameraX != itemBaseY + 32) {
                    startTransition(itemBaseY, 2);
                }
                if (hasPlayer) {
                    // The panel index is 0 when lastResult is 1 and 1 for any other value.
                    drawLabeledPanel(26, scoreValue, itemBaseY, (lastResult != 1) ? 1 : 0, true, currentText);
                }
            } else {
                MenuRenderer.drawItems(4);
                MenuRenderer.drawItems(5);
            }
        }
    }

    /**
     * Shop menu, using keyCodesB and selection slot 2, both shared with handleModeSelect. Before a
     * change to state 9 or 11 it sets levelIndex to 8, which the later screens use to return here.
     */
    private void handleShopMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(2, keyCodesB, 5);
            MenuRenderer.setVisibleRows(5, 0);
            setScroll(MenuRenderer.scrollPosition, 0);
        }
        if (event == 3) {
            MenuRenderer.savedSelections[2] = MenuRenderer.selectedIndex;
        }
        if (event == 4) {
            lastResult = 0;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0;
                fadeDirection = 1;
                // After a confirmed dialog 100, the level state is reset, bonusUnlocked is cleared
                // and the game is saved before the package named by string 101 loads. active is
                // set last, so the paint switches to the panel view.
                if (lastEvent == 100 && lastResult == 1) {
                    resetLevelState();
                    bonusUnlocked = false;
                    saveGameState(3);
                    loadPackage(GraphicsHelper.getStringAt(101));
                    active = true;
                }
            } else {
                if (isActive(3332)) {
                    playSoundIfAllowed(21, 1);
                }
                MenuRenderer.processInput();
                if (isActive(49184)) {
                    playSoundIfAllowed(20, 1);
                    // the low 28 bits of an entry hold the item's text id
                    if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 97) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(100, 0, true);
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 29) {
                        cooldown = 4;
                        nextState = 10;
                        stageKind = 1;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 98) {
                        cooldown = 4;
                        nextState = 10;
                        stageKind = 2;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 57) {
                        cooldown = 4;
                        nextState = 11;
                        levelIndex = 8;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 9) {
                        cooldown = 4;
                        nextState = 9;
                        levelIndex = 8;
                    }
                } else if (isActive(65536)) {
                    playSoundIfAllowed(19, 1);
                    cooldown = 4;
                    nextState = 6;
                }
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            if (active) {
                // With lastEvent -1, currentText is shown as plain text wrapped at 300 pixels
                // instead of the answer panel.
                if (lastEvent == -1) {
                    textLayout = fonts[6].wrapTextBreaks(currentText, 300, false);
                    fonts[6].setActivePalette(0);
                    fonts[6].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, 170, 0, 999, 17);
                } else {
                    if (cameraX != itemBaseY + 32) {
                        startTransition(itemBaseY, 2);
                    }
                    if (hasPlayer) {
                        drawLabeledPanel(26, 70, itemBaseY, (lastResult == 1) ? 0 : 1, true, currentText);
                    }
                }
            } else {
                MenuRenderer.drawTitle(79, 4, 1, 0, 0);
                MenuRenderer.drawItems(5);
            }
        }
    }

    /**
     * Shows string 267 wrapped at 220 pixels and reads no menu input. Only the 65536 mask leaves
     * this screen, to state 6.
     */
    private static void handleLoadingScreen(int event) {
        if (event == 0) {
            setCursor(2, -1, false);
            currentText = GraphicsHelper.getStringAt(267);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
        }
        if (event == 1) {
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                requestState(6);
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            GraphicsHelper.fillBackground(Integer.MIN_VALUE);
            GraphicsHelper.drawClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            MenuRenderer.drawCaption(80, 4, 1, 0, 0);
            fonts[5].setActivePalette(0);
            // lineGap stays -1 on the shared fonts[5]. handleVersionScreen draws with fonts[5]
            // without setting lineGap, so it inherits this value once this screen or
            // handleStartScreen has drawn.
            fonts[5].lineGap = -1;
            fonts[5].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, 160, 0, 999, 3);
        }
    }

    /**
     * Same layout as handleLoadingScreen, except that the background image is drawn first, the
     * text sits 8 pixels lower and the exit leads to state 12.
     */
    private static void handleStartScreen(int event) {
        if (event == 0) {
            setCursor(2, -1, false);
            currentText = GraphicsHelper.getStringAt(267);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
        }
        if (event == 1) {
            MenuRenderer.processInput();
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                requestState(12);
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            GraphicsHelper.currentGraphics.drawImage(GraphicsHelper.getBackgroundImage(), 0, 0, 0);
            setupOverlay();
            GraphicsHelper.fillBackground(Integer.MIN_VALUE);
            GraphicsHelper.drawClippedRect(GraphicsHelper.currentGraphics, 0, 0, 240, 320);
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            MenuRenderer.drawCaption(80, 4, 1, 0, 0);
            fonts[5].setActivePalette(0);
            fonts[5].lineGap = -1;
            fonts[5].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, 168, 0, 999, 3);
        }
    }

    /**
     * Three rows from keyCodesD. The chosen row index is kept in bonusCount.
     */
    private void handleSaveMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(-1, keyCodesD, 3);
            MenuRenderer.setVisibleRows(5, 0);
            // This is assigned after setItems, so the stored bonusCount replaces whatever
            // selection setItems leaves.
            MenuRenderer.selectedIndex = bonusCount;
            if (!bonusUnlocked) {
                // Row 60 stays disabled until bonusUnlocked is true.
                MenuRenderer.setItemEnabled(60, false);
            }
            setScroll(MenuRenderer.scrollPosition, 0);
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                bonusCount = MenuRenderer.selectedIndex;
                playSoundIfAllowed(20, 1);
                cooldown = 4;
                // When levelIndex is 8 it goes back to state 8. Otherwise it overwrites cooldown
                // with 0, sets levelIndex to 11 and requests state 4 with nextState 17.
                if (levelIndex == 8) {
                    nextState = 8;
                } else {
                    cooldown = 0;
                    nextState = 17;
                    mainState = 1;
                    levelIndex = 11;
                    requestState(4);
                }
                // The game is saved on both paths, after the destination is chosen.
                saveGameState(1);
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                // Back returns to the state number held in levelIndex. Callers must set levelIndex
                // before opening this screen, as the shop and mode-select menus do.
                nextState = levelIndex;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            MenuRenderer.drawTitle(57, 4, 1, 0, 0);
            MenuRenderer.drawItems(5);
        }
    }

    /**
     * Language list from languageItems. Each row sets a language index in levelCount, loads the
     * package "/" + getLanguageCode(levelCount) and sets the string table with levelIndex2 + 1.
     * The mapping is not in row order: id 15 gives 1, id 14 gives 2, id 21 gives 10 and id 20
     * gives 11.
     */
    private static void handleNameEntry(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            MenuRenderer.setItems(-1, languageItems, 9);
            MenuRenderer.setVisibleRows(10, 0);
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processGridInput();
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);
                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 13) {
                    levelCount = 0;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 14) {
                    levelCount = 2;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 17) {
                    levelCount = 3;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 15) {
                    levelCount = 1;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 16) {
                    levelCount = 4;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 18) {
                    levelCount = 5;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 20) {
                    levelCount = 11;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 22) {
                    levelCount = 12;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 21) {
                    levelCount = 10;

                    String levelName = new StringBuffer("/").append(GraphicsHelper.getLanguageCode(levelCount)).toString();

                    GraphicsHelper.loadPackageAt(levelName, 0);
                    setStringTable(levelName, levelIndex2 + 1);
                }

                // This runs for every confirmed row, even one that matched no language, so the
                // cooldown and the save happen anyway.
                cooldown = 4;

                // The normal path returns to state 8 or 13 depending on levelIndex. Any other
                // levelIndex leaves nextState unchanged.
                if (!debugFlag) {
                    if (levelIndex == 8) {
                        nextState = 8;
                    } else if (levelIndex == 13) {
                        nextState = 13;
                    }
                } else {
                    // debugFlag is one-shot. It sends the game to state 3 through requestState(4)
                    // and is cleared here, so the next visit takes the normal path.
                    nextState = 3;
                    mainState = 0;
                    requestState(4);
                    debugFlag = false;
                    saveGameState(1);
                }

                saveGameState(1);
            } else if (isActive(65536) && !debugFlag) {
                enterState(19);
                cooldown = 4;
                nextState = levelIndex;
            }
            updateFade(true);
        }
        // Unlike the other menus, this paint is not gated on dirty or resumed.
        if (event == 2) {
            setupOverlay();
            MenuRenderer.drawCaption(9, 4, 1, 0, 0);
            MenuRenderer.drawItems(10);
        }
    }

    /**
     * Two-row on/off choice. stageKind 1 edits soundEnabled and 2 edits vibrationEnabled. Row 0
     * means on and row 1 means off. Any other stageKind changes neither flag but still saves, and
     * both exits lead to state 8.
     */
    private void handleDifficultyMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(-1, keyCodesC, 2);
            MenuRenderer.setVisibleRows(5, 0);
            setScroll(MenuRenderer.scrollPosition, 0);
            // Preselects the row that matches the current flag.
            switch (stageKind) {
                case 1: {
                    if (soundEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
                case 2: {
                    if (vibrationEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
            }
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 34) {
                    switch (stageKind) {
                        case 1: {
                            soundEnabled = true;
                            // Sound 0 starts as soon as sound is switched on. handleOptionsMenu
                            // does not do this.
                            playSoundIfAllowed(0, 0);
                            break;
                        }
                        case 2: {
                            vibrationEnabled = true;
                            keepAlive(300);
                            break;
                        }
                    }
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 35) {
                    switch (stageKind) {
                        case 1: {
                            // Sound 0 is stopped before the flag is cleared.
                            SoundManager.stop(0);
                            soundEnabled = false;
                            break;
                        }
                        case 2: {
                            vibrationEnabled = false;
                            break;
                        }
                    }
                }
                playSoundIfAllowed(20, 1);
                saveGameState(1);
                cooldown = 4;
                nextState = 8;
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = 8;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            switch (stageKind) {
                case 1: {
                    MenuRenderer.drawTitle(29, 4, 1, 0, 0);
                    break;
                }
                case 2: {
                    MenuRenderer.drawTitle(98, 4, 1, 0, 0);
                    break;
                }
            }
            MenuRenderer.drawItems(5);
        }
    }

    /**
     * Campaign menu with items from pauseMenuItems in slot 3. Dialogs 41, 109 and 39 are finished
     * in the fireFlag branch.
     */
    private void handleCampaignMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            setScroll(MenuRenderer.scrollPosition, 0);
            MenuRenderer.setItems(3, pauseMenuItems, 11);
            MenuRenderer.setVisibleRows(6, 0);
            // With levelNumber 17 the menu always opens on the first row.
            if (levelNumber == 17) {
                MenuRenderer.selectedIndex = 0;
            }
            SoundManager.stop(0);
        }
        if (event == 3) {
            MenuRenderer.savedSelections[3] = MenuRenderer.selectedIndex;
        }
        if (event == 4) {
            lastResult = 0;
            MenuRenderer.selectedIndex = 0;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0;
                fadeDirection = 1;
                // Each confirmed dialog returns at once. updateFade runs only in the input branch
                // of this menu, so it is skipped on any frame that handles a dialog answer.
                if (lastEvent == 109 && lastResult == 1) {
                    mainState = 2;
                    nextState = 6;
                    requestState(4);
                    return;
                }
                if (lastEvent == 39 && lastResult == 1) {
                    GloftSAN2.exitRequested = true;
                    resetAllLayers();
                    GloftSAN2.instance.exit();
                    GraphicsHelper.loopState = -1;
                    return;
                }
                if (lastEvent == 41 && lastResult == 1) {
                    resetGame(true);
                    nextState = 17;
                    requestState(17);
                    return;
                }
            } else {
                if (isActive(3332)) {
                    playSoundIfAllowed(21, 1);
                }
                MenuRenderer.processKeys(true);
                if (isActive(49184)) {
                    playSoundIfAllowed(20, 1);
                    if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 107) {
                        cooldown = 4;
                        nextState = 17;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 108) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(41, 0, true);
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 79) {
                        cooldown = 4;
                        nextState = 13;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 80) {
                        cooldown = 4;
                        nextState = 16;
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 71) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(109, 0, true);
                    } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 84) {
                        cooldown = 2;
                        hasPlayer = true;
                        loadLevel(39, 0, true);
                    }
                } else if (isActive(65536)) {
                    playSoundIfAllowed(19, 1);
                    cooldown = 4;
                    nextState = 17;
                }
                updateFade(true);
            }
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            if (fonts[1] != null) {
                fonts[1].drawFrame(GraphicsHelper.currentGraphics, 0, 0, 0, 0);
            }
            if (active) {
                if (cameraX != itemBaseY + 32) {
                    startTransition(itemBaseY, 2);
                }
                if (hasPlayer) {
                    drawLabeledPanel(26, 100, itemBaseY, (lastResult == 1) ? 0 : 1, true, currentText);
                }
            } else if (pendingState == -1) {
                writeSlotValue(-100);
                MenuRenderer.drawItems(6);
            }
        }
    }

    private static void handleVersionScreen(int event) {
        if (event == 0) {
            setCursor(2, -1, false);
            currentText = GraphicsHelper.getStringAt(151);
            // getAppProperty returns null when the descriptor has no MIDlet-Version entry.
            currentText = GraphicsHelper.formatWithArg(currentText, GraphicsHelper.midlet.getAppProperty("MIDlet-Version"));
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            // textWidth is used as the y position of the text, not as a width. 288 is where every
            // pass starts.
            textWidth = 288;
            lineStep = 2;
        }
        if (event == 4) {
            resetInputState();
            lineStep = 2;
        }
        if (event == 1) {
            dirty = true;
            if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                clearStateAll();
                requestState(6);
            } else if (isPressed(2304)) {
                // While 2304 is pressed the text moves 4 pixels per update instead of 2.
                lineStep = 4;
            } else {
                lineStep = 2;
            }
            int lineSpacing = fonts[5].getTopPad() + fonts[5].getLineHeight() + 1;
            // Lowest y before the text restarts: 320 - 230 minus the text height, taking
            // textLayout[0] as the line count. With lineSpacing 14 and 20 lines that is 90 - 280 =
            // -190. At 2 pixels per update, one pass takes (288 + 190) / 2 = 239 updates.
            int overflow = 320 - lineSpacing * textLayout[0] - 230;
            // scroll the text upwards and restart once it has left the screen
            if (textWidth > overflow) {
                textWidth -= lineStep;
            } else {
                textWidth = 288;
            }
        }
        if (event == 2) {
            setupOverlay();
            MenuRenderer.drawCaption(82, 4, 1, 0, 0);
            textLayout = fonts[5].wrapTextBreaks(currentText, 220, false);
            fonts[5].setActivePalette(1);
            fonts[5].drawFormattedText(GraphicsHelper.currentGraphics, currentText, textLayout, 120, textWidth, 0, 999, 17);

            // The caption is drawn again after the text so it stays above any scrolled line.
            GraphicsHelper.currentGraphics.aK(0, 0, 240, 20);
            setupOverlay();
            MenuRenderer.drawCaption(82, 4, 1, 0, 0);

            GraphicsHelper.currentGraphics.aK(0, 0, 240, 320);
            drawStars(GraphicsHelper.currentGraphics, 0xAAAAAAAA, lineStep);
            // The band from y 240 to 320 is painted last, over the text.
            GraphicsHelper.fillGradientRect(0, 240, 240, 80, 0xFF14445C, 0, 16);
        }
        if (event == 3) {
            clearStateAll();
        }
    }

    public static final String getString(int id) {
        return GraphicsHelper.getStringAt(id);
    }

    /**
     * Opens dialog 28 on entry, and its answer sets soundEnabled.
     */
    private void handleDialog(int event) {
        if (event == 0) {
            setCursor(-1, -1, false);
            loadLevel(28, 1, false);
            active = true;
            fadeDirection = 1;
            fadeValue = 0;
            startTransition(itemBaseY, 2);
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                if (lastEvent == 28) {
                    if (lastResult == 1) {
                        soundEnabled = true;
                        playSoundIfAllowed(0, 0);
                    } else {
                        soundEnabled = false;
                    }
                }
            }
            // State 6 is requested on the 16416 mask whatever the answer was.
            if (isActive(16416)) {
                requestState(6);
            }
        }
        if (event == 3) {
            MenuRenderer.resetMenu(0);
        }
        if (event == 4) {
            lastResult = 1;
        }
        if (event == 2) {
            if (active) {
                setupOverlay();
            } else {
                MenuRenderer.drawBackground(0, 0, 0, 0);
            }
            if (active) {
                drawLabeledPanel(30, 110, itemBaseY, (lastResult != 1) ? 1 : 0, true, GraphicsHelper.getStringAt(28));
            } else if (blinkOn()) {
                MenuRenderer.drawTitle(38, 0, 1, 0, 0);
            }
        }
    }

    /**
     * Shares keyCodesB and slot 2 with handleShopMenu but always starts at row 0. Items 29 and 98
     * go to state 14 with stageKind set. Item 9 goes to state 9 with levelIndex 13, so
     * handleNameEntry returns to 13 rather than 8. Back goes to state 12.
     */
    private void handleModeSelect(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(2, keyCodesB, 5);
            MenuRenderer.setVisibleRows(5, 0);
            MenuRenderer.setItemEnabled(97, true);
            MenuRenderer.setItemEnabled(57, true);
            setScroll(MenuRenderer.scrollPosition, 0);
            MenuRenderer.selectedIndex = 0;
        }
        if (event == 3) {
            MenuRenderer.savedSelections[2] = MenuRenderer.selectedIndex;
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                playSoundIfAllowed(20, 1);

                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 29) {
                    cooldown = 4;
                    nextState = 14;
                    stageKind = 1;
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 98) {
                    cooldown = 4;
                    nextState = 14;
                    stageKind = 2;
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 9) {
                    cooldown = 4;
                    nextState = 9;
                    levelIndex = 13;
                }
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = 12;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            if (fonts[1] != null) {
                fonts[1].drawFrame(GraphicsHelper.currentGraphics, 0, 0, 0, 0);
            }
            fonts[6].setActivePalette(0);
            MenuRenderer.drawTitle(79, 4, 1, 0, 0);
            MenuRenderer.drawItems(5);
        }
    }

    /**
     * Same choice as handleDifficultyMenu, except that enabling sound plays nothing and both exits
     * go to state 13.
     */
    private void handleOptionsMenu(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            MenuRenderer.setItems(-1, keyCodesC, 2);
            MenuRenderer.setVisibleRows(5, 0);
            setScroll(MenuRenderer.scrollPosition, 0);
            switch (stageKind) {
                case 1: {
                    if (soundEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
                case 2: {
                    if (vibrationEnabled) {
                        MenuRenderer.selectedIndex = 0;
                    } else {
                        MenuRenderer.selectedIndex = 1;
                    }
                    break;
                }
            }
        }
        if (event == 1) {
            if (isActive(3332)) {
                playSoundIfAllowed(21, 1);
            }
            MenuRenderer.processInput();
            if (isActive(49184)) {
                if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 34) {
                    switch (stageKind) {
                        case 1: {
                            soundEnabled = true;
                            break;
                        }
                        case 2: {
                            vibrationEnabled = true;
                            keepAlive(300);
                            break;
                        }
                    }
                } else if ((MenuRenderer.itemIds[MenuRenderer.selectedIndex] & 0xfffffff) == 35) {
                    switch (stageKind) {
                        case 1: {
                            SoundManager.stop(0);
                            soundEnabled = false;
                            break;
                        }
                        case 2: {
                            vibrationEnabled = false;
                            break;
                        }
                    }
                }
                playSoundIfAllowed(20, 1);
                saveGameState(1);
                cooldown = 4;
                nextState = 13;
            } else if (isActive(65536)) {
                playSoundIfAllowed(19, 1);
                cooldown = 4;
                nextState = 13;
            }
            updateFade(true);
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            setupOverlay();
            fonts[6].setActivePalette(0);
            switch (stageKind) {
                case 1: {
                    MenuRenderer.drawTitle(29, 4, 1, 0, 0);
                    break;
                }
                case 2: {
                    MenuRenderer.drawTitle(98, 4, 1, 0, 0);
                    break;
                }
            }
            MenuRenderer.drawItems(5);
        }
    }

    /**
     * This scene is drawn through a 240x320 off-screen image that is created on entry and released
     * on event 3.
     */
    private void handleBufferedScene(int event) {
        if (event == 0) {
            setCursor(2, 0, false);
            fadeDirection = 1;
            fadeValue = 0;
            dirty = true;
            initLevelSelect();
            // A mutable image starts out all white. A paint with selectState other than 0 before
            // any selectState 0 paint shows the overlay on white.
            imageSet = Image.createImage(240, 320);
            graphics = imageSet.getGraphics();
        }
        if (event == 3) {
            imageSet = null;
            graphics = null;
            fontSet = null;
            backBuffer = null;
        }
        if (event == 1) {
            if (fireFlag) {
                fireFlag = false;
                fadeValue = 0;
                fadeDirection = 1;
            }
            updateLevelSelect();
        }
        if (event == 2 && (dirty || GraphicsHelper.resumed)) {
            if (selectState == 0) {
                // render the scene off-screen, then copy it to the screen
                Graphics saved = GraphicsHelper.currentGraphics;
                GraphicsHelper.currentGraphics = graphics;
                MenuRenderer.drawBackground(3, 0, 0, 0);
                drawLevelSelect();
                MenuRenderer.drawSoftKeys(2, 0, 0);
                GraphicsHelper.currentGraphics = saved;
                // Anchor 0 puts the image's top-left corner at 0, 0.
                GraphicsHelper.currentGraphics.drawImage(imageSet, 0, 0, 0);
            } else {
                // This reuses the last off-screen frame and draws only the overlay on top of it.
                GraphicsHelper.currentGraphics.drawImage(imageSet, 0, 0, 0);
                drawSelectionOverlay();
            }
        }
    }
}
