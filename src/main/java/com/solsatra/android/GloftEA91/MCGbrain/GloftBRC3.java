/*
 * Connects GameCore to the midlet activity lifecycle. startGame attaches the controls once. While
 * no game exists, it also creates GameCore, hands it the activity and the canvas, and runs it on a
 * new thread. finalizeGame shuts the game down, restores each GameCore static it lists to its
 * starting value and calls relaunchLoader. Both methods test the static display and gameRunnable
 * fields, so whether those are null decides whether a game is running.
 */
package com.solsatra.android.GloftEA91.MCGbrain;

import javax.microedition.controls.ClassicControls;
import javax.microedition.controls.GameScreen;
import javax.microedition.midlet.MidletActivity;

public class GloftBRC3
        extends MidletActivity
{
    // The launcher's sound setting (true when sound is off), for the game's sound code, which is
    // not in the tree.
    public static boolean soundEnabled2;

    @Override
    public final void startGame()
    {
        // The controls are attached once and kept across later calls until finalizeGame clears
        // them.
        if (display == null)
        {
            display = ClassicControls.attach(this);
        }

        // The game is built and its thread started only while none exists, so calling startGame again
        // does not start a second loop.
        if (gameRunnable == null)
        {
            gameRunnable = new GameCore();
            // Set before the thread starts, so the game loop sees the activity from its first run.
            GameCore.midlet = this;
            // GameCore is passed as the canvas, so it must implement GameScreen or this cast
            // throws.
            display.setGameCanvas((GameScreen) gameRunnable);
            Thread thread = new Thread(gameRunnable);
            thread.start();
        }
    }

    /**
     * Nothing is paused or saved here; the game thread keeps running until finalizeGame.
     */
    @Override
    public final void stopGame()
    {
    }

    @Override
    public final void finalizeGame()
    {
        // The GameCore statics outlive the runnable, so every field is reset here and the next startGame
        // starts from defaults. Not all defaults are zero: bestTime 100000, selectedIndex -1,
        // difficultyLevel 1, speedLevel 2 and repaintNeeded true.
        if (gameRunnable != null)
        {
            // Shutdown runs before the references are cleared, while the game object can still be
            // reached.
            GameCore.shutdown(true);
            // Clearing both references lets startGame create a new display and game later.
            gameRunnable = null;
            display = null;
            GameCore.roundIndex = 0;
            GameCore.roundCount = 0;
            GameCore.roundScore = 0;
            GameCore.totalScore = 0;
            GameCore.bonusScore = 0;
            GameCore.comboCount = 0;
            GameCore.gameStartTime = 0L;
            GameCore.gameElapsedTime = 0L;
            GameCore.gameState = 0;
            GameCore.lastFrameTime = 0L;
            GameCore.paused = false;
            GameCore.pauseStartTime = 0L;
            GameCore.pauseDuration = 0L;
            GameCore.lastKeyTime = 0L;
            GameCore.keyPressed = 0;
            GameCore.keyReleased = 0;
            GameCore.timerValue = 0L;
            GameCore.menuIndex = 0;
            GameCore.menuScroll = 0;
            GameCore.menuChanged = false;
            GameCore.subMenuIndex = 0;
            GameCore.soundPlaying = false;
            GameCore.animFrame = 0;
            GameCore.animTimer = 0;
            GameCore.animX = 0;
            GameCore.animY = 0;
            GameCore.repaintNeeded = true;
            GameCore.popupState = 0;
            GameCore.cursorX = 0;
            GameCore.cursorY = 0;
            GameCore.selectedRow = 0;
            GameCore.selectedColumn = 0;
            GameCore.answerIndex = 0;
            GameCore.answerCount = 0;
            GameCore.correctAnswers = 0;
            GameCore.wrongAnswers = 0;
            GameCore.streakCount = 0;
            GameCore.resultShown = false;
            GameCore.resultTimer = 0;
            GameCore.rankIndex = 0;
            GameCore.rankScore = 0;
            GameCore.medalIndex = 0;
            GameCore.recordBroken = false;
            GameCore.recordTime = 0L;
            GameCore.levelIndex = 0;
            GameCore.levelIndex = 0;
            GameCore.levelProgress = 0;
            GameCore.bestTime = 100000;
            GameCore.selectedIndex = -1;
            GameCore.hintCount = 0;
            GameCore.hintTimer = 0;
            GameCore.loadingStep = 0;
            GameCore.loadingDone = false;
            GameCore.transitionTimer = 0;
            GameCore.transitionState = 0;
            GameCore.messageIndex = 0;
            GameCore.difficultyLevel = 1;
            GameCore.speedLevel = 2;
            GameCore.effectTimer = 0;
            GameCore.effectState = 0;
            GameCore.flashTimer = 0;
            GameCore.flashVisible = false;
            GameCore.shakeTimer = 0;
            GameCore.primaryCache = null;
            GameCore.secondaryCache = null;
            GameCore.timerValue = 0L;
            GameCore.tutorialStep = 0;
            GameCore.statCorrect = 0;
            GameCore.statWrong = 0;
            GameCore.statTotal = 0;
            GameCore.statsSaved = false;
            GameCore.scrollX = 0;
            GameCore.scrollY = 0;
            GameCore.scrollTargetX = 0;
            GameCore.scrollTargetY = 0;
            GameCore.exitRequested = false;
            GameCore.exitConfirmed = false;
        }
        // Runs even when no game was started.
        relaunchLoader();
    }

    /**
     * These fields are static, so every instance of this activity shares them.
     */
    static ClassicControls display = null;
    private static GameCore gameRunnable = null;
}
