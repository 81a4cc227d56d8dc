package com.solsatra.android.GloftEA91.MCGzombiewood;

import java.util.Vector;

/**
 * Stand-in: the game's presentation services, the selection markers and the sounds; none of
 * their logic is in the tree. Markers are kept per slot; no sound is played.
 */
final class Graphics {
    static Markers renderer = new Markers();
    static Sounds soundManager = new Sounds();

    static final class Markers {
        final Vector actors = new Vector();
        final int[][] marks = new int[8][];

        void register(SpriteActor actor) {
            if (!actors.contains(actor)) {
                actors.addElement(actor);
            }
        }

        void unregister(SpriteActor actor) {
            actors.removeElement(actor);
        }

        void drawMarker(int x, int y, int type, byte slot, int frame) {
            marks[slot & 7] = new int[] {x, y, type, frame};
        }

        void clearMarker(byte slot) {
            marks[slot & 7] = null;
        }
    }

    static final class Sounds {
        String findSpriteKey(int id) {
            return null;
        }

        void stopSoundById(int id) {
        }

        void setSoundState(int target, int sound, int health, int maxHealth, int volume) {
        }
    }
}
