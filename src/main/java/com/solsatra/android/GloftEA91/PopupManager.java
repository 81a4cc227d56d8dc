/*
 * Shows numbered popups one at a time, lowest id first. enqueue stores each popup in a ten-slot
 * table under its id and adds the id to a queue kept in ascending order. It shows the popup at
 * once only when nothing is showing and that id is now first; otherwise the popup waits for
 * onPopupDismissed, which clears the static showing flag and shows the next queued id. showNext
 * removes each id from the queue as its popup is displayed.
 */
package com.solsatra.android.GloftEA91;

import java.util.ArrayList;

public final class PopupManager
{
    private static PopupManager instance;
    private static boolean showing;
    private Popup[] popups;
    private ArrayList queue;
    
    static {
        PopupManager.showing = false;
    }
    
    private PopupManager() {
        super();
        this.queue = new ArrayList();
        this.popups = new Popup[10];
    }
    
    public static PopupManager getInstance() {
        if (PopupManager.instance == null) {
            PopupManager.instance = new PopupManager();
        }
        return PopupManager.instance;
    }
    
    private void removeFirst() {
        this.queue.remove(0);
    }
    
    private void showNext() {
        GameTracking.suppressTracking();
        PopupManager.showing = true;
        this.popups[(int)this.queue.get(0)].display();
        this.removeFirst();
    }
    
    public final void onPopupDismissed() {
        PopupManager.showing = false;
        if (!this.queue.isEmpty()) {
            this.showNext();
        }
    }
    
    /**
     * id must be 0 to 9 or the table store throws; queuing an id twice keeps two entries that both
     * show the popup stored last.
     */
    public final void enqueue(final int id, final Popup popup) {
        this.popups[id] = popup;
        this.queue.add(id);
        final int size = this.queue.size();
        new StringBuilder("Jordan - Popup Manager - list popup length: ").append(size);
        // Keep the queue sorted by id so the lowest id is shown first.
        if (size > 1) {
            for (int i = 0; i < size - 1; ++i) {
                for (int j = i + 1; j < size; ++j) {
                    if ((int)this.queue.get(i) > (int)this.queue.get(j)) {
                        final int intValue = (int)this.queue.get(i);
                        this.queue.set(i, this.queue.get(j));
                        this.queue.set(j, intValue);
                    }
                }
            }
        }
        new StringBuilder("Jordan - ID: ").append(id).append(" queuePopup.get(0): ").append(this.queue.get(0));
        if (!PopupManager.showing && id == (int)this.queue.get(0)) {
            this.showNext();
        }
    }
}
