package com.solsatra.android.GloftEA91;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class TrackingTest {
    @Test
    public void eventsOfTheStartTheUpdateDialogAndAGameLaunchReachTheTrackingServer() throws Exception {
        TrackingServer server = new TrackingServer();
        GloftEngine.eventsUrl = server.url("/events");
        try {
            StartProgram app = new StartProgram();
            app.launch();
            app.act("press:ibtn_Accept");
            SelectGameActivity.showUpdateDialog(1, app.top());
            app.act("press:ibtn_exit");
            app.act("press:buttonPlay");

            // The first game's first launch, with no play time yet; the events before it came first.
            assertEquals(Arrays.asList(313669, 0, 1, 0), server.awaitEvent(313669));
            // The advertising id (none here) from the logo screen, then the update dialog shown and its exit button.
            assertEquals(Arrays.asList(Arrays.asList(168904, ""), Arrays.asList(51909, 238556, 274647),
                    Arrays.asList(51909, 274647, 238556), Arrays.asList(313669, 0, 1, 0)), server.events());
        } finally {
            server.stop();
        }
    }
}
