/*
 * Gets an access token through a client-credentials POST and caches it as JSON in the default
 * shared preferences. getInstance builds one shared instance and copies the context, base URL and
 * token path from BannerWidgetConfig into it. getAccessToken returns the cached token while more
 * than a minute of it remains; otherwise it fetches, stores and returns a new one. Failures end in
 * null, so callers must handle a null token.
 */
package com.quaravex.bannerwidget.network.auth;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaravex.bannerwidget.BannerWidgetConfig;
import com.quaravex.bannerwidget.network.auth.model.AccessToken;
import com.quaravex.bannerwidget.util.Utils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Connects and authenticates with Police.
 */
public class TokenManager {

    private static TokenManager instance = null;

    Context context;

    String baseUrl;
    
    String endpoint;

    Gson gson = new GsonBuilder().create();

    /**
     * Config values are copied only when the instance is built, so later config changes reach it
     * only through the setters.
     */
    public static TokenManager getInstance() {
        if (instance == null) {
            instance = new TokenManager();
            instance.setContext(BannerWidgetConfig.getInstance().getContext());
            instance.setBaseUrl(BannerWidgetConfig.getInstance().getPoliceApiUrl());
            instance.setEndpoint(BannerWidgetConfig.getInstance().getPoliceApiTokenPath());
        }
        return instance;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Synchronized, so concurrent callers on this instance run one at a time, and a waiting caller
     * can then find the token the first one cached.
     */
    public synchronized AccessToken getAccessToken() {

        String cachedAccessToken = PreferenceManager.getDefaultSharedPreferences(context).getString("accessTokeJson", "");
        HttpURLConnection conn = null;
        try {
            // Try to return the token from the cache if it is still valid.
            if (!Utils.isEmpty(cachedAccessToken)) {

                    final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.GERMANY);
                    final GregorianCalendar expirationDate = new GregorianCalendar();
                try {
                    AccessToken token = gson.fromJson(cachedAccessToken, AccessToken.class);
                    // A trailing "Z" becomes "+0000" because the Z pattern letter parses numeric
                    // offsets, not the letter itself. A parse failure or a missing expires value
                    // is caught below and falls through to a fresh request.
                    expirationDate.setTime(simpleDateFormat.parse(token.getExpires().replaceAll("Z$", "+0000")));

                    GregorianCalendar currentTime = new GregorianCalendar();
                    // One-minute margin: a token that expires 30 seconds from now is fetched
                    // again, since now plus one minute is already past its expiry.
                    currentTime.add(GregorianCalendar.MINUTE, 1);

                    // Check if current time less than token expiration date
                    if (expirationDate.getTimeInMillis() > currentTime.getTimeInMillis()) {
                        Log.i("ODP", "Access token returned from cache.");
                        return token;
                    }
                } catch (Exception e) {
                    Log.w("ODP", "Problem while loading cached token");
                }
            }

            String payload = String.format(Locale.ENGLISH, "{ \"client_id\": \"%1$s\", \"client_secret\": \"%2$s\", \"grant_type\": \"client_credentials\" }", BannerWidgetConfig.getInstance().getPoliceClientId(), BannerWidgetConfig.getInstance().getPoliceClientSecret());

            // No separator is added, so the "/" must end baseUrl or start endpoint.
            String requestUrl = baseUrl+endpoint;
            URL tokenRequestUrl = new URL(requestUrl);

            conn = (HttpURLConnection) tokenRequestUrl.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");

            byte[] outputInBytes = payload.getBytes("UTF-8");
            // This is the UTF-8 byte count, which is larger than payload.length() when the
            // credentials hold non-ASCII characters.
            conn.setRequestProperty("Content-Length", Integer.toString(outputInBytes.length));

            OutputStream os = conn.getOutputStream();
            os.write(outputInBytes);
            os.close();

            // Any status other than 200, including other 2xx codes, returns null and leaves the
            // cache as it was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("ODP", "Error while requesting token: " + conn.getResponseCode() + " " + conn.getResponseMessage());
                return null;
            } else {
                Log.w("ODP", "Token requested: " + conn.getResponseCode() + " " + conn.getResponseMessage());

                InputStream responseStream = conn.getInputStream();
                Reader reader = new InputStreamReader(responseStream);
                try {
                    AccessToken token = gson.fromJson(reader, AccessToken.class);

                    // Cache the token for later use.
                    String newFetchedAccessToken = gson.toJson(token);
                    // Stores the token re-serialized from the parsed object, so only the fields
                    // that AccessToken maps are kept; commit writes it before the token is
                    // returned.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("accessTokeJson", newFetchedAccessToken).commit();

                    Log.i("ODP", "Access token returned freshly.");
                    return token;
                } finally {
                    reader.close();
                }
            }
        } catch (Throwable t) {
            Log.e("ODP", "Failed to get token from Police.", t);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
