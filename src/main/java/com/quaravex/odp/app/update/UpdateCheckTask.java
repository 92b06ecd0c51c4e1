/*
 * Asks AppVersionChecker on a background thread whether a newer build exists for this app id,
 * version code 200040 and the device SDK level. Back on the main thread, it either reports no
 * update or shows a yes/no update dialog. The user's answer goes to an UpdateCallback according to
 * the response's URL type and force flag.
 */
package com.quaravex.odp.app.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import co.za.vodacom.android.app.music.R;

import com.quaravex.odp.apis.police.AppVersionChecker;
import com.quaravex.odp.apis.police.response.AppInformationResponse;

public class UpdateCheckTask extends AsyncTask<Void, Void, AppInformationResponse> {

    private Context context;
    /**
     * Kept so the dialog listener, which runs after onPostExecute returns, can read the response.
     */
    private AppInformationResponse updateInfo;
    private UpdateCallback callback;

    public UpdateCheckTask(Context context, UpdateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected AppInformationResponse doInBackground(Void... params) {
        String applicationId = "co.za.vodacom.android.app.music";
        int versionCode = 200040;
        int androidSDKVersion = Build.VERSION.SDK_INT;
        return AppVersionChecker.getInstance().checkForUpdate(applicationId, versionCode, androidSDKVersion);
    }

    @Override
    protected void onPostExecute(AppInformationResponse appInformationResponse) {
        super.onPostExecute(appInformationResponse);

        // A null response means no update is offered, so the caller continues at once without a
        // dialog.
        if (appInformationResponse == null) {
            Log.d("ODP", "No update found.");
            callback.onNoUpdate();
            return;
        }

        updateInfo = appInformationResponse;
        Log.d("ODP", "Update available: version = " + updateInfo.getVersionName() + "("
                + updateInfo.getVersionCode() + "), force update = " + updateInfo.isForceUpdate());

        DialogInterface.OnClickListener listener = new UpdateDialogListener();

        // Only the message differs between forced and optional updates; the force flag matters
        // again only when the user answers No.
        AlertDialog.Builder dialogBuilder = updateInfo.isForceUpdate()
                ? new AlertDialog.Builder(context).setMessage(R.string.urgent_update_available)
                : new AlertDialog.Builder(context).setMessage(R.string.update_available);

        // Not cancelable, so back or an outside tap cannot dismiss it and the user must answer Yes
        // or No.
        dialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, listener)
                .show();
    }

    private class UpdateDialogListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // The URL type picks the callback. The link and binary-download cases pass the
                    // response URL, and the app-store case needs none.
                    switch (updateInfo.getUrlType()) {
                        case LINK:
                            callback.openUpdateLink(updateInfo.getUrl());
                            break;
                        case APP_STORE:
                            callback.openAppStore();
                            break;
                        case BINARY_DOWNLOAD:
                            callback.onBinaryReady(updateInfo.getUrl(), updateInfo.isForceUpdate());
                            break;
                    }
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    // Refusing a forced update exits the app; refusing an optional one continues
                    // as if there were no update.
                    if (updateInfo.isForceUpdate()) {
                        callback.exitApp();
                    } else {
                        callback.onNoUpdate();
                        dialog.cancel();
                    }
                    break;
            }
        }
    }

}
