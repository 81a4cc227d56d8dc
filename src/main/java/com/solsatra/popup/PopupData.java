/*
 * Bundles a session's popup config and info with the name of the popup waiting to be shown.
 */
package com.solsatra.popup;

final class PopupData
{
    PopupConfig config;
    PopupInfo info;
    boolean dirty = false;
    String pendingPopup = "";

    PopupData(PopupSession session)
    {
        info = new PopupInfo(session);
        config = new PopupConfig(session);
    }
}
