/*
 * Read-only model of the update-check reply, filled by Gson through reflection in
 * AppVersionChecker. Only the enum constants are annotated, so each field's own name is its JSON
 * key.
 */
package com.quaravex.odp.apis.police.response;

import com.google.gson.annotations.SerializedName;

public class AppInformationResponse {
    /**
     * Keys missing from the JSON leave booleans false, ints 0 and references null.
     */
    private boolean activated;
    private boolean forceUpdate;
    private boolean autoUpdate;
    private String name;
    private String url;
    /**
     * Gson maps "link", "binaryDownload" and "appStore" to the constants below; any other string
     * leaves this null.
     */
    private UrlType urlType;
    private String versionName;
    private int versionCode;
    private int minOSVersion;
    private int maxOSVersion;
    private String identifier;
    /**
     * Filled from the JSON key "_id" exactly as written.
     */
    private String _id;

    public String getIdentifier() {
        return identifier;
    }

    public int getMaxOSVersion() {
        return maxOSVersion;
    }

    public int getMinOSVersion() {
        return minOSVersion;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public UrlType getUrlType() {
        return urlType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String get_id() {
        return _id;
    }

    public boolean isActivated() {
        return activated;
    }

    public boolean isAutoUpdate() {
        return autoUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public enum UrlType {
        @SerializedName("link") LINK,
        @SerializedName("binaryDownload") BINARY_DOWNLOAD,
        @SerializedName("appStore") APP_STORE
    }
}
