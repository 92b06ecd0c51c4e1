/*
 * Static helpers for the PackageManager, download URLs, intents and notifications. getAppInfo and
 * getInstalledApps share toAppInfo, which drops packages that lack a version name, so the first
 * returns null for them and the second leaves them out. createNotificationBuilder registers the
 * channel before building, and both steps use the same channel-id string resource.
 */
package com.quaravex.odp.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class PackageUtils {
    /**
     * Returns null when the package is not installed (the exception is logged and swallowed) or
     * when it has no version name.
     */
    public static AppInfo getAppInfo(Context context, String id) {
        AppInfo appInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo p = pm.getPackageInfo(id, 0);
            appInfo = toAppInfo(pm, p);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("ODP", "Application not found!");
        }
        return appInfo;
    }

    /**
     * Yields null when versionName is null; the label is loaded through the same PackageManager.
     */
    private static AppInfo toAppInfo(PackageManager pm, PackageInfo p) {
        AppInfo appInfo = null;
        if (p.versionName != null) {
            appInfo = new AppInfo(p.applicationInfo.loadLabel(pm).toString(), p.packageName, p.versionName, p.versionCode);
        }
        return appInfo;
    }

    /**
     * Returns the part between the last slash before any query and the query itself, and
     * backslashes count as slashes. Example: dir\sub/a.apk?v=2 becomes dir/sub/a.apk?v=2,
     * queryIndex is 13, the last slash is at 7, and the result is a.apk. Null input gives null.
     */
    public static String getFileName(String url) {
        String filename = null;

        if (url != null) {
            filename = url.replace('\\', '/');

            int queryIndex;
            // The backslash replacement keeps both strings the same length, so the index found in
            // url is also valid in filename.
            if (url.contains("?")) {
                queryIndex = url.indexOf("?");
            } else {
                queryIndex = filename.length();
            }

            int slashIndex = filename.lastIndexOf("/", queryIndex);

            // With no slash the name starts at index 0; otherwise it starts just past the slash.
            if (slashIndex == -1) {
                slashIndex = 0;
            } else {
                slashIndex++;
            }

            filename = filename.substring(slashIndex, queryIndex);
        }

        return filename;
    }

    public static List<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        List<AppInfo> packageList = new ArrayList<>();
        for (PackageInfo p : packs) {
            AppInfo ai = toAppInfo(pm, p);
            if (ai != null) {
                packageList.add(ai);
            }
        }
        return packageList;
    }

    /**
     * True if the URL ends in .apk in any letter case, or if the second argument equals the APK
     * MIME type, ignoring case.
     */
    public static boolean isApkFile(String url, String contentDisposition) {
        return StringUtils.endsWithIgnoreCase(url, ".apk") ||
                "application/vnd.android.package-archive".equalsIgnoreCase(contentDisposition);
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        createNotificationChannel(context);
        return new NotificationCompat.Builder(context, context.getString(R.string.notification_channel));
    }

    /**
     * True only if some activity resolves an ACTION_VIEW intent for the parsed URI.
     */
    public static boolean canHandleUri(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.resolveActivity(packageManager) != null;
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || "".equals(value);
    }

    private static void createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(context.getString(R.string.notification_channel), context.getString(R.string.app_name), importance);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.notification_color_tint));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }
}
