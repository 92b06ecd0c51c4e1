/*
 * Runs DownloadTask inside a SplashActivity against the stub server that StubServerRule starts for
 * each test, and checks the saved file, the installer intent and the failure dialogs. splash()
 * brings the activity past its start-up work and empties the record of started activities. After
 * that, awaitInstaller and awaitFailureDialog see only what the download itself causes. Both
 * helpers, like the tests, wait through StubServerRule.idleUntil, which runs the main looper while
 * the background download thread works.
 */
package com.quaravex.odp.update.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.quaravex.odp.SplashActivity;
import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private static final String APK_URL = "http://127.0.0.1/updates/odp-update.apk";

    /**
     * Before each test the rule copies stubs/data to a temporary folder, starts the server on it,
     * mounts external storage and registers free space for it and for the files dir.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A splash screen past its update step, as the download's host. */
    private SplashActivity splash() throws Exception {
        // The empty array becomes the served version list, so the splash's version check finds no
        // entries.
        server.write("app_versions.json", "[]");
        // RECORD_AUDIO is granted here so that the cancelling test can check it is still granted
        // after startup goes on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        // Waits for the splash's AsyncTasks, and the ones their results queue, before any download
        // starts, so they cannot delay the task under test.
        StubServerRule.drainAsyncTasks();
        // Without this, an activity the splash started would be taken by awaitInstaller first.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    private Intent awaitInstaller() {
        // One-element array, because the lambda can only capture effectively final locals.
        final Intent[] started = {null};
        // Each poll takes one started intent off the queue, so any intent that is not the
        // installer is dropped and the wait goes on.
        StubServerRule.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_INSTALL_PACKAGE.equals(started[0].getAction()));
        return started[0];
    }

    private AlertDialog awaitFailureDialog() {
        // ProgressDialog is itself an AlertDialog, so the wait must skip the download's progress
        // dialog.
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertDownloaded(File file) throws Exception {
        // The server serves a copy of this file, so the saved bytes must match it exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/updates/odp-update.apk")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aBinaryUpdateIsSavedOnExternalStorageAndOpensTheInstallerThroughTheFileProvider() throws Exception {
        // Unlike splash(), the served version list is left as copied from stubs/data, so an update
        // dialog appears, and its positive button starts the download.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, new Intent()).setup().get();
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent installer = awaitInstaller();
        // The external file is exposed through the external_downloads root of the app's
        // FileProvider, with its path below external storage.
        assertEquals("content://co.za.vodacom.android.app.music.fileprovider/external_downloads/Download/odp-update.apk",
                installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // Without the read grant the installer could not open the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertDownloaded(new File(Environment.getExternalStorageDirectory(), "Download/odp-update.apk"));
        assertEquals("Saved as " + Environment.getExternalStorageDirectory() + "/Download/odp-update.apk", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExternalStorageAnApkGoesToTheFilesDir() throws Exception {
        SplashActivity activity = splash();
        // Storage is removed only after the splash has started up, so only the download sees it
        // missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        new DownloadTask(activity).execute(APK_URL);

        // The fallback path lies in the files dir itself, with no Download folder, under the
        // internal_downloads root.
        assertEquals("content://co.za.vodacom.android.app.music.fileprovider/internal_downloads/odp-update.apk",
                awaitInstaller().getDataString());
        assertDownloaded(new File(activity.getFilesDir(), "odp-update.apk"));
    }

    @Test
    public void aSlashInTheQueryStaysOutOfTheFileName() throws Exception {
        SplashActivity activity = splash();
        // The file name still comes out as odp-update.apk, so the name is not taken from whatever
        // follows the URL's last slash.
        new DownloadTask(activity).execute(APK_URL + "?from=/pages/start.html");

        assertEquals("content://co.za.vodacom.android.app.music.fileprovider/external_downloads/Download/odp-update.apk",
                awaitInstaller().getDataString());
    }

    @Test
    public void failuresShowTheirDialogAndOkLetsStartupGoOn() throws Exception {
        SplashActivity activity = splash();
        // This drops the free space that the rule registered, so the task's space check fails.
        ShadowStatFs.reset();
        new DownloadTask(activity).execute(APK_URL);
        assertEquals("Not enough space left for the download.", shadowOf(awaitFailureDialog()).getMessage().toString());

        // Without the reset, awaitFailureDialog would return the space dialog again at once.
        ShadowAlertDialog.reset();
        new DownloadTask(activity).execute("http://127.0.0.1/updates/missing.apk");
        AlertDialog failed = awaitFailureDialog();
        assertEquals("The download failed.", shadowOf(failed).getMessage().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Startup goes on only after a delay on the main looper's clock, which these two seconds
        // cover.
        StubServerRule.advance(2000);
        StubServerRule.idleUntil(() -> activity.isFinishing());
    }

    @Test
    public void cancellingTheProgressDialogStopsTheDownloadAndLetsStartupGoOn() throws Exception {
        SplashActivity activity = splash();
        new DownloadTask(activity).execute(APK_URL);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        progress.cancel();
        // Lets the cancelled background task end before the clock moves on.
        StubServerRule.drainAsyncTasks();
        StubServerRule.advance(2000);
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.RECORD_AUDIO));
    }
}
