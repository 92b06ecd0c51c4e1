/*
 * Checks that starting MainActivity reports the install, and later the first launch of each new
 * version, to the merchant appInformation path of StubServerRule. Each report is sent only once,
 * and flags in the default SharedPreferences record what has been sent. openMainAndGetReports
 * starts the activity, drains the async tasks and parses the JSON array the server holds for that
 * path, which grows across the starts within one test.
 */
package com.quaravex.odp.app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quaravex.odp.MainActivity;
import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private JsonArray openMainAndGetReports() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServerRule.drainAsyncTasks();
        return JsonParser.parseString(server.get("/merchant/appInformation")).getAsJsonArray();
    }

    @Test
    public void theInstallIsReportedOnceThenEachUpdatedVersionOnce() throws Exception {
        JsonArray reports = openMainAndGetReports();
        // The first start sends one APP_INSTALL with the current versionCode 200040 and sets the
        // install flag; a second start adds nothing.
        assertEquals(1, reports.size());
        assertEquals("APP_INSTALL", reports.get(0).getAsJsonObject().get("filterKey").getAsString());
        assertEquals(200040, reports.get(0).getAsJsonObject().get("versionCode").getAsInt());
        assertTrue(preferences.getBoolean("installTrackingCompleted", false));
        assertEquals(1, openMainAndGetReports().size());

        // A stored version of 200039, below the current 200040, makes the next start send
        // APP_FIRST_LAUNCH_AFTER_UPDATE and store 200040, so a further start adds nothing.
        preferences.edit().putInt("updateTrackingVersion", 200039).commit();
        reports = openMainAndGetReports();
        assertEquals(2, reports.size());
        assertEquals("APP_FIRST_LAUNCH_AFTER_UPDATE", reports.get(1).getAsJsonObject().get("filterKey").getAsString());
        assertEquals(200040, preferences.getInt("updateTrackingVersion", 0));
        assertEquals(2, openMainAndGetReports().size());
    }

    @Test
    public void aMerchantApiThatIsDownLeavesTheReportToTheNextStart() {
        // If the report fails, the install flag stays false, so the report is retried on the next
        // start.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServerRule.drainAsyncTasks();
        assertFalse(preferences.getBoolean("installTrackingCompleted", false));

        // With the install already marked as done, a failed update report leaves
        // updateTrackingVersion at its default of 0.
        preferences.edit().putBoolean("installTrackingCompleted", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        StubServerRule.drainAsyncTasks();
        assertEquals(0, preferences.getInt("updateTrackingVersion", 0));
    }
}
