/*
 * Sends analytics events to Firebase Analytics with a fixed set of common parameters. One shared
 * instance, created from the first context passed in, reads a device id, the app version and a
 * visitor id. It generates the visitor id once and keeps it in the default shared preferences.
 * trackEvent builds a bundle from the page code and type, sendEvent adds the common parameters,
 * and sanitizeBundle rewrites string values before the event is logged.
 */
package com.quaravex.bannerwidget.util.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quaravex.bannerwidget.BannerWidgetConfig;

import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class AnalyticsTracker {

    private final FirebaseAnalytics firebaseAnalytics;

    private static AnalyticsTracker instance;
    private Context context;
    private String androidId;
    private String appVersion;
    private String visitorId;

    /**
     * If the package lookup fails, appVersion stays null and sendEvent leaves out AV.
     */
    private AnalyticsTracker(Context context) {
        this.context = context;
        androidId = android.provider.Settings.System.getString(this.context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        visitorId = mPreferences.getString("visitorID", null);

        // A new id is generated and committed only when none is stored, that is on first use or
        // after the preferences are cleared; otherwise the stored id is reused.
        if (visitorId == null) {
            visitorId = generateVisitorId();
            saveVisitorId(visitorId);
            Log.d("visitor id", visitorId);
        }

        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ODP", "Cant get the version number ", e);
        }

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    private String generateVisitorId() {
        final Date date = new Date();
        // Math.random returns a value in [0, 1), so this gives 1000 to 9999.
        int randomNum = (int) (Math.random() * 9000.0 + 1000.0); // 4 digits

        // Epoch milliseconds followed by the four digits: 123456 ms and 4321 give "1234564321".
        return String.format(Locale.getDefault(), "%d%d", date.getTime(), randomNum);
    }

    private void saveVisitorId(String visitorID) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mPreferences.edit();
        mEditor.putString("visitorID", visitorID);
        mEditor.commit();
    }

    private void sendEvent(String eventName, Bundle bundle) {
        // A null name or bundle drops the event without logging. The common keys are put after the
        // caller's keys, so a caller key with the same name would be overwritten.
        if (eventName != null && bundle != null) {
            // Common parameters attached to every event
            bundle.putInt("AF", BannerWidgetConfig.getInstance().getAffiliateId());
            // EN is left out, rather than set to null, when no environment is configured.
            if (BannerWidgetConfig.getInstance().getEnvironment() != null) {
                bundle.putString("EN", BannerWidgetConfig.getInstance().getEnvironment());
            }
            bundle.putString("CO", "Mixed");
            bundle.putString("CH", "Widget Android");
            bundle.putString("DI", androidId);
            bundle.putString("VI", visitorId);
            bundle.putString("PN", context.getPackageName());
            bundle.putString("ET", "Event");
            bundle.putString("PR", "Acme");
            bundle.putString("SE", "Widget");
            bundle.putString("SV", "Mixed");

            if (appVersion != null) {
                bundle.putString("AV", appVersion);
            }

            Bundle finalBundle = sanitizeBundle(bundle);

            firebaseAnalytics.logEvent(eventName, finalBundle);
        }
    }

    /**
     * Works in place and returns the same bundle. Only String values change: spaces become
     * underscores and the result is cut to its first 36 characters, so "Widget Android" becomes
     * "Widget_Android". The int AF and any null values pass unchanged.
     */
    private Bundle sanitizeBundle(Bundle bundle) {
        // Bundle parameter values have a maximum length of 36 characters
        // With spaces are replaced with underscores
        if (bundle != null && !bundle.isEmpty()) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value != null && value instanceof String) {
                    String correctedParamValue = ((String) value).replace(" ", "_");
                    if (correctedParamValue.length() > 36) {
                        correctedParamValue = correctedParamValue.substring(0, 36);
                    }
                    bundle.putString(key, correctedParamValue);
                }
            }
        }
        return bundle;
    }

    /**
     * A null page code or page type leaves that key out.
     */
    private Bundle buildEventBundle(String pageCode, String pageType) {
        Bundle bundle = new Bundle();
        if (pageCode != null) {
            bundle.putString("PC", pageCode);
        }
        if (pageType != null) {
            bundle.putString("PT", pageType);
        }
        return bundle;
    }

    public void trackEvent(String pageCode, String pageType) {
        sendEvent("Event", buildEventBundle(pageCode, pageType));
    }

}
