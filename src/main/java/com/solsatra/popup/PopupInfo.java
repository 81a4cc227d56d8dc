/*
 * Descriptive fields of the current popup, sent by PopupLauncher.trackAction with its event.
 */
package com.solsatra.popup;

public final class PopupInfo {
	public boolean visible = false;
	public int priority = 0;
	public String id;
	public String title;
	public String subtitle;
	public String platform;
	
	public PopupInfo(PopupSession session) {
	}
}
