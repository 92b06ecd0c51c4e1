/*
 * Downloads a file from a URL on a background thread and shows progress in a cancelable dialog,
 * plus a notification when enabled. On success it hands the file to the system package installer.
 * The constructor builds the dialog and notification, onPreExecute shows them, and doInBackground
 * streams the body into external or internal storage while updating progress. onPostExecute then
 * removes that UI and either installs the file or shows an error dialog. Cancelling the dialog
 * cancels the task and disconnects the shared connection from a separate thread, and the hosting
 * activity hears about any failure through DownloadCallback.
 */
package com.quaravex.odp.update.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import co.za.vodacom.android.app.music.R;

import com.quaravex.odp.MainActivity;
import com.quaravex.odp.MainApplication;
import com.quaravex.odp.util.AppConstants;
import com.quaravex.odp.util.PackageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class DownloadTask extends AsyncTask<String, Integer, DownloadResult> implements DialogInterface.OnCancelListener {
    /**
     * Read once from a boolean resource; it gates every notification call.
     */
    private final boolean notificationEnabled;
    private final Activity activity;
    private final NotificationManagerCompat notificationManager;
    private final NotificationCompat.Builder notificationBuilder;
    private final MainApplication application;
    private PendingIntent pendingIntent;
    private Notification notification;
    private ProgressDialog progressDialog;
    /**
     * Starts at -2, which no computed percentage equals, so the first updateProgress call always
     * goes through.
     */
    private int lastProgress = -2;
    /**
     * Set in doInBackground on the worker thread and read by the disconnect thread that onCancel
     * starts.
     */
    private HttpURLConnection connection;
    /**
     * Stays null when the activity does not implement DownloadCallback, and then notifyFailure
     * does nothing.
     */
    private DownloadCallback listener;

    /**
     * Builds all the UI up front so onPreExecute only has to show it.
     */
    public DownloadTask(Activity activity) {
        this.application = MainApplication.getInstance();
        this.activity = activity;
        this.notificationEnabled = activity.getResources().getBoolean(R.bool.download_notification);
        this.notificationManager = NotificationManagerCompat.from(activity);
        this.notificationBuilder = PackageUtils.createNotificationBuilder(activity);

        setupProgressDialog();

        if (notificationEnabled) {
            createNotification();
        }

        if (activity instanceof DownloadCallback) {
            this.listener = (DownloadCallback) activity;
        }
    }

    /**
     * Free bytes for the app on the filesystem holding path, found as block size times available
     * blocks. The long getters exist only from API 18, so older devices cast to long before
     * multiplying: 4096 × 1,000,000 is 4,096,000,000, more than an int holds.
     */
    private long getAvailableSpace(File path) {
        StatFs stat = new StatFs(path.getPath());
        long bytesAvailable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }

        return bytesAvailable;
    }

    private void setupProgressDialog() {
        final Resources resources = activity.getResources();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(R.string.download);
        progressDialog.setMessage(resources.getString(R.string.downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The back key cancels the dialog and reaches onCancel below; a touch outside it does not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        // Max 100 matches the percentages updateProgress receives.
        progressDialog.setMax(100);

        // The theme-aware getDrawable overload exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog.setProgressDrawable(resources.getDrawable(R.drawable.progressbar, activity.getTheme()));
        } else {
            progressDialog.setProgressDrawable(resources.getDrawable(R.drawable.progressbar));
        }
    }

    /**
     * Skips repeats, so a long download does one log line, dialog update and notification post per
     * percentage step, not one per 1024-byte chunk.
     */
    private void updateProgress(int progress) {
        if (progress != lastProgress) {
            lastProgress = progress;

            Log.d("ODP", String.format(Locale.US, "Download progress: %1$d", progress));
            progressDialog.setProgress(progress);

            if (notificationEnabled) {
                // The shared builder keeps the icon, title and action from createNotification;
                // only the text changes here.
                notification = notificationBuilder.setContentText(activity.getString(R.string.download_progress, progress)).build();
                notificationManager.notify(AppConstants.NotificationIds.DOWNLOAD, notification);
            }
        }
    }

    /**
     * On API 24 and up a file URI cannot be handed to another app, so the file goes through the
     * FileProvider authority with a read grant; older versions use a plain file URI.
     */
    private static void installApk(Activity activity, String filePath, String contentType) {
        final Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        final File file = new File(filePath);
        final Uri uri;

        // These extras ask the installer to treat the app as installed by this caller and to
        // return a result, which needs the startActivityForResult launch below.
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(MainApplication.getInstance().getApplicationContext(),
                    "co.za.vodacom.android.app.music.fileprovider",
                    file);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, contentType);

        activity.startActivityForResult(intent, 1);
        // The calling activity closes right after the installer starts; an
        // ActivityNotFoundException thrown by the start skips this and reaches the caller.
        activity.finish();
    }

    /**
     * Each stream is closed separately, so a failure on the input does not skip the output, which
     * is flushed first; errors are only logged. Either argument may be null, depending on how far
     * doInBackground got.
     */
    private void closeStreams(BufferedInputStream inputStream, OutputStream outputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("ODP", "Closing input stream failed!", e);
            }
        }

        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Log.e("ODP", "Closing output stream failed!", e);
            }
        }
    }

    /**
     * Builds the first "preparing" notification, which onPreExecute posts under the DOWNLOAD id.
     */
    private void createNotification() {
        final Intent intent = new Intent(activity, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);

        notification = notificationBuilder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(activity.getString(R.string.downloading))
                .setContentText(activity.getString(R.string.download_prepare))
                .addAction(R.drawable.ic_launcher, activity.getString(R.string.downloading), pendingIntent)
                .build();
    }

    /**
     * Both onCancel and onPostExecute call this; the isShowing check makes a repeat call do
     * nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void cancelNotification() {
        // notification is null when notifications are disabled, so this does nothing in that case.
        if (notificationEnabled && (notification != null)) {
            notificationManager.cancel(AppConstants.NotificationIds.DOWNLOAD);
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onDownloadFailed();
        }
    }

    /**
     * Suppressed because the internal-storage branch opens its file MODE_WORLD_READABLE so the
     * installer can read it.
     */
    @SuppressLint("WorldReadableFiles")
    @Override
    protected DownloadResult doInBackground(String... url) {
        // Only the first argument is used, so execute must be given at least one URL.
        Log.d("ODP", String.format(Locale.US, "Download: %1$s", url[0]));

        final StringBuilder filePathBuilder = new StringBuilder();
        final String filename = PackageUtils.getFileName(PackageUtils.getFileName(url[0]));
        final Resources resources = activity.getResources();

        OutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;

        try {
            // Kept in the field so onCancel can disconnect it from another thread.
            connection = (HttpURLConnection) new URL(url[0]).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", application.getUserAgent());
            connection.setRequestProperty("odp", Boolean.TRUE.toString());

            final int status = connection.getResponseCode();

            // The plain Exception lands in the last catch and leads to the generic failure dialog.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception(String.format(Locale.US, "Downloading %1$s resulted %2$d, expected %3$d", url[0], status, HttpURLConnection.HTTP_OK));
            }

            final String contentType = connection.getContentType();
            // getContentLength returns -1 when the length is unknown; then every free-space check
            // below passes, since any free space exceeds -1.
            final long fileLength = connection.getContentLength();

            // Default is to download on external storage when available.

            if (resources.getBoolean(R.bool.custom_download_external_space_active) &&
                    application.isExternalStorageMounted() &&
                    getAvailableSpace(Environment.getExternalStorageDirectory()) > fileLength) {
                // External branch: needs the resource flag on, storage mounted and more free bytes
                // than the length. The target folder from resources is created, and an old file
                // with the same name is deleted.
                filePathBuilder
                        .append(Environment.getExternalStorageDirectory())
                        .append(File.separator)
                        .append(activity.getString(R.string.custom_download_target_folder))
                        .append(File.separator);

                new File(filePathBuilder.toString()).mkdirs();

                filePathBuilder.append(filename);

                final File targetFile = new File(filePathBuilder.toString());
                targetFile.delete();

                Log.i("ODP", "Using External Storage for Download: " + filePathBuilder.toString());
                outputStream = new FileOutputStream(targetFile);
            } else if (resources.getBoolean(R.bool.custom_download_internal_space_active) &&
                    PackageUtils.isApkFile(url[0], contentType) &&
                    getAvailableSpace(activity.getFilesDir()) > fileLength) {
                // Internal branch: only for an APK, judged from the URL or content type, with room
                // in the app's files directory; the path built here is where openFileOutput
                // writes.
                filePathBuilder.append(activity.getFilesDir())
                        .append(File.separator)
                        .append(filename);

                activity.deleteFile(filename);

                Log.i("ODP", "Using Internal Storage for Download: " + filePathBuilder.toString());
                outputStream = activity.openFileOutput(filename, Context.MODE_WORLD_READABLE);
            } else {
                // Reached whenever neither branch applies, even with both flags off. As an
                // IOException it ends in the IOException catch, and onPostExecute then shows the
                // not-enough-space dialog.
                throw new NotEnoughSpaceException("Not enough space left.");
            }

            bufferedInputStream = new BufferedInputStream(connection.getInputStream());

            byte[] data = new byte[1024];
            long totalBytesRead = 0;
            int bytesRead = 0;

            updateProgress(0);

            while ((bytesRead = bufferedInputStream.read(data)) != -1) {
                totalBytesRead += bytesRead;

                // Multiplying before dividing keeps the percentage accurate: 5,000,000 of
                // 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25. With an unknown length it
                // stays 0 until the end.
                final int percentNow = fileLength > 0 ? (int) (100 * totalBytesRead / fileLength) : 0;

                updateProgress(percentNow);

                outputStream.write(data, 0, bytesRead);
            }

            // Checked only after the loop ends; a cancel that disconnects mid-read usually ends up
            // in a catch instead.
            if (isCancelled()) {
                Log.d("ODP", "DownloadTask.doInBackground received cancellation request, aborting.");
                // A cancelled task gets onCancelled instead of onPostExecute, so this null never
                // reaches onPostExecute.
                return null;
            }

            // Forces 100 even when the length was unknown and the loop reported 0.
            updateProgress(100);

            // The server's content type becomes the MIME type given to the installer.
            return new DownloadResult(filePathBuilder.toString(), contentType);
        } catch (FileNotFoundException e) {
            Log.e("ODP", "Error on creating output stream.", e);
            return new DownloadResult(e);
        } catch (IOException e) {
            Log.e("ODP", "Download failed for IO problems.", e);
            return new DownloadResult(e);
        } catch (Exception e) {
            Log.e("ODP", "Download failed for unknown error.", e);
            return new DownloadResult(e);
        } finally {
            // Runs on every path, returns included; the connection itself is disconnected only by
            // onCancel.
            closeStreams(bufferedInputStream, outputStream);
        }
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        // Runs on the UI thread, and only when the task was not cancelled.
        super.onPostExecute(result);

        dismissProgressDialog();
        cancelNotification();

        if (result.getException() == null) {
            if (activity.getResources().getBoolean(R.bool.custom_download_path_toast_active)) {
                final String message = activity.getString(R.string.download_saved_as, result.getFilePath());
                final Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);

                toast.show();
            }

            try {
                installApk(activity, result.getFilePath(), result.getContentType());
            } catch (ActivityNotFoundException e) {
                Log.e("ODP", "No suitable activity for download!", e);

                notifyFailure();
            }
        } else {
            final AlertDialog.Builder builder;

            // NotEnoughSpaceException picks the space message; in both dialogs only the OK button
            // reports the failure.
            if (result.getException() instanceof NotEnoughSpaceException) {
                builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.download)
                        .setMessage(R.string.download_failed_not_enough_space)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyFailure();
                            }
                        });
            } else {
                builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.download)
                        .setMessage(R.string.download_failed)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyFailure();
                            }
                        });
            }

            builder.show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel(true);

        dismissProgressDialog();
        cancelNotification();

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        notifyFailure();

        Log.i("ODP", "Download cancelled");
    }

    @Override
    protected void onPreExecute() {
        // The dialog and the first notification appear before doInBackground starts.
        super.onPreExecute();

        progressDialog.show();

        if (notificationEnabled) {
            // Trigger notification
            notificationManager.notify(AppConstants.NotificationIds.DOWNLOAD, notification);
        }
    }
}
