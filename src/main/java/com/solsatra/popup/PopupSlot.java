package com.solsatra.popup;

/**
 * One of the 15 slots that ItemPool creates up front for the popups of the queue.
 */
final class PopupSlot {
    private ItemPool pool;

    PopupSlot(ItemPool owner) {
        pool = owner;
    }
}
