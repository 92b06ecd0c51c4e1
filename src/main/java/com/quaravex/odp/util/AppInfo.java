/*
 * Holds an app's label, package name, version name and version code; it has no getters, so
 * JsBridge's Gson serialization reads these final fields directly.
 */
package com.quaravex.odp.util;

public class AppInfo {
    private final String appName;
    private final String packageName;
    private final String versionName;
    private final int versionCode;

    public AppInfo(String appName, String packageName, String versionName, int versionCode) {
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
