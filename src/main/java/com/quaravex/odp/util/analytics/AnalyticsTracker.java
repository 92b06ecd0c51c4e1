/*
 * Sends analytics events to Firebase Analytics through one process-wide instance. The constructor
 * loads the device id, a visitor id kept in default shared preferences, and the app version. Track
 * methods build a bundle with a category and title, sendEvent adds the common fields, and
 * sanitizeBundle rewrites the strings before the event is logged under the name "Event".
 */
package com.quaravex.odp.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.Locale;

public class AnalyticsTracker {

    /**
     * Created lazily by getInstance and kept for the life of the process; the Context from the
     * first call is the one retained.
     */
    private static AnalyticsTracker instance;

    private final FirebaseAnalytics analytics;
    private Context context;
    private String androidId;
    private String visitorId;
    private String appVersion;

    private AnalyticsTracker(Context context) {
        this.context = context;

        androidId = Settings.System.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // A stored id is reused, so the same visitor is reported across launches; a new id is
        // written back with a synchronous commit.
        visitorId = settings.getString("visitorID", null);
        if (visitorId == null) {
            visitorId = generateVisitorId();
            saveVisitorId(visitorId);
            Log.d("visitor id", visitorId);
        }

        // If the version cannot be read, appVersion stays null and sendEvent leaves out the AV
        // field.
        try {
            appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ODP", "Cant get the version number ",e);
        }

        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    private void putCampaignParams(Bundle bundle, String campaignSource, String campaignName) {
        bundle.putString("CS", campaignSource);
        bundle.putString("CN", campaignName);
    }

    private void saveVisitorId(String id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("visitorID", id);
        editor.commit();
    }

    private void sendEvent(String name, Bundle bundle) {
        // Events with a null name or bundle are dropped. The common fields are written last, so
        // they replace any caller values under the same keys.
        if (name != null && bundle != null) {

            bundle.putInt("AF", context.getResources().getInteger(R.integer.affiliate_id));
            bundle.putString("EN", context.getString(R.string.environment));
            bundle.putString("CO", "Mixed");
            bundle.putString("CH", "Widget Android");
            bundle.putString("DI", androidId);
            bundle.putString("VI", visitorId);
            bundle.putString("PN", context.getPackageName());
            bundle.putString("ET", "Event");
            bundle.putString("PR", "Mondia");
            bundle.putString("SE", "Widget");
            bundle.putString("SV", "Mixed");

            if (appVersion != null) {
                bundle.putString("AV", appVersion);
            }

            Bundle clean = sanitizeBundle(bundle);
            analytics.logEvent(name, clean);
        }
    }

    /**
     * Changes and returns the same bundle. Each String value has its spaces turned into
     * underscores and is cut to 36 characters, while other types pass through unchanged. Example:
     * 'Push Notification Clicked' becomes 'Push_Notification_Clicked' (25 characters, so it is not
     * cut).
     */
    private Bundle sanitizeBundle(Bundle bundle) {
        if (bundle != null && !bundle.isEmpty()) {
            for (String key: bundle.keySet()) {
                Object obj = bundle.get(key);
                if (obj != null && obj instanceof String) {
                    String value = (String) obj;
                    value = value.replace(" ", "_");

                    // Cap string values at 36 characters.
                    if (value.length() > 36) {
                        value = value.substring(0, 36);
                    }

                    bundle.putString(key, value);
                }
            }
        }
        return bundle;
    }


    private Bundle createEventBundle(String category, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("ET", "Event");
        bundle.putString("PT", title);
        bundle.putString("PC", category);
        return bundle;
    }

    /**
     * Joins the current time in milliseconds with a random number from 1000 to 9999, giving the
     * time digits followed by something like 4821.
     */
    private String generateVisitorId() {
        return String.format(Locale.getDefault(), "%d%d", new Date().getTime(), (int) (Math.random() * 9000 + 1000));
    }

    /**
     * Sends nothing unless the enable_track_app_start boolean resource is true.
     */
    public void trackAppStart() {
        // Enable track app start.
        if (context.getResources().getBoolean(R.bool.enable_track_app_start)) {
            trackEvent(createEventBundle("Event APP Start", "App Start"));
        }
    }

    public void trackEvent(Bundle eventParams) {
        sendEvent("Event", eventParams);
    }

    /**
     * Adds the campaign source and name under CS and CN to a push-click event; null values are
     * stored as null, and sanitizeBundle leaves them alone.
     */
    public void trackPushClick(String campaignSource, String campaignName) {
        Bundle bundle = createEventBundle("Push Notification", "Push Notification Clicked");
        putCampaignParams(bundle, campaignSource, campaignName);
        trackEvent(bundle);
    }
}
