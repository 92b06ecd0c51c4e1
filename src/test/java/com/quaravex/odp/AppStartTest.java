package com.quaravex.odp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.quaravex.bannerwidget.BannerWidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheApplicationAndReadsTheWidgetConfigFromTheManifest() {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();

        assertSame(application, MainApplication.getInstance());
        BannerWidgetConfig config = BannerWidgetConfig.getInstance();
        assertSame(application, config.getContext());
        assertEquals("http://127.0.0.1/police", config.getPoliceApiUrl());
        assertEquals("/api/token", config.getPoliceApiTokenPath());
        assertEquals("odp-widget", config.getPoliceClientId());
        assertEquals("odp-widget-secret", config.getPoliceClientSecret());
        assertEquals("http://127.0.0.1/feed", config.getFeedUrl());
        assertTrue(config.getAffiliateEnabled());
        assertEquals(Integer.valueOf(1001), config.getAffiliateId());
        assertEquals("odp_widget", config.getAppTrackingString());
        assertEquals("dev", config.getEnvironment());
        assertEquals("2.0.22", config.getAppVersionName());
        assertTrue(application.getUserAgent().length() > 0);
    }
}
