/*
 * Popup settings; lookups in localMap and remoteMap by the current key happen only while enabled
 * is true.
 */
package com.solsatra.popup;

import java.util.Map;

public final class PopupConfig {
    PopupMeta resource;
    boolean enabled = false;
    boolean unused = false;
    Map localMap;
    Map remoteMap;
    public boolean loaded = false;
    
    PopupConfig(PopupSession session) {

    }
}
