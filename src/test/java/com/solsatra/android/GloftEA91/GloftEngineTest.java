/*
 * Tests for GloftEngine's event sending, run against a local TrackingServer. Each test installs a
 * plain Activity, starts a fresh server and blanks both static URLs, so an engine sends nothing
 * until the test points eventsUrl or configUrl at the server. Calls to update drive the sending.
 * later() moves the main looper's clock between a failed or refused request and the next update.
 * The assertions check the server's record of requests and decoded events.
 */
package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.solsatra.android.wrapper.ActivityProvider;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GloftEngineTest {
    /**
     * A new server is made before each test and stopped after it, so requests and events never
     * carry over between tests.
     */
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        ActivityProvider.setActivity(Robolectric.buildActivity(Activity.class).get());
        server = new TrackingServer();
        GloftEngine.eventsUrl = "";
        GloftEngine.configUrl = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper for 30 simulated seconds, which runs every task posted to it with a
     * delay inside that span.
     */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void eventsQueuedOfflineAreKeptAcrossARestartAndSentOnceInOrderAfterAFailedTry() throws Exception {
        // With eventsUrl still empty, this engine can only queue event 51909 with its two ints;
        // update has nowhere to send them.
        GloftEngine before = GloftEngine.create("game", "", "Main", "Act", "app");
        before.dispatchStrings(51909, new String[] {"INT:1", "INT:2"});
        before.update();

        // A second create with the same arguments stands in the test for a restart, and it must
        // still hold the queued batch.
        GloftEngine after = GloftEngine.create("game", "", "Main", "Act", "app");
        GloftEngine.eventsUrl = server.url("/events");
        server.answer("/events", 500, "");
        after.update();
        after.dispatchStrings(51909, new String[] {"INT:3"});
        server.answer("/events", 200, "");
        after.update();
        // One request in total: the 500 answer was the only try, and the update right after it
        // sent nothing even though the server now answers 200.
        assertEquals(1, server.requests().size());
        assertEquals(0, server.events().size());

        later();
        after.update();
        after.update();
        // After the 30 s, two updates make two more requests, one per batch, in queue order. That
        // gives 3 requests, and each event is received once.
        assertEquals(Arrays.asList(Arrays.asList(51909, 1, 2), Arrays.asList(51909, 3)), server.events());
        assertEquals(3, server.requests().size());
    }

    @Test
    public void endpointConfig403MakesTheServiceUnavailableAndA302NamesTheConfigToAsk() throws Exception {
        // The stored data centre dc1 is the part of the config path that the server answers on.
        ActivityProvider.getContext().getSharedPreferences("com.solsatra.android.GloftEA91", 0).edit()
                .putString("data_center", "dc1").commit();
        GloftEngine.configUrl = server.url("/config/");
        String config = "/config/game/datacenters/dc1/urls";
        server.answer(config, 403, "");
        GloftEngine engine = GloftEngine.create("game", "", "Main", "Act", "app");
        engine.dispatchStrings(168904, new String[] {"id"});
        engine.update();
        assertFalse(GloftEngine.isAvailable());
        assertTrue(server.events().isEmpty());

        // A 302 whose body is /moved sends the engine to a JSON config. Its etsv2 URL is where the
        // queued event 168904 is then posted.
        server.answer(config, 302, server.url("/moved"));
        server.answer("/moved", 200, "{\"etsv2\":\"" + server.url("/ets") + "\",\"gdid\":\"7\"}");
        later();
        engine.update();
        assertTrue(GloftEngine.isAvailable());
        List<String> requests = server.requests();
        assertEquals(Arrays.asList("GET " + config, "GET /moved", "POST /ets"),
                requests.subList(requests.size() - 3, requests.size()));
        assertEquals(Arrays.asList(Arrays.asList(168904, "id")), server.events());
    }
}
