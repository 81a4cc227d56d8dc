/*
 * Holds fifteen PopupSlot objects, each created with this pool when the pool is built.
 */
package com.solsatra.popup;

final class ItemPool {

	private PopupSlot[] slots = new PopupSlot[15];

	ItemPool(PopupQueue queue) {
		for (int i = 0; i < 15; i++) {
			slots[i] = new PopupSlot(this);
		}
	}
}
