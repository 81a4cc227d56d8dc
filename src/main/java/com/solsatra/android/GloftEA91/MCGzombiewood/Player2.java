package com.solsatra.android.GloftEA91.MCGzombiewood;

/**
 * Stand-in: the player's actor (selection, toggle, linked unit and the guards that target it);
 * none of the player control is in the tree. It stands where it is put.
 */
class Player2 extends SpriteActor {
    boolean isDead;
    boolean toggled;
    Sprite selection;
    Sprite linked;

    Player2(CellGrid grid) {
        super(grid);
    }

    final Sprite getSelection() {
        return selection;
    }

    final boolean isToggled() {
        return toggled;
    }

    final Sprite getLinked() {
        return linked;
    }

    final void addTarget(GuardUnit guard) {
    }
}
