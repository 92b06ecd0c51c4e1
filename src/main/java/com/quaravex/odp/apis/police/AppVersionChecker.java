/*
 * Asks a remote service whether a newer build of the app exists and turns the JSON reply into an
 * AppInformationResponse. On first access, getInstance builds the one shared instance and reads
 * the base URL and token path from string resources through the application context.
 * checkForUpdate then adds the identifier, version code and OS version to a query URL and sends
 * the request. It parses the body with Gson only on HTTP 200 and returns null for any other status
 * or any thrown failure, disconnecting in every case.
 */
package com.quaravex.odp.apis.police;

import android.content.Context;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaravex.odp.MainApplication;
import com.quaravex.odp.apis.police.response.AppInformationResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The singleton for version checking feature
 */
public class AppVersionChecker {
    /**
     * Null until the first getInstance call; after that every caller gets this same object.
     */
    private static AppVersionChecker instance = null;
    /**
     * Comes from the police_api_url string resource; checkForUpdate puts the endpoint path after
     * it.
     */
    String baseUrl;
    String tokenPath;

    /**
     * Default Gson settings, so JSON keys must match Java field names unless a field or constant
     * is annotated.
     */
    Gson gson = new GsonBuilder().create();
    Context context;

    /**
     * setContext must run before the two lookups, because both read their strings through
     * getContext.
     */
    public static AppVersionChecker getInstance() {
        if (instance == null) {
            instance = new AppVersionChecker();
            instance.setContext(MainApplication.getInstance().getApplicationContext());
            instance.setBaseUrl(instance.getContext().getString(R.string.police_api_url));
            instance.setTokenPath(instance.getContext().getString(R.string.police_api_token_path));
        }

        return instance;
    }

    /**
     * Check for application update
     *
     * @param identifier     The app identifier
     * @param versionCode    The current application version code
     * @param androidVersion The android version of the deployed device
     * @return The response model or null if there is an error. You should check logs for any error
     * that occurs in the network communication
     */
    public AppInformationResponse checkForUpdate(String identifier, int versionCode, int androidVersion) {
        // Positional specifiers: 1 is the base URL, 2 the identifier, 3 the version code, 4 the OS
        // version; base B, identifier "x", 42 and 23 give
        // B/api/appVersionCheck?identifier=x&version=42&osVersion=23.
        final String apiUrl = "%1$s/api/appVersionCheck?identifier=%2$s&version=%3$d&osVersion=%4$d";
        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
        String fullApiUrl = String.format(Locale.ENGLISH, apiUrl, baseUrl, identifier, versionCode, androidVersion);
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(fullApiUrl);
            connection = (HttpURLConnection) url.openConnection();

            // Calling getResponseCode sends the request, with the default GET method; any status
            // but 200, including other 2xx codes, is logged and returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("ODP", "Check for update error! " + connection.getResponseCode() + " " + connection.getResponseMessage());
                return null;
            }

            InputStream is = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);

            // The inner finally closes the reader, and with it the stream, before the outer
            // finally disconnects.
            try {
                // JSON keys with no matching field are ignored, and missing keys leave fields at
                // their Java defaults.
                return gson.fromJson(isr, AppInformationResponse.class);
            } finally {
                isr.close();
            }
        } catch (Throwable t) {
            // Catching Throwable sends a bad URL, network errors and malformed JSON alike to the
            // null return below.
            Log.e("ODP", "Failed to check for application update.", t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Reached only after a failure was caught above.
        return null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Context getContext() {
        return context;
    }

    public void setTokenPath(String tokenPath) {
        this.tokenPath = tokenPath;
    }
}
