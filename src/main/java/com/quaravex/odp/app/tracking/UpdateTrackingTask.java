/*
 * Reports the first launch of version 200040 to the merchant API once, on a background thread. It
 * sends the same app information as the install report, tagged with the
 * APP_FIRST_LAUNCH_AFTER_UPDATE filter key.
 */
package com.quaravex.odp.app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.quaravex.merchant.AppInformation;
import com.quaravex.merchant.AppInformationBuilder;
import com.quaravex.merchant.Session;

public class UpdateTrackingTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public UpdateTrackingTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so a device with no recorded report for 200040 from either
        // this task or InstallTrackingTask goes ahead; one with 200040 stored returns at once.
        int lastTrackedVersion = sharedPreferences.getInt("updateTrackingVersion", 0);
        if (lastTrackedVersion == 200040) {
            return null;
        }

        try {
            AppInformation appInformation = new AppInformation(AppInformationBuilder.retrieveAppInformation(context));
            appInformation.setFilterKey("APP_FIRST_LAUNCH_AFTER_UPDATE");
            Session session = new Session(context.getString(R.string.merchant_api_url), null);
            // The version is stored only on success, so after a false result or an exception the
            // report is tried again the next time the task runs.
            if (session.sendAppInstallInfo(appInformation)) {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putInt("updateTrackingVersion", 200040)
                        .apply();
                Log.d("ODP", "Success to send application update information towards Merchant API.");
            }

        } catch (Exception e) {
            Log.e("ODP", "Failed to send application update information towards Merchant API.", e);
        }
        return null;
    }

}
