/*
 * Checks under Robolectric that the application object is the shared instance, that
 * BannerWidgetConfig gets its context and values from the test build's manifest, and that a
 * debug-header properties file on mounted external storage, read in onCreate, supplies extra
 * headers and the user agent.
 */
package com.quaravex.odp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import android.os.Environment;

import com.quaravex.bannerwidget.BannerWidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheApplicationAndReadsTheWidgetConfigFromTheManifest() {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();

        // Robolectric creates the application before the test runs, so getInstance must already
        // return that same object.
        assertSame(application, MainApplication.getInstance());
        BannerWidgetConfig config = BannerWidgetConfig.getInstance();
        assertSame(application, config.getContext());
        assertEquals("http://127.0.0.1/police", config.getPoliceApiUrl());
        assertEquals("/api/token", config.getPoliceApiTokenPath());
        assertEquals("odp-widget", config.getPoliceClientId());
        assertEquals("odp-widget-secret", config.getPoliceClientSecret());
        assertEquals("http://127.0.0.1/feed", config.getFeedUrl());
        assertTrue(config.getAffiliateEnabled());
        // Boxed so that assertEquals compares two Integer objects with the getter's result.
        assertEquals(Integer.valueOf(1001), config.getAffiliateId());
        assertEquals("odp_widget", config.getAppTrackingString());
        assertEquals("dev", config.getEnvironment());
        assertEquals("2.0.22", config.getAppVersionName());
        assertTrue(application.getUserAgent().length() > 0);
        // With no debug file present, the headers are null rather than an empty set.
        assertNull(application.getDebugHeaders());
    }

    @Test
    public void debugHeadersOnExternalStorageAreLoadedAndGiveTheUserAgent() throws Exception {
        // Storage must be mounted and the file written before onCreate is called again, because
        // the headers are read at that point and not later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "mm-odp-header-debug.properties").toPath(),
                "User-Agent=DebugAgent/1.0\nx-debug=on\n");
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();

        application.onCreate();

        assertEquals("on", application.getDebugHeaders().getProperty("x-debug"));
        // The User-Agent key in the file replaces the default user agent, which the first test
        // only requires to be non-empty.
        assertEquals("DebugAgent/1.0", application.getUserAgent());
    }
}
