package com.solsatra.android.GloftEA91.MCGmylifeinnewyork;

final class Motion implements Updatable {
    static Motion   sharedInstance;
    int             state;
    int[]           params;
    int             anchorX;
    int             anchorY;
    private boolean synced = false;
    public boolean  moveQueued = false;
    private boolean hasMove = false;
    private boolean hasTarget = false;
    private int     posX = 0;
    private int     posY = 0;
    private boolean forceMove = false;
    private boolean orderPending = false;
    private boolean orderIssued = false;

    final void applyMove(Motion target) {
        if (target == this) {
            this.prepare();
            // An order is issued at most once per pending request. orderIssued is never reset in
            // this class.
            if (this.isActive() && !this.orderIssued && this.orderPending) {
                this.orderIssued = true;
                this.orderPending = false;
                Motion partner = this.getPartner();
                int dx = this.posX - partner.posX;
                int dy = this.posY - partner.posY;
                // Moves away from the partner by half the gap. With posX 10 and partner 4, dx is 6
                // and the order goes to 13. Integer division truncates toward zero.
                this.setOrder(this.posX + dx / 2, this.posY + dy / 2, 0);
            }
        } else if (this.hasMove || this.hasTarget) {
            this.prepare();
            if (this.hasMove) {
                byte limit = ExitDialogHolder.readLimit(this.params[18], 40);
                byte count = ExitDialogHolder.readByte(this.params[18], 4);
                // A negative lookupIndex means there is no entry, so nothing is applied.
                if (count < limit && ExitDialogHolder.lookupIndex(count) >= 0) {
                    int index = ExitDialogHolder.getEntryValue(ExitDialogHolder.lookupIndex(count), 3);
                    this.setDirection(index, true);
                }
                limit = ExitDialogHolder.readLimit(this.params[18], 40);
                count = ExitDialogHolder.readByte(this.params[18], 4);
                if (count < limit && ExitDialogHolder.lookupIndex(count) >= 0) {
                    int index = ExitDialogHolder.lookupIndex(count);
                    byte current = ExitDialogHolder.readByte(this.params[18], 0);
                    int maxValue = ExitDialogHolder.getEntryValue(index, 4);
                    // Clamp the stored value to the entry's maximum
                    if (current > maxValue) {
                        ExitDialogHolder.writeByte(this.params[18], 0, (byte) maxValue);
                    }
                }
            }
            if (this.hasMove && (this.forceMove || !this.orderIssued && this.orderPending)) {
                int x = this.posX;
                int y = this.posY;
                if (this.hasTarget && !this.orderIssued && this.orderPending) {
                    this.orderIssued = true;
                    this.orderPending = false;
                    Motion partner = this.getPartner();
                    int dx = this.posX - partner.posX;
                    int dy = this.posY - partner.posY;
                    // Here the full gap is added, so 10 and 4 give 16.
                    x += dx;
                    y += dy;
                }
                this.setOrder(x, y, 0);
            }
        }

        // These flags are cleared on every call, even when no order was set.
        this.hasMove = false;
        this.moveQueued = false;
        this.hasTarget = false;
    }

    final void setActive(boolean active) {
        // The state is 0 when active and 1 otherwise.
        this.state = !active ? 1 : 0;
        if (active) {
            // This acts on sharedInstance, not this object, so sharedInstance must be set first.
            sharedInstance.setAnimation(0, true, false);
            selectItem(-1);
        } else {
            sharedInstance.setAnimation(4, true, false);
        }
    }

    final void placeAt(int rangeStart, int rangeEnd) {
        this.params[52] = 1;
        this.initLinks();
        this.setRanges(rangeStart, -1, rangeEnd, -1);
    }

    /**
     * Sets this object's direction and, when sync is true and the object is active, copies its
     * anchor to the partner and gives the partner direction 156. The loop runs at most twice,
     * because sync is cleared before it moves on to the partner.
     */
    public final void setDirection(int newDirection, boolean sync) {
        Motion current = this;
        for (;;) {
            current.params[32] = newDirection;
            if (!sync || !current.isActive())
                break;
            Motion partner = current.getPartner();
            // Once an object is marked synced, later calls change only its own direction and no
            // longer reach the partner.
            if (current.synced)
                break;
            // Propagate the direction to the partner once, marking both as synced
            current.synced = true;
            partner.synced = true;
            partner.anchorX = current.anchorX;
            partner.anchorY = current.anchorY;
            newDirection = 156;
            sync = false;
            current = partner;
        }
    }
}
