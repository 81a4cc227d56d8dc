/*
 * Background loop that checks each queued popup with the remote service and downloads it when its
 * entity tag changes. run marks the owner queue running and enqueues the session's current key,
 * then every 100 ms takes the first unprocessed item from queue. A changed tag leads to
 * requestContent; on status 200 the zip is written and unzipped, the tag is saved as the local
 * version and the popup is made current and pending. queue must be assigned before run starts, and
 * the loop ends only when queue.active is false.
 */
package com.solsatra.popup;

import com.solsatra.http.AccessTokens;
import com.solsatra.http.HttpResponse;
import com.solsatra.popup.util.PopupFiles;

public final class QueueWorker implements Runnable {
	private PopupQueue ownerQueue;
	public PopupQueue queue;

	public QueueWorker(PopupQueue queue) {
		ownerQueue = queue;
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(10);
		ItemPool pool = new ItemPool(ownerQueue);
		// Must be set before the enqueue below, since enqueue ignores names while the queue is not
		// running.
		ownerQueue.running = true;
		// The session's popup (initShop names it) is the one the service is asked for.
		ownerQueue.enqueue(PopupSession.getInstance().currentKey);

		while (true) {
			if (!queue.active) {
				return;
			}
            QueueItem item = null;

            if(queue.hasItems)
            {
                // Processed items at the head are removed; the first unprocessed one is taken but
                // stays in items until a later pass finds it processed.
                while(!queue.items.isEmpty()) {
            		item = (QueueItem)queue.items.firstElement();

                    if (item.processed)
                    {
                        queue.items.remove(0);
                        item = null;
                    }
                    else
            		  break;
                }

                queue.hasItems = !queue.items.isEmpty();
            }

            if (item != null)
            {
                int result;
				// Without an access token the item still gets marked processed below, so it is not
				// tried again unless queued anew.
				if (!AccessTokens.hasAccessToken())
                 result = 0;
				else 
                if (item == null)
                {
                    result = 0;
                }
                else
                {
                	String name = item.name;
					
        			// A tag stored in the popup's "_etg" file becomes the item's version; without
        			// that file the version set by QueueItem stays.
        			String localVersion = PopupFiles.readString(PopupFiles.buildPath("popup_lib_wd",name),name+"_etg");
        			if (localVersion != null)
        				item.version = localVersion;
        			

                    HttpResponse resp = AccessTokens.requestEtag(item.name);
                    String etag = null;
                    int id = 0;

                    // Any non-null response leads to the tag comparison; a null response gives
                    // result 0.
                    if (resp != null)
                    {
                        etag = resp.etag;

                        id = 302;
                    }

                    if (id == 302)
                    {
                        // Downloads only for a non-null tag that differs from the known version:
                        // stored "v1" and received "v2" sets the version to "v2" and result to 1.
                        if ((etag == null) || (item.version.compareTo(etag) == 0))
                        {
                            if (pool != null)
                                result = 0;
                            else
                                result = 0;
                        }
                        else
                        {
                            item.version = etag;

                            result = 1;
                        }
                    }
                    else
                    {
                        if (!queue.active)
                            result = 0;
                        else {
                            result = 0;
                        }
                    }
                }

                // The queue must still be active, or the changed tag is left without a download.
                if ((result == 1) && (queue.active))
                {
                    PopupQueue downloadQueue = queue;

                    if (item == null)
                    {
                    }
                    else
                    {
                        HttpResponse response = AccessTokens.requestContent(item.name);

                        int statusCode = 0;
                        byte[] data = null;

                        if (response != null)
                        {
                            statusCode = response.statusCode;

                            data = response.data;
                        }

                        // Only status 200 goes on; any other status leaves the files as they are.
                        if (statusCode == 200)
                        {
                        	
                        	String name = item.name;
               		        // Copies the popup's current files to "<name>_copy" before they are
               		        // overwritten; tryShowPopup shows that copy only if its name is the
               		        // pending one, and otherwise deletes it when it exists.
               		        PopupFiles.copy(PopupFiles.getRootPath()+PopupFiles.buildPath("popup_lib_wd",name),
               		        		PopupFiles.getRootPath()+PopupFiles.buildPath("popup_lib_wd",name+"_copy"));

                            PopupQueue.tryShowPopup(item.name + "_copy");

                            // A failed write of "<name>.zip" removes the popup's files through
                            // deletePopupFile.
                            boolean writeFailed = !PopupFiles.writeBytes(PopupFiles.buildPath("popup_lib_wd", item.name), item.name + ".zip", data);

                            if (writeFailed)
                            {
                                PopupQueue.deletePopupFile(item.name);
                            } 
                            else if (downloadQueue.active)
                            {
                                // Unzipping happens only while the queue is still active.
                                boolean unzipFailed = !PopupFiles.unzip(PopupFiles.buildPath("popup_lib_wd", item.name), item.name + ".zip");

                                if (!unzipFailed)
                                {
                                	String name2 = item.name;
                                	// The tag is saved only after a successful unzip, so a failed
                                	// download is checked again the next time the name is queued.
                                	PopupFiles.writeString(PopupFiles.buildPath("popup_lib_wd", name2), name2+"_etg", item.version);
                                	// A new popup becomes the current one and waits to be shown, and
                                	// tryShowPopup shows it.
                                	PopupSession.getInstance().currentKey = name2;
                                	PopupSession.getInstance().data.pendingPopup = name2;
                                	PopupQueue.tryShowPopup(name2);
                                }
                                if (unzipFailed)
                                {
                                 PopupQueue.deletePopupFile(item.name);
                                }
                            }
                        }
                        else if (!downloadQueue.active)
                        {
                        }
                    }
                }
            }

            // Every item taken is marked processed whatever its result, so each enqueued name is
            // checked once.
            if (item != null)
	                item.processed = true;

			try {
				Thread.sleep(100L);
			}
			catch (InterruptedException localInterruptedException) {
				// An interrupt only skips to the next pass; clearing queue.active is what ends the
				// loop.
				continue;
			}
		}
	}
}
