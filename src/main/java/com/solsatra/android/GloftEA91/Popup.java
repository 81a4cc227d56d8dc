/*
 * Callback PopupManager invokes to show a popup it has dequeued.
 */
package com.solsatra.android.GloftEA91;

public interface Popup
{
    void display();
}
