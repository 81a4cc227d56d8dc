package com.solsatra.android.GloftEA91.MCGzombiewood;

import javax.microedition.controls.GameCanvas;
import javax.microedition.controls.Graphics;

/**
 * Stand-in: the game's screen and frame loop; none of its logic is in the tree. It runs the actors
 * of the grid every frame, draws each as a plain box (the art is not in the tree: the player
 * blue, a one-shot unit yellow, the others red) and lets the d-pad move the player.
 */
public class GameLoop extends GameCanvas implements Runnable {
    volatile boolean running = true;

    GameLoop() {
    }

    // The d-pad (keys 2, 4, 6 and 8) moves the player 20 units.
    public void keyPressed(int keyCode) {
        Player2 player = Game.player;
        if (player == null) {
            return;
        }
        int dx = keyCode == '4' ? -20 : keyCode == '6' ? 20 : 0;
        int dy = keyCode == '2' ? -20 : keyCode == '8' ? 20 : 0;
        player.setWorldPos(player.posX + (dx << 10), 0, player.posY + (dy << 10));
    }

    // Every frame each actor that is seen and active joins its lists (once), the actors in the
    // cells in use prepare their frames, the grid updates those cells, then their actors run
    // their post-update logic (a guard's state machine, a one-shot unit's animation).
    public void run() {
        while (running) {
            CellGrid grid = GameEngine.grid;
            if (grid != null) {
                for (SpriteActor actor : GameEngine.actors) {
                    actor.updateChildren();
                }
                for (int i = 0; i < grid.cellCount; i++) {
                    for (GridNode node = grid.occupied[i] ? grid.cells[i] : null; node != null; node = node.getNext(i)) {
                        ((Sprite) node).prepare();
                    }
                }
                grid.refresh();
                for (int i = 0; i < grid.cellCount; i++) {
                    for (GridNode node = grid.occupied[i] ? grid.cells[i] : null; node != null; node = node.getNext(i)) {
                        ((BaseObject) node).onPostUpdate();
                    }
                }
            }
            invalidateView();
            try {
                Thread.sleep(GameEngine.frameDelta);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void paint(Graphics graphics) {
        graphics.setColor(0x305030);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        CellGrid grid = GameEngine.grid;
        if (grid == null) {
            return;
        }
        for (int i = 0; i < grid.cellCount; i++) {
            for (GridNode node = grid.cells[i]; node != null; node = node.getNext(i)) {
                if (node instanceof BaseObject) {
                    BaseObject actor = (BaseObject) node;
                    graphics.setColor(actor == Game.player ? 0x2040C0 : actor instanceof MinionUnit ? 0xE0C020 : 0xC03020);
                    graphics.fillRect((actor.posX >> 10) - 5, (actor.posY >> 10) - 10, 10, 20);
                }
            }
        }
    }
}
