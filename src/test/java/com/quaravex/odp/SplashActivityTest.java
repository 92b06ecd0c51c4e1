/*
 * Drives SplashActivity under Robolectric through its launch sequence: an update check against
 * app_versions.json served by StubServerRule, an update dialog when an entry is offered, a
 * READ_EXTERNAL_STORAGE and RECORD_AUDIO request with code 4, and a delayed start of MainActivity
 * that the tests reach by advancing 2000 ms. The helpers poll for the dialog, the permission
 * request or the next started activity, because each appears only after background work. The tests
 * cover each update urlType, forced and optional refusals, the storage permission with its
 * rationale, and a broken or stopped server.
 */
package com.quaravex.odp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The permissions of the code-4 step, in the order the splash is expected to request them.
     */
    private static final String[] READ_AND_RECORD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Offers one entry with versionCode 200041, one above the 200040 that TrackingTest sees
     * reported; force picks the forced dialog text and urlType picks how the update is opened.
     */
    private void offer(String urlType, boolean force) throws Exception {
        server.write("app_versions.json", "[{\"identifier\": \"co.za.vodacom.android.app.music\", \"versionCode\": 200041, "
                + "\"versionName\": \"2.0.23\", \"activated\": true, \"forceUpdate\": " + force + ", \"urlType\": \"" + urlType + "\", "
                + "\"url\": \"{host}/updates/odp-update.apk\", \"minOSVersion\": 16, \"maxOSVersion\": 99}]");
    }

    private SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Resetting the shadow after the click makes the next call wait for a fresh dialog instead of
     * finding this one again.
     */
    private AlertDialog answerUpdateDialog(String message, int button) {
        StubServerRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        ShadowAlertDialog.reset();
        StubServerRule.advance(0);
        return dialog;
    }

    /**
     * The request comes only after the asynchronous update check, so the helper polls for it.
     */
    private ShadowActivity.PermissionsRequest awaitPermissionRequest(SplashActivity activity) {
        StubServerRule.idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The next activity the app started, past the system's permission dialogs; null if none. */
    private Intent startedActivity() {
        // Each call takes intents off the shadow's queue, so an intent that was skipped or
        // returned is not seen again.
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    private Intent awaitStartedActivity() {
        // The one-element array lets the polling lambda store the intent it found.
        final Intent[] started = {null};
        StubServerRule.idleUntil(() -> (started[0] = startedActivity()) != null);
        return started[0];
    }

    @Test
    public void withNoUpdateItCleansUpRefreshesTracksAsksPermissionsAndOpensMainWithTheLaunchIntent() throws Exception {
        // An empty list offers no update, so the launch goes straight on to the permission step.
        server.write("app_versions.json", "[]");
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/pages/article1.html"))
                .putExtra("campaignType", "Link");

        SplashActivity activity = launch(launchIntent);
        ShadowActivity.PermissionsRequest request = awaitPermissionRequest(activity);
        assertEquals(4, request.requestCode);
        assertArrayEquals(READ_AND_RECORD, request.requestedPermissions);
        // Refusing both permissions does not stop the launch, but MainActivity waits for the
        // delay.
        activity.onRequestPermissionsResult(4, READ_AND_RECORD, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(startedActivity());

        // After 2000 ms MainActivity starts with the action, data and extras of the launch intent,
        // and the splash finishes.
        StubServerRule.advance(2000);
        Intent main = awaitStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, main.getAction());
        assertEquals("http://127.0.0.1/pages/article1.html", main.getDataString());
        assertEquals("Link", main.getStringExtra("campaignType"));
        assertTrue(activity.isFinishing());

        // Once the async tasks are drained, the feed start URL and the widget flag are stored and
        // the app-start event is logged under tag FA.
        StubServerRule.drainAsyncTasks();
        assertEquals("http://127.0.0.1/pages/start.html", PreferenceManager.getDefaultSharedPreferences(app).getString("widget_odp_url", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isEnabled125Widget", false));
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("PC=Event_APP_Start")));
    }

    @Test
    public void readAndRecordStepAsksOnlyForWhatIsMissing() {
        // With the server stopped, only the permission that is still missing is requested.
        server.stop();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity activity = launch(new Intent());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, awaitPermissionRequest(activity).requestedPermissions);

        // With both granted there is no request at all, and MainActivity still starts after the
        // delay.
        shadowOf(app).grantPermissions(READ_AND_RECORD);
        activity = launch(new Intent());
        StubServerRule.drainAsyncTasks();
        StubServerRule.advance(2000);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashCancelsTheLaunch() throws Exception {
        server.write("app_versions.json", "[]");
        shadowOf(app).grantPermissions(READ_AND_RECORD);
        SplashActivity activity = launch(new Intent());
        StubServerRule.drainAsyncTasks();
        // Back before the delay ends cancels the pending start of MainActivity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StubServerRule.advance(2000);
        assertNull(startedActivity());
    }

    @Test
    public void updateLinkAndAppStoreAreOpenedOnYes() throws Exception {
        // A "link" update opens its URL in a VIEW intent and finishes the splash.
        offer("link", false);
        SplashActivity activity = launch(new Intent());
        answerUpdateDialog("A new version is available. Update now?", AlertDialog.BUTTON_POSITIVE);
        Intent link = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/updates/odp-update.apk", link.getDataString());
        assertTrue(activity.isFinishing());

        // A forced "appStore" update shows the other message and opens the store page for the
        // package identifier.
        offer("appStore", true);
        activity = launch(new Intent());
        answerUpdateDialog("This version is no longer supported. Update now?", AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=co.za.vodacom.android.app.music", awaitStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingAForcedUpdateExitsAndRefusingAnOptionalOneGoesOn() throws Exception {
        // Refusing a forced update finishes the splash, and nothing starts even after the delay.
        offer("binaryDownload", true);
        SplashActivity activity = launch(new Intent());
        answerUpdateDialog("This version is no longer supported. Update now?", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        StubServerRule.advance(2000);
        assertNull(startedActivity());

        // Refusing an optional update goes on to the code-4 permission step without finishing.
        offer("binaryDownload", false);
        activity = launch(new Intent());
        answerUpdateDialog("A new version is available. Update now?", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(4, awaitPermissionRequest(activity).requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingTheStoragePermissionOrItsExplanationForABinaryUpdateFollowsTheForcedRule() throws Exception {
        offer("binaryDownload", false);
        shadowOf(app).grantPermissions(READ_AND_RECORD);
        SplashActivity activity = launch(new Intent());
        // Accepting a binary download asks only for WRITE_EXTERNAL_STORAGE with code 1; refusing
        // it for an optional update still leads to MainActivity.
        answerUpdateDialog("A new version is available. Update now?", AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = awaitPermissionRequest(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        StubServerRule.advance(2000);
        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());

        // The same refusal for a forced update finishes the splash.
        offer("binaryDownload", true);
        activity = launch(new Intent());
        answerUpdateDialog("This version is no longer supported. Update now?", AlertDialog.BUTTON_POSITIVE);
        request = awaitPermissionRequest(activity);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        offer("binaryDownload", false);
        // When a rationale is due, an explanation dialog comes first, and refusing it is handled
        // like refusing the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        launch(new Intent());
        answerUpdateDialog("A new version is available. Update now?", AlertDialog.BUTTON_POSITIVE);
        answerUpdateDialog("Allow access to the storage?", AlertDialog.BUTTON_NEGATIVE);
        StubServerRule.advance(2000);
        assertEquals(MainActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPoliceApiThatIsDownOrFailsCountsAsNoUpdate() throws Exception {
        // An entry whose versionCode is not a number is treated as no update: no dialog appears
        // and the code-4 request follows.
        server.write("app_versions.json", "[{\"versionCode\": \"broken\"}]");
        SplashActivity activity = launch(new Intent());
        assertEquals(4, awaitPermissionRequest(activity).requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A stopped server gives the same result as a malformed answer.
        server.stop();
        activity = launch(new Intent());
        assertEquals(4, awaitPermissionRequest(activity).requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
