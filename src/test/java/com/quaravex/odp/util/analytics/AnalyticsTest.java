/*
 * Checks the analytics events that reach the log under the tag FA, read back through Robolectric's
 * ShadowLog. The first test checks that exactly one widget-start event is already logged before
 * the test does anything, and that building another BannerWidgetConfig adds none. The second test
 * calls trackPushClick and checks how text parameters are shaped.
 */
package com.quaravex.odp.util.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaravex.bannerwidget.BannerWidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static List<String> events() {
        // Returns only the message texts, in the order they were logged.
        return ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void theWidgetsFirstLaunchIsTrackedOnceWithTheCommonParameters() {
        List<String> events = events();
        assertEquals(1, events.size());
        String event = events.get(0);
        // Prefix and middle are checked separately, and in each the parameters appear with their
        // keys in alphabetical order.
        assertTrue(event, event.startsWith("Logging event: name=Event, params={AF=1001;AV=2.0.22;CH=Widget_Android;CO=Mixed;"));
        assertTrue(event, event.contains("EN=dev;ET=Event;PC=Event_Widget_Start;PN=co.za.vodacom.android.app.music;PR=Acme;PT=First_Launch_Widget;SE=Widget;SV=Mixed;"));

        // A second config for the same application must not log the first-launch event again.
        new BannerWidgetConfig(RuntimeEnvironment.getApplication());
        assertEquals(1, events().size());
    }

    @Test
    public void textParametersHaveUnderscoresForSpacesAndAtMost36Characters() {
        AnalyticsTracker.getInstance(RuntimeEnvironment.getApplication())
                .trackPushClick("http://127.0.0.1/pages/a very long campaign source", "Push Notification Intent");
        // The push event is the latest one logged.
        String event = events().get(events().size() - 1);
        assertTrue(event, event.contains("CN=Push_Notification_Intent;") && event.contains("CS=http://127.0.0.1/pages/a_very_long_c;"));
        assertTrue(event, event.contains("AF=1001;"));
    }
}
