/*
 * Draws actors tied to event slots at a remembered position. setTarget stores the position and
 * resets the 14-entry slot table to -1. Other code then fills entries with indices into
 * Game.actors, and dispatchEvent looks up one entry and draws that actor according to its
 * actorType. setTarget must run before dispatchEvent unless targetSlots was assigned elsewhere,
 * because it is the only place here that allocates the table.
 */
package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class EventHandler implements TableConstants {
    short[] targetSlots;
    private short eventX;
    private short eventY;
    EventHandler parentHandler;
    
    public final void setTarget(final short eventX, final short eventY) {
        this.parentHandler = null;
        this.eventX = eventX;
        this.eventY = eventY;
        if (this.targetSlots == null) {
            this.targetSlots = new short[14];
        }
        int length = this.targetSlots.length;
        while (--length >= 0) {
            this.targetSlots[length] = -1;
        }
    }
    
    /**
     * Types 22 and 23 draw only when the stored position equals the actor's bounds origin. Type 21
     * draws at that position whatever the bounds, and any other type draws nothing.
     */
    public final void dispatchEvent(final int event) {
        final int slot = this.targetSlots[event];
        if (slot < 0) {
            return;
        }
        final GameActor actor = Game.actors[slot];
        switch (actor.actorType) {
            case 21: {
                actor.drawHighlight(this.eventX, this.eventY);
                break;
            }
            case 22: {
                if (this.eventX == actor.boundsX && this.eventY == actor.boundsY) {
                    actor.drawOverlay();
                    break;
                }
                break;
            }
            case 23: {
                if (this.eventX != actor.boundsX || this.eventY != actor.boundsY) {
                    break;
                }
                actor.drawSelf();
                if (actor.grid != null) {
                    for (int i = 0; i < actor.cellFlags.length; ++i) {
                        // Negative cellFlags entries hold no actor and are skipped.
                        if (actor.cellFlags[i] >= 0) {
                            Game.actors[actor.cellFlags[i]].drawSelf();
                        }
                    }
                }
                if (actor.dead2) {
                    actor.drawAttachments();
                }
                if (actor.attrs[13] == 129 && Game.cursor != null) {
                    GameActor.showCursorAt(actor);
                }
                break;
            }
        }
    }
}
