/*
 * Application subclass that publishes itself through a static getInstance once onCreate runs. At
 * startup it creates the banner widget configuration and keeps a WebView's settings to read the
 * default user agent. It also gets system services and tries to load debug header properties from
 * a file on external storage. Push token retrieval runs when a resource flag enables it.
 * MainActivity reads the loaded properties through getDebugHeaders and the user agent through
 * getUserAgent. When debug properties exist, the user agent comes from their User-Agent entry.
 */
package com.quaravex.odp;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.za.vodacom.android.app.music.R;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quaravex.bannerwidget.BannerWidgetConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Main application class, used to house some static functionality.
 */
public class MainApplication extends Application
{

    /**
     * Null until onCreate assigns it, so getInstance returns null if called before then.
     */
    private static MainApplication instance;

    /**
     * @return the application.
     */
    public static MainApplication getInstance()
    {
        return instance;
    }

    private TelephonyManager telephonyManager;
    private ConnectivityManager connectivityManager;

    /**
     * Kept only so getUserAgent can read the platform's default user agent string.
     */
    private WebSettings webSettings;
    /**
     * Null when no readable debug file was found or reading it failed.
     */
    private Properties debugHeaders;

    /**
     * @return true if external storage can be used.
     */
    private boolean isExternalStorageAvailable()
    {
        // Read-only media also counts as available, since this is only used for reading the
        // properties file.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Load the header debug properties.
     *
     * @return the debug properties if found otherwise null.
     */
    private Properties loadDebugHeaders()
    {
        try
        {
            // The file is read only when storage is mounted and the file exists and is readable;
            // every other case returns null.
            if (isExternalStorageAvailable())
            {
                Properties debugHeaders = new Properties();

                File propFile = new File(Environment.getExternalStorageDirectory(), "mm-odp-header-debug.properties");

                if (propFile.exists() && propFile.canRead())
                {
                    // The stream is closed in the finally block even when load throws. The
                    // IOException is then caught below and null is returned.
                    FileInputStream inputStream = new FileInputStream(propFile);
                    try
                    {
                        debugHeaders.load(inputStream);
                    }
                    finally
                    {
                        inputStream.close();
                    }
                    return debugHeaders;
                }
            }

            return null;
        }
        catch (FileNotFoundException e)
        {
            Log.e("ODP", e.getMessage(), e);
        }
        catch (IOException e)
        {
            Log.e("ODP", e.getMessage(), e);
        }

        return null;
    }

    private void initPushNotifications()
    {
        // When the flag is off, no Firebase call is made.
        boolean isPushNotificationsEnabled = getResources().getBoolean(R.bool.push_notification_is_enabled);

        if (!isPushNotificationsEnabled)
        {
            return;
        }

        // Requests the instance ID token; the returned value is not kept here.
        FirebaseInstanceId.getInstance().getToken();
    }

    public Properties getDebugHeaders()
    {
        return debugHeaders;
    }

    /**
     * @return the correct user agent, if debug headers are enabled, it should be used.
     */
    public String getUserAgent()
    {
        // When debug properties are loaded, the default user agent is ignored. The result is null
        // if the file has no User-Agent entry.
        if (debugHeaders != null)
        {
            return debugHeaders.getProperty("User-Agent");
        }
        return webSettings.getUserAgentString();
    }

    /**
     * @return true if the external storage is mounted / available.
     */
    public boolean isExternalStorageMounted()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so unlike
        // isExternalStorageAvailable this rejects read-only media.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Set first, so code run from the steps below can already reach getInstance.
        instance = this;

        // Initialize Banner Widget
        new BannerWidgetConfig(this);


        // A WebView is created only to obtain its default settings; getUserAgent depends on this
        // assignment.
        webSettings = new WebView(getApplicationContext()).getSettings();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Loaded once at startup, so a debug file added later is not picked up until the process
        // restarts.
        debugHeaders = loadDebugHeaders();

        initPushNotifications();
    }
}
