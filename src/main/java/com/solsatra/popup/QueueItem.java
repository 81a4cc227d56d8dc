/*
 * One queued popup name with its PopupFiles key, its known version and a processed flag.
 */
package com.solsatra.popup;

import com.solsatra.popup.util.PopupFiles;

final class QueueItem {
	boolean processed = false;
	String key;
	String name;
	String version;

	QueueItem(PopupQueue queue, String name) {
		key = PopupFiles.getKey(name);
		this.name = name;
		version = "";
	}
}
