package com.quaravex.merchant;

/**
 * Stand-in for the merchant client's report (the client itself is not to be had here): what
 * Session sends as JSON. The filter key tells one kind of report from another.
 */
public class AppInformation {

    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final int osVersion;
    private final String device;
    private final long firstInstallTime;
    private final long lastUpdateTime;
    private String filterKey = "APP_INSTALL";

    public AppInformation(AppInformationBuilder builder) {
        packageName = builder.packageName;
        versionName = builder.versionName;
        versionCode = builder.versionCode;
        osVersion = builder.osVersion;
        device = builder.device;
        firstInstallTime = builder.firstInstallTime;
        lastUpdateTime = builder.lastUpdateTime;
    }

    public void setFilterKey(String filterKey) {
        this.filterKey = filterKey;
    }
}
