package com.solsatra.popup.util;

/**
 * Where a popup sits on screen. Its values are the keys listed in PopupSession.configKeys, read
 * from a popup's config.json; a new layout holds none of them yet.
 */
public final class PopupLayout {
    public PopupLayout() {
    }
}
