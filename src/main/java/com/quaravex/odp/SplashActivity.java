/*
 * Runs the launch screen. It starts an update check, sends a widget cleanup broadcast, starts
 * WidgetUpdateTask, records an app start, and waits a configured time before opening MainActivity.
 * Update and permission outcomes arrive through the UpdateCallback and DownloadCallback methods
 * and the permission result. Each of these sets a flag and calls launchMainIfReady. The main
 * screen opens only after the update step is settled, the splash timer has run and the read/record
 * permission step is done, so whichever finishes last triggers the launch.
 */
package com.quaravex.odp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import co.za.vodacom.android.app.music.R;

import com.quaravex.bannerwidget.widget.AppUpdatedReceiver;
import com.quaravex.bannerwidget.widget.WidgetUpdateTask;
import com.quaravex.odp.app.update.UpdateCallback;
import com.quaravex.odp.app.update.UpdateCheckTask;
import com.quaravex.odp.update.download.DownloadCallback;
import com.quaravex.odp.update.download.DownloadTask;
import com.quaravex.odp.util.analytics.AnalyticsTracker;

public class SplashActivity extends Activity implements UpdateCallback, DownloadCallback {

    /**
     * Created along with the activity on the main thread, so any work it posts also runs on the
     * main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Used only as a Runnable posted through handler, so run executes on the main thread rather
     * than on a new thread; it marks the timer as done and then tries to launch.
     */
    private final Thread launchThread = new Thread() {
        @Override
        public void run() {
            splashTimeElapsed = true;
            launchMainIfReady();
        }
    };
    /**
     * The intent that started this activity, kept so its extras, action and data can be forwarded
     * to MainActivity.
     */
    private Intent launchIntent;
    /**
     * Binary download address from the update check, read by startDownloadTask once storage access
     * is granted.
     */
    private String updateUrl;
    /**
     * Set once the update step needs nothing more: no update, update declined, storage refused on
     * an optional update, or download failed.
     */
    private boolean updateChecked;
    private boolean storageGranted;
    private boolean recordAudioGranted;
    /**
     * Set once the read/record permission step ends, whether the user granted access, declined the
     * rationale, or the feature is off.
     */
    private boolean permissionsGranted;
    private boolean splashTimeElapsed;
    /**
     * Comes from the update response; when true, refusing storage access closes the app instead of
     * continuing.
     */
    private boolean forceUpdate;

    private void showConfirmDialog(String message, DialogInterface.OnClickListener yesListener,
                                   DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, yesListener)
                .setNegativeButton(R.string.no, noListener)
                .create().show();
    }

    /**
     * Write access to external storage is needed before the update binary is downloaded, and if it
     * is already granted the download starts at once. Request code 1 comes back in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        boolean permissionIsDenied = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;

        if (permissionIsDenied) {
            // The rationale dialog appears only when the system reports that one should be shown,
            // typically after an earlier refusal; otherwise the system prompt is shown directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.permission_allow_access_to_storage),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(SplashActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining a forced update ends the app; otherwise the update
                                // counts as skipped and launch continues with the audio step.
                                if (forceUpdate) {
                                    exitApp();
                                } else {
                                    updateChecked = true;
                                    requestAudioPermissions();
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            startDownloadTask();
        }
    }

    /**
     * When the read_and_record feature flag is on, asks only for whichever of
     * READ_EXTERNAL_STORAGE and RECORD_AUDIO is still denied, with a matching message. For
     * example, storage granted and audio denied requests RECORD_AUDIO alone with the record-audio
     * text. Request code 4 comes back in onRequestPermissionsResult.
     */
    private void requestAudioPermissions() {
        if (getResources().getBoolean(R.bool.read_and_record_feature_enabled) && !permissionsGranted) {
            boolean needStoragePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
            boolean needAudioPermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_DENIED;
            String[] permissionsToRequest;
            String message;
            if (needStoragePermission && needAudioPermission) {
                permissionsToRequest = new String[] {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                };
                message = getString(R.string.permission_allow_access_to_storage_and_audio);
            } else if (needStoragePermission) {
                permissionsToRequest = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                message = getString(R.string.permission_allow_access_to_storage);
            } else if (needAudioPermission) {
                permissionsToRequest = new String[]{Manifest.permission.RECORD_AUDIO};
                message = getString(R.string.permission_allow_record_audio);
            } else {
                // Nothing is missing, so the step is complete.
                permissionsGranted = true;
                launchMainIfReady();
                return;
            }

            if (needStoragePermission || needAudioPermission) {
                // The rationale dialog is shown if either permission calls for one.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {
                    showConfirmDialog(message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(SplashActivity.this,
                                            permissionsToRequest, 4);
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining still completes the step, so the app opens without
                                    // these permissions.
                                    permissionsGranted = true;
                                    launchMainIfReady();
                                }
                            });
                } else {
                    ActivityCompat.requestPermissions(this, permissionsToRequest, 4);
                }
            }
        } else {
            // With the feature off or the step already done, it counts as complete.
            permissionsGranted = true;
            launchMainIfReady();
        }
    }

    private void startDownloadTask() {
        new DownloadTask(this).execute(updateUrl);
    }

    private void initWidgets() {
        WidgetUpdateTask.start(this);
    }

    private void scheduleSplashTimeout() {
        // The delay is in milliseconds and comes from the splash_screen_time resource; the back
        // key can cancel it before it fires.
        int splashTimeMillis = getResources().getInteger(R.integer.splash_screen_time);
        handler.postDelayed(launchThread, splashTimeMillis);
    }

    /**
     * Called from every path that sets one of the three flags. It returns without effect until
     * updateChecked, splashTimeElapsed and permissionsGranted are all true, so only the last
     * caller starts MainActivity.
     */
    private void launchMainIfReady() {
        if (!updateChecked || !splashTimeElapsed) {
            return;
        }

        if (!permissionsGranted) {
            return;
        }

        Intent intent = MainActivity.createIntent(SplashActivity.this);
        // Extras are copied only when present and non-empty. Action and data are copied
        // separately, so whatever started the splash reaches MainActivity.
        if (launchIntent.getExtras() != null && !launchIntent.getExtras().isEmpty()) {
            intent.putExtras(launchIntent);
        }
        if (launchIntent.getAction() != null) {
            intent.setAction(launchIntent.getAction());
        }
        if (launchIntent.getData() != null) {
            intent.setData(launchIntent.getData());
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }

    @Override
    public void openAppStore() {
        // finish only schedules the close, so the store intent below still starts; the store page
        // is opened by package id.
        finish();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=co.za.vodacom.android.app.music"));
        startActivity(marketIntent);
    }

    @Override
    public void openUpdateLink(String url) {
        finish();
        // Starting the view can throw, for example when no app handles the URL; the failure is
        // logged and the splash is already finishing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e("ODP", getString(R.string.splashActivity_appUpdate_link_failed), e);
        }
    }

    @Override
    public void onBinaryReady(String binaryUrl, boolean forceUpdate) {
        // Both values are stored before the storage request, because the permission result and the
        // dialog listeners read them later.
        updateUrl = binaryUrl;
        this.forceUpdate = forceUpdate;
        requestStoragePermission();
    }

    @Override
    public void onNoUpdate() {
        updateChecked = true;
        requestAudioPermissions();
    }

    @Override
    public void exitApp() {
        finish();
    }

    @Override
    public void onDownloadFailed() {
        // A failed download is handled like no update, so the app still opens.
        updateChecked = true;
        requestAudioPermissions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Started first. Its result comes back on the main thread after onCreate returns, and by
        // then launchIntent is set.
        new UpdateCheckTask(this, this).execute();

        // Broadcast the widget cleanup action to AppUpdatedReceiver
        Intent clearCacheIntent =
                new Intent(getApplicationContext(), AppUpdatedReceiver.class);
        clearCacheIntent.setAction("com.quaravex.bannerwidget.widget.ODPWidgetProvider.ACTION_WIDGET_CLEANUP");
        sendBroadcast(clearCacheIntent);

        initWidgets();
        launchIntent = getIntent();

        AnalyticsTracker.getInstance(getApplicationContext()).trackAppStart();

        // Scheduled last, so the timer starts after the setup above.
        scheduleSplashTimeout();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removing the pending timeout means splashTimeElapsed is never set, so this splash
            // does not open MainActivity.
            handler.removeCallbacks(launchThread);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If storage is granted, the download starts. A refusal exits on a forced update;
                // otherwise launch continues without updating.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownloadTask();
                } else if (forceUpdate) {
                    exitApp();
                } else {
                    updateChecked = true;
                    requestAudioPermissions();
                }
                break;
            }
            case 2: {
                recordAudioGranted = true;
                launchMainIfReady();
                break;
            }
            case 3: {
                storageGranted = true;
                launchMainIfReady();
                break;
            }
            case 4: {
                // The step is marked complete without checking grantResults, so the launch goes
                // ahead whether or not the user allowed access.
                permissionsGranted = true;
                launchMainIfReady();
                break;
            }
        }
    }
}
