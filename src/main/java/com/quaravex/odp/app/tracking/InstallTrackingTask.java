/*
 * Sends this app's install information to the merchant API on a background thread. On success it
 * records in default shared preferences that install tracking is done and that version 200040 has
 * been reported.
 */
package com.quaravex.odp.app.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.quaravex.merchant.AppInformation;
import com.quaravex.merchant.AppInformationBuilder;
import com.quaravex.merchant.Session;

public class InstallTrackingTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public InstallTrackingTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            AppInformation appInformation = new AppInformation(AppInformationBuilder.retrieveAppInformation(context));
            Session session = new Session(context.getString(R.string.merchant_api_url), null);
            // A false result or an exception leaves both preferences untouched; only the exception
            // is logged.
            if (session.sendAppInstallInfo(appInformation)) {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("installTrackingCompleted", true)
                        .putInt("updateTrackingVersion", 200040)
                        .apply();
                Log.d("ODP", "Success to send application information towards Merchant API.");
            }

        } catch (Exception e) {
            Log.e("ODP", "Failed to send application information towards Merchant API.", e);
        }
        return null;
    }
}
