/*
 * Holds a token reply parsed by Gson, with SerializedName mapping snake_case JSON keys onto the
 * m-prefixed fields.
 */
package com.quaravex.odp.apis.police.response;

import com.google.gson.annotations.SerializedName;

/**
 * POJO for token response
 */
public class TokenResponse {
    /**
     * The annotation string, not the field name, sets the JSON key, so fields can be renamed
     * without changing parsing.
     */
    @SerializedName("access_token")
    private String mAccessToken;

    @SerializedName("expires_in")
    private int mExpiresIn;

    /**
     * created and expires stay raw strings; no date parsing happens here.
     */
    @SerializedName("created")
    private String mCreated;

    @SerializedName("expires")
    private String mExpires;

    @SerializedName("token_type")
    private String mTokenType;

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getCreated() {
        return mCreated;
    }

    public String getExpires() {
        return mExpires;
    }

    public String getTokenType() {
        return mTokenType;
    }
}
