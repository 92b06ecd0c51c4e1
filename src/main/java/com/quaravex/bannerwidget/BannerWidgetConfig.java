/*
 * Loads the widget's settings from the app manifest's meta-data once per construction and exposes
 * them through getters. The constructor stores itself in a static field, so getInstance returns
 * null until a config has been built and afterwards the most recent one. A setting stays null when
 * its key is absent, which lets callers tell "not configured" apart from a real value. When the
 * affiliate flag is true, construction also records a one-time first-launch analytics event,
 * guarded by a flag in the default shared preferences.
 */
package com.quaravex.bannerwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quaravex.bannerwidget.util.analytics.AnalyticsTracker;

/**
 * Reads the banner widget configuration from the application's manifest meta-data.
 */
public class BannerWidgetConfig {

    //////////////////////////////////////
    // p r i v a t e   v a r i a b l e s
    ////////////////////////////////////

    private Context context;

    /**
     * Boxed types let null mean the manifest did not supply the key, since each field is assigned
     * only after containsKey confirms it.
     */
    private String policeApiUrl;          //Optional
    private String policeApiTokenPath;          //Optional
    private String policeClientId;        //Optional
    private String policeClientSecret;    //Optional
    private String feedUrl;
    private Boolean affiliateEnabled;     //Optional - No Default
    private Integer affiliateId;          //Optional
    private String appTrackingString;      //Optional
    private String environment;           //Optional

    /**
     * Replaced by every constructor call and never cleared, so it always refers to the last config
     * built.
     */
    private static BannerWidgetConfig instance;

    //////////////////////////////////////
    // c o n s t r u c t o r
    ////////////////////////////////////

    public BannerWidgetConfig(Context context) {
        // Assigned before the bundle is read so the affiliate check at the end, which goes through
        // getInstance, sees this object rather than an earlier one.
        instance = this;
        this.context = context;
        try {
            // GET_META_DATA is required; without it ApplicationInfo.metaData is not filled in.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // metaData is null when the manifest declares no meta-data, so this first containsKey
            // throws; the NullPointerException branch catches it and every field stays null.
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_police_api_url")) {
                policeApiUrl = bundle.getString("com.quaravex.bannerwidget.banner_widget_police_api_url", null);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_police_api_token_path")) {
                policeApiTokenPath = bundle.getString("com.quaravex.bannerwidget.banner_widget_police_api_token_path", null);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_police_client_id")) {
                policeClientId = bundle.getString("com.quaravex.bannerwidget.banner_widget_police_client_id", null);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_police_client_secret")) {
                policeClientSecret = bundle.getString("com.quaravex.bannerwidget.banner_widget_police_client_secret", null);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_feed_url")) {
                feedUrl = bundle.getString("com.quaravex.bannerwidget.banner_widget_feed_url", null);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_affiliate_enabled")) {
                // The false default only applies to a present key whose value is not a boolean,
                // since a missing key never reaches this call; such a key yields false rather than
                // null.
                affiliateEnabled = bundle.getBoolean("com.quaravex.bannerwidget.banner_widget_affiliate_enabled", false);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_affiliate_id")) {
                // Likewise a present affiliate id that is not stored as an integer reads as 0.
                affiliateId = bundle.getInt("com.quaravex.bannerwidget.banner_widget_affiliate_id", 0);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_app_tracking_string")) {
                appTrackingString = bundle.getString("com.quaravex.bannerwidget.banner_widget_app_tracking_string", null);
            }
            if (bundle.containsKey("com.quaravex.bannerwidget.banner_widget_environment")) {
                environment = bundle.getString("com.quaravex.bannerwidget.banner_widget_environment", null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Boolean.TRUE.equals accepts a null flag, so a missing key behaves like false and skips
        // tracking.
        if (Boolean.TRUE.equals(getInstance().getAffiliateEnabled())) {
            trackFirstLaunch();
        }
    }

    //////////////////////////////////////
    // s t a t i c   e x t e n s i o n
    ////////////////////////////////////

    public static BannerWidgetConfig getInstance() {
        return instance;
    }

    //////////////////////////////////////
    // p r i v a t e   m e t h o d s
    ////////////////////////////////////

    private void trackFirstLaunch() {
        // Tracking fires only while "AppFirstInstall" is absent; while the affiliate flag is off
        // nothing is written, so turning it on later still fires the event once.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!preferences.contains("AppFirstInstall")) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AppFirstInstall", true);
            editor.apply();
            AnalyticsTracker.getInstance(getContext()).trackEvent("Event Widget Start", "First Launch Widget");
        }
    }
    //////////////////////////////////////
    // p u b l i c   m e t h o d s
    ////////////////////////////////////

    public Context getContext() {
        return context;
    }

    public String getPoliceApiUrl() {
        return policeApiUrl;
    }

    public String getPoliceClientId() {
        return policeClientId;
    }

    public String getPoliceClientSecret() {
        return policeClientSecret;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public Boolean getAffiliateEnabled() {
        return affiliateEnabled;
    }

    public Integer getAffiliateId() {
        return affiliateId;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getAppTrackingString() {
        return appTrackingString;
    }

    /**
     * Reads versionName from the PackageInfo requested with no extra flags.
     */
    public String getAppVersionName() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    public String getPoliceApiTokenPath() {
        return policeApiTokenPath;
    }

}
