/*
 * Names of popups for QueueWorker to check and download. enqueue accepts a name only while running
 * is true and no unprocessed item already has it. While the session has a pending popup, names go
 * to deferred instead, and onVisibilityChanged later queues them again. hasItems tells the worker
 * to scan items.
 */
package com.solsatra.popup;

import com.solsatra.popup.util.PopupFiles;

import java.util.Vector;

public final class PopupQueue {
	public boolean running = false;
	public boolean active = true;
	public Vector items = new Vector();
	Vector deferred = new Vector();
	public Thread thread = null;
    public boolean hasItems = false;
	
	/**
	 * Matches only unprocessed items with the same name and key, so a name can be queued again
	 * once its earlier item has been processed.
	 */
	private boolean isQueued(String name) {
		boolean queued = false;
		String key = PopupFiles.getKey(name);
		for (int i = 0; i < items.size(); i++) {
			QueueItem item = (QueueItem) items.elementAt(i);
			if ((item.processed) || (key.compareTo(item.key) != 0) || (name.compareTo(item.name) != 0))
				continue;
			queued = true;
			break;
		}
		return queued;
	}

    public static void deletePopupFile(String name)
    {
        PopupFiles.delete(PopupFiles.getRootPath() + PopupFiles.buildPath("popup_lib_wd", name));
    }

    /**
     * Returns true for any non-empty name. The pending value is read before it is cleared, so
     * a popup shown here keeps its cached file.
     */
    static boolean tryShowPopup(String name)
    {
        boolean result = false;
        if (!name.isEmpty())
        {
            boolean pending = PopupSession.getInstance().isPendingPopup(name);
            if (pending)
            {
                // Process pending popup
                PopupSession.getInstance().data.pendingPopup = "";
                PopupLauncher.showPopupOnUi();
            }

            result = true;
            if ((PopupSession.isCached(name)) && (!pending))
                deletePopupFile(name);
        }
        return result;
    }
	
	/**
	 * Returns true only when a new item is added; deferred names and duplicates return false.
	 */
	public final boolean enqueue(String name) {
		boolean enqueued = false;
		if (running) {
			if (!isQueued(name)) {
				if (PopupSession.getInstance().hasPendingPopup())
					deferred.add(name);
				else {
					items.add(new QueueItem(this, name));
					
					if (!hasItems)
						hasItems = true;
					enqueued = true;
				}
			}
		}
		return enqueued;
	}
}
