/*
 * Gson model of the token reply that maps the JSON fields access_token and expires; TokenManager
 * also serializes it back to JSON for its cache.
 */
package com.quaravex.bannerwidget.network.auth.model;

import com.google.gson.annotations.SerializedName;

/**
 * Access Token.
 */
public class AccessToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires")
    private String expires;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
    }
}
