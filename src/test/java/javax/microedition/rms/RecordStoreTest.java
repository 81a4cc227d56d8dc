/*
 * Checks named record stores. Each test first registers a fresh activity with ActivityProvider.
 * restart() empties RecordStore's private static openStores map by reflection, so the next
 * openRecordStore must read the store back from its file instead of reusing the open object. The
 * tests cover record numbering, partial writes, persistence across that restart, and errors for a
 * store or record that does not exist.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.solsatra.android.GloftEA91.AppTestRunner;
import com.solsatra.android.wrapper.ActivityProvider;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A game's saves: named record stores (RecordStore). */
@RunWith(AppTestRunner.class)
public class RecordStoreTest {
    @Before
    public void aGameIsRunning() {
        ActivityProvider.setActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
    }

    /** A new process starts with no store open, so the next open reads the store back from its file. */
    private static void restart() throws Exception {
        // openStores is a private static map, so get(null) reads it without an instance.
        Field open = RecordStore.class.getDeclaredField("openStores");
        open.setAccessible(true);
        ((Map<?, ?>) open.get(null)).clear();
    }

    @Test
    public void recordsNumberedFromOneAreKeptAcrossARestart() throws Exception {
        // The store name contains a space and a slash.
        RecordStore save = RecordStore.openRecordStore("Save game/1", true);
        assertEquals(1, save.addRecord("abc".getBytes(), 0, 3));
        // Offset 1 and length 2 store only {8, 7}.
        assertEquals(2, save.addRecord(new byte[] {9, 8, 7}, 1, 2));
        // A zero-length record still takes the next id, 3.
        assertEquals(3, save.addRecord(new byte[0], 0, 0));
        // Record 1 is replaced with bytes 1..3 of "xyz!", which is "yz!".
        save.setRecord(1, "xyz!".getBytes(), 1, 3);

        restart();
        RecordStore again = RecordStore.openRecordStore("Save game/1", false);
        // After restart the store is a new object loaded from the file, not the cached one.
        assertNotSame(save, again);
        assertEquals(3, again.getNumRecords());
        assertArrayEquals("yz!".getBytes(), again.getRecord(1));
        assertEquals(2, again.getRecordSize(2));
        assertArrayEquals(new byte[] {8, 7}, again.getRecord(2));
        // The zero-length record reads back as null.
        assertNull(again.getRecord(3));
        // Ids carry on after the reload: the next record is 4.
        assertEquals(4, again.addRecord(new byte[] {1}, 0, 1));
    }

    @Test
    public void aMissingStoreOrRecordIsAnError() {
        try {
            RecordStore.openRecordStore("never saved", false);
            fail("a store that was never made");
        } catch (RecordStoreException expected) {
        }
        try {
            // Opening the same name again also fails, which shows that the failed open left no
            // store behind.
            RecordStore.openRecordStore("never saved", false);
            fail("a failed open makes no store");
        } catch (RecordStoreException expected) {
        }
        // With create true the store is made empty, so record 1 does not exist yet.
        RecordStore save = RecordStore.openRecordStore("never saved", true);
        try {
            save.getRecord(1);
            fail("no record 1 yet");
        } catch (RecordStoreException expected) {
        }
    }
}
