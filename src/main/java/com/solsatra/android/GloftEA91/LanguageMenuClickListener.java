/*
 * Leaves the options menu for the language menu. It plays the confirm sound, starts
 * MenuLanguageActivity, calls GameTracking.suppressTracking and then finishes the options
 * activity, so that activity is no longer on the back stack under the language menu.
 */
package com.solsatra.android.GloftEA91;

import android.content.Intent;
import android.view.View;

final class LanguageMenuClickListener implements View.OnClickListener {
    private MenuOptionActivity menuActivity;

    LanguageMenuClickListener(final MenuOptionActivity menuActivity) {
        super();
        this.menuActivity = menuActivity;
    }

    @Override
    public final void onClick(final View view) {
        // Nothing happens unless MenuOptionActivity.canHandleClick allows it.
        if (MenuOptionActivity.canHandleClick(this.menuActivity)) {
            SelectGameActivity.playSound(SelectGameActivity.confirmSound);
            final Intent intent = new Intent(this.menuActivity, MenuLanguageActivity.class);
            this.menuActivity.startActivity(intent);
            GameTracking.suppressTracking();
            this.menuActivity.finish();
        }
    }
}
