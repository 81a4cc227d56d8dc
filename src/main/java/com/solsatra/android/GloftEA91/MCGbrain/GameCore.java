package com.solsatra.android.GloftEA91.MCGbrain;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in, to be completed with the game: the game's canvas and runnable. None of the game (menus,
 * the minigames, rendering, input, save) is in the tree, so this runs an empty frame loop that
 * clears the screen until shutdown, and holds the statics that GloftBRC3, FixedMath and PathNode
 * use.
 */
public final class GameCore extends GameCanvas implements Runnable {
    static GloftBRC3 midlet;

    // Reset by GloftBRC3.finalizeGame; the initial values match the ones it sets.
    static int roundIndex;
    static int roundCount;
    static int roundScore;
    static int totalScore;
    static int bonusScore;
    static int comboCount;
    static long gameStartTime;
    static long gameElapsedTime;
    static int gameState;
    static long lastFrameTime;
    static boolean paused;
    static long pauseStartTime;
    static long pauseDuration;
    static long lastKeyTime;
    static int keyPressed;
    static int keyReleased;
    static long timerValue;
    static int menuIndex;
    static int menuScroll;
    static boolean menuChanged;
    static int subMenuIndex;
    static boolean soundPlaying;
    static int animFrame;
    static int animTimer;
    static int animX;
    static int animY;
    static boolean repaintNeeded = true;
    static int popupState;
    static int cursorX;
    static int cursorY;
    static int selectedRow;
    static int selectedColumn;
    static int answerIndex;
    static int answerCount;
    static int correctAnswers;
    static int wrongAnswers;
    static int streakCount;
    static boolean resultShown;
    static int resultTimer;
    static int rankIndex;
    static int rankScore;
    static int medalIndex;
    static boolean recordBroken;
    static long recordTime;
    static int levelIndex;
    static int levelProgress;
    static int bestTime = 100000;
    static int selectedIndex = -1;
    static int hintCount;
    static int hintTimer;
    static int loadingStep;
    static boolean loadingDone;
    static int transitionTimer;
    static int transitionState;
    static int messageIndex;
    static int difficultyLevel = 1;
    static int speedLevel = 2;
    static int effectTimer;
    static int effectState;
    static int flashTimer;
    static boolean flashVisible;
    static int shakeTimer;
    static Object primaryCache;
    static Object secondaryCache;
    static int tutorialStep;
    static int statCorrect;
    static int statWrong;
    static int statTotal;
    static boolean statsSaved;
    static int scrollX;
    static int scrollY;
    static int scrollTargetX;
    static int scrollTargetY;
    static boolean exitRequested;
    static boolean exitConfirmed;

    /**
     * Text table; entry 1491 is the progress template with [I] and [D] (FixedMath.formatProgress).
     */
    static String[] texts;
    static PathNode[][] cells;
    static int gridColumns;
    static int gridRows;

    /**
     * The game whose loop runs; a loop ends once it is no longer the current one.
     */
    private static volatile GameCore current;

    public GameCore() {
        current = this;
    }

    static void shutdown(boolean unconditional) {
        current = null;
    }

    static void freeMemory() {
        System.gc();
    }

    /**
     * Replaces every occurrence of token in src by value.
     */
    static String replace(String src, String token, String value) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        while ((found = src.indexOf(token, start)) >= 0) {
            result.append(src.substring(start, found)).append(value);
            start = found + token.length();
        }
        return result.append(src.substring(start)).toString();
    }

    @Override
    public final void run() {
        while (current == this) {
            invalidateView();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
    }
}
