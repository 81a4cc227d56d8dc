/*
 * Drives the app with StartProgram from launch into a game and checks the text entry that
 * KeyboardHelper shows over it: how much typed text it keeps, and that Enter and Back both close
 * it while keeping the text. A second test opens the sharing database directly and checks that its
 * glshare table holds one value per key and refuses a null value.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import com.solsatra.keyboard.KeyboardHelper;
import javax.microedition.midlet.MidletActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ServicesTest {
    @Test
    public void aGameAsksForTextAndGetsWhatIsTypedUpToItsLength() throws Exception {
        StartProgram app = new StartProgram();
        assertTrue(app.launch());
        // Accepts the first-run licence popup, steps one game right in the list, then presses
        // Play; each act lets the app settle before it returns.
        app.act("press:ibtn_Accept");
        app.act("press:iv_arrow_right");
        app.act("press:buttonPlay");
        MidletActivity game = MidletActivity.instance;
        assertTrue(game instanceof com.solsatra.android.GloftEA91.MCGbrain.GloftBRC3);

        // The second argument bounds the text: the seven characters of "Ann Lee" committed below
        // are cut to the five of "Ann L".
        KeyboardHelper.showKeyboard(1, 5);
        // Showing is posted to the main looper, so it has to run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(KeyboardHelper.isKeyboardVisible());
        assertSame(game.findViewById(android.R.id.content), KeyboardHelper.editField.getParent());
        KeyboardHelper.editField.onCreateInputConnection(new EditorInfo()).commitText("Ann Lee", 1);
        assertEquals("Ann L", KeyboardHelper.getPendingText());
        KeyboardHelper.editField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertFalse(KeyboardHelper.isKeyboardVisible());
        assertEquals(View.INVISIBLE, KeyboardHelper.editField.getVisibility());
        assertEquals("Ann L", KeyboardHelper.getPendingText());

        // Asked again, the field starts empty; Back also closes it and keeps the text.
        KeyboardHelper.clearPendingText();
        // A limit of 12 leaves the two characters of "Bo" whole.
        KeyboardHelper.showKeyboard(1, 12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", KeyboardHelper.editField.getText().toString());
        KeyboardHelper.editField.onCreateInputConnection(new EditorInfo()).commitText("Bo", 1);
        // Back goes through onKeyPreIme, where the view sees it before the input method would take
        // it.
        KeyboardHelper.editField.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(KeyboardHelper.isKeyboardVisible());
        assertEquals("Bo", KeyboardHelper.getPendingText());
    }

    @Test
    public void theSharingStoreKeepsOneValueAKey() {
        SQLiteDatabase db = new SharingDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(-1, db.insert("glshare", null, values("score", null)));
        // With CONFLICT_REPLACE the second score row replaces the first, so the query below finds
        // one row holding 25.
        db.insertWithOnConflict("glshare", null, values("score", "10"), SQLiteDatabase.CONFLICT_REPLACE);
        db.insertWithOnConflict("glshare", null, values("score", "25"), SQLiteDatabase.CONFLICT_REPLACE);
        db.insertWithOnConflict("glshare", null, values("name", "Ann"), SQLiteDatabase.CONFLICT_REPLACE);
        try (Cursor cursor = db.query("glshare", new String[] {"value"}, "key = ?", new String[] {"score"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("25", cursor.getString(0));
        }
        try (Cursor cursor = db.query("glshare", null, null, null, null, null, null)) {
            // Only the score and name keys remain.
            assertEquals(2, cursor.getCount());
        }
        db.close();
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        return values;
    }
}
