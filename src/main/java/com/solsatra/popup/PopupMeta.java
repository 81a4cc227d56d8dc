/*
 * Holds a resource id; getResourceId reports zero when there is none.
 */
package com.solsatra.popup;

final class PopupMeta {
	int id;
}
