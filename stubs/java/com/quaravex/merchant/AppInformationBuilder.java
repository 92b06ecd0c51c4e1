package com.quaravex.merchant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for the merchant client's builder (the client itself is not to be had here): it reads
 * what the app tells about itself and the device from the context.
 */
public class AppInformationBuilder {

    String packageName;
    String versionName;
    int versionCode;
    int osVersion;
    String device;
    long firstInstallTime;
    long lastUpdateTime;

    public static AppInformationBuilder retrieveAppInformation(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        AppInformationBuilder builder = new AppInformationBuilder();
        builder.packageName = info.packageName;
        builder.versionName = info.versionName;
        builder.versionCode = info.versionCode;
        builder.osVersion = Build.VERSION.SDK_INT;
        builder.device = Build.MANUFACTURER + " " + Build.MODEL;
        builder.firstInstallTime = info.firstInstallTime;
        builder.lastUpdateTime = info.lastUpdateTime;
        return builder;
    }
}
