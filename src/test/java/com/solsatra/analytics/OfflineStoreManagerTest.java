/*
 * Feeds JSON documents to the OfflineStoreManager singleton and checks the codes load and
 * loadQuietly return. A document with no offline_store, one with no prices, and one whose prices
 * hold a non-object are all refused. A valid list is then accepted once by load, while loadQuietly
 * still applies it and still checks its input.
 */
package com.solsatra.analytics;

import static org.junit.Assert.assertEquals;

import com.solsatra.android.GloftEA91.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class OfflineStoreManagerTest {
    /**
     * One price entry; the accepted list holds it twice, so a repeated item is not refused.
     */
    private static final String ITEM = "{\"item\":\"coins\",\"quantity\":100,\"replaced_quantity\":null,"
            + "\"category\":[\"cash\"],\"billing_methods\":[{\"currency\":\"EUR\",\"price\":199}]}";
    private static final String PROMOTION = "\"promotion\":{\"end_date\":\"2030-01-10 13:37:17Z\",\"description\":\"sale\"}";

    @Test
    public void thePriceListIsParsedOnceAndABrokenListIsRefused() {
        OfflineStoreManager store = OfflineStoreManager.getInstance();
        // Not a store, no price list, and a price that is not an object: refused, nothing loaded.
        assertEquals(-2147483622, store.load("{\"prices\":[" + ITEM + "]}"));
        assertEquals(-2147483646, store.load("{\"offline_store\":{" + PROMOTION + "}}"));
        assertEquals(-2147483646, store.load("{\"offline_store\":{\"prices\":[" + ITEM + ",7]," + PROMOTION + "}}"));

        String credential = "{\"offline_store\":{\"prices\":[" + ITEM + "," + ITEM + "]," + PROMOTION + "}}";
        // The refusals come first because the singleton keeps its loaded state, and once anything
        // is loaded load answers -2147483645.
        assertEquals(0, store.load(credential));
        // Loaded once: load refuses to run again, loadQuietly still re-applies.
        assertEquals(-2147483645, store.load(credential));
        assertEquals(0, store.loadQuietly(credential));
        // An offline_store with no prices gives -2147483622 through loadQuietly, where load gave
        // -2147483646 for the same gap.
        assertEquals(-2147483622, store.loadQuietly("{\"offline_store\":{}}"));
    }
}
