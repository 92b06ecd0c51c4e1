/*
 * Exercises MainActivity's WebView under Robolectric: which URL it loads at start, on resume, from
 * a restored state, a deep link or a search, which headers go with a navigation, and how Back and
 * downloads behave. Each test builds the activity from an intent, with StubServerRule wrapped
 * around it, and reads what the WebView shadow recorded. Values in the application's default
 * SharedPreferences choose the start page and the resume timeout.
 */
package com.quaravex.odp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The expected start page has odp_version set to the app version name, then the default
     * utm_source and utm_campaign values.
     */
    public static final String START_PAGE = "http://127.0.0.1/pages/start.html?odp_version=2.0.22&utm_source=odp_app&utm_campaign=odp_start";

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the activity reads, so writing "widget_odp_url" or "lastTimestamp"
     * here changes what the activity loads.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Calls StubServerRule.advance(0) first, then returns the last URL the WebView shadow
     * recorded; null means nothing was loaded.
     */
    private static String loadedUrl(MainActivity activity) {
        StubServerRule.advance(0);
        return shadowOf(activity.getWebView()).getLastLoadedUrl();
    }

    /**
     * setup() drives the new activity through create, start and resume, so the first page load has
     * already happened when this returns.
     */
    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void theStartPageIsTheFeedsStoredUrlRebuiltWithKnownParametersElseStartUrl() {
        // With no stored feed URL, the activity falls back to the start page.
        assertEquals(START_PAGE, loadedUrl(open(new Intent())));

        // Example: session=1 is dropped, odp_version goes first, xtor, cs, cn and utm_source=feed
        // are kept in order, and utm_campaign=odp_start is appended.
        preferences.edit().putString("widget_odp_url",
                "http://127.0.0.1/pages/article1.html?session=1&xtor=AD-1&cs=src&cn=name&utm_source=feed").commit();
        assertEquals("http://127.0.0.1/pages/article1.html?odp_version=2.0.22&xtor=AD-1&cs=src&cn=name&utm_source=feed&utm_campaign=odp_start",
                loadedUrl(open(new Intent())));
    }

    @Test
    public void navigationSendsTheCustomAndDebugHeaders() throws Exception {
        // As in AppStartTest, the file has to exist before onCreate reads it, so the activity
        // created afterwards sees the two headers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "mm-odp-header-debug.properties").toPath(),
                "User-Agent=DebugAgent/1.0\nx-debug=on\n");
        ((MainApplication) app).onCreate();
        MainActivity activity = open(new Intent());
        WebView webView = activity.getWebView();
        // The toast counts the entries in the file, here User-Agent and x-debug.
        assertEquals("2 debug headers loaded!", ShadowToast.getTextOfLatestToast());
        assertEquals("DebugAgent/1.0", webView.getSettings().getUserAgentString());

        // Returning true means the client loads the URL itself, so the load recorded next carries
        // the extra headers.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/pages/article2.html"));
        assertEquals("http://127.0.0.1/pages/article2.html", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        // The custom header, the header from the debug file and the device build headers all go
        // with the navigation; the dimension has the form width x height.
        assertEquals("true", headers.get("odp"));
        assertEquals("on", headers.get("x-debug"));
        assertTrue(headers.containsKey("x-mm-build-model"));
        assertTrue(headers.get("x-mm-build-dimension").matches("\\d+x\\d+"));
    }

    @Test
    public void theStartPageIsReloadedOnlyAfterTheResumeTimeout() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity activity = controller.get();
        // A pause and resume shortly after a load keeps that page; the expected URL shows that
        // loadPage adds the same parameters as the start page.
        activity.loadPage("http://127.0.0.1/pages/article1.html");

        controller.pause().resume();
        assertEquals("http://127.0.0.1/pages/article1.html?odp_version=2.0.22&utm_source=odp_app&utm_campaign=odp_start", loadedUrl(activity));

        controller.pause();
        // Backdating by 1,800,001 ms, just over 30 minutes, is expected to pass the resume
        // timeout, so the next resume reloads the start page.
        preferences.edit().putLong("lastTimestamp", System.currentTimeMillis() - 1800001).commit();
        controller.resume();
        assertEquals(START_PAGE, loadedUrl(activity));
    }

    @Test
    public void anIntentIsHandledOnceAndNotAgainOnEveryResume() {
        Intent push = MainActivity.createIntent(app, "http://127.0.0.1/pages/article1.html", "PushNotificationIntent");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, push).setup();
        MainActivity activity = controller.get();
        // A load made after start must survive the resume, which proves the push intent is not
        // handled a second time.
        activity.getWebView().loadUrl("http://127.0.0.1/pages/article2.html");
        controller.pause().resume();
        assertEquals("http://127.0.0.1/pages/article2.html", loadedUrl(activity));

        // Delivering the same intent again through newIntent is a new handling, so the click is
        // logged twice in all: once at start and once here.
        controller.pause().newIntent(push).resume();
        assertEquals(2, ShadowLog.getLogsForTag("FA").stream().filter(log -> log.msg.contains("PT=Push_Notification_Clicked;")).count());
    }

    @Test
    public void backGoesBackInTheWebViewExceptFromTheOfflinePage() {
        MainActivity activity = open(new Intent());
        // Back is consumed and calls goBack once when the WebView has history.
        shadowOf(activity.getWebView()).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.getWebView()).getGoBackInvocations());

        // On the offline asset page Back does not reach goBack, so the count stays at 1.
        activity.loadAsset("offline.html");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.getWebView()).getGoBackInvocations());
    }

    @Test
    public void aRestoredScreenKeepsItsPageInsteadOfLoadingTheStartPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        Bundle state = new Bundle();
        // Save the state, then pass it to a new activity; a null URL shows the restored screen
        // loaded nothing itself.
        controller.saveInstanceState(state).pause().stop().destroy();

        MainActivity restored = Robolectric.buildActivity(MainActivity.class, new Intent()).setup(state).get();
        assertNull(loadedUrl(restored));
    }

    @Test
    public void deepLinksAndSearchReachTheirPagesThroughTheManifest() {
        // The manifest sends this category to SplashActivity first; opening MainActivity with the
        // same intent keeps utm_campaign=deep, drops x=1 and adds odp_version and
        // utm_source=odp_app.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/pages/article2.html?utm_campaign=deep&x=1"))
                .addCategory("com.quaravex.bannerwidget.widget.DEEPLINK");
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(deepLink, 0);
        assertEquals(SplashActivity.class.getName(), handlers.get(0).activityInfo.name);
        assertEquals("http://127.0.0.1/pages/article2.html?odp_version=2.0.22&utm_source=odp_app&utm_campaign=deep",
                loadedUrl(open(deepLink)));

        // An empty startUrl extra counts as no URL and gives the start page.
        assertEquals(START_PAGE, loadedUrl(open(new Intent().putExtra("startUrl", ""))));

        // The search intent resolves to MainActivity, and the query is URL-encoded: spaces become
        // + and & becomes %26.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "new music & more");
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(search, 0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().newIntent(search).get();
        assertEquals("http://127.0.0.1/pages/search.html?q=new+music+%26+more", loadedUrl(activity));
    }

    @Test
    public void aPageDownloadAsksForStorageThenDownloadsOrToastsTheRefusal() {
        MainActivity activity = open(new Intent());
        // Starting an APK download first asks for WRITE_EXTERNAL_STORAGE, with request code 1.
        shadowOf(activity.getWebView()).getDownloadListener().onDownloadStart("http://127.0.0.1/updates/odp-update.apk",
                "agent", "attachment", "application/vnd.android.package-archive", 4420);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A refusal only shows the toast; nothing is downloaded.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("The download needs access to the storage.", ShadowToast.getTextOfLatestToast());

        // Once granted, the download runs in the background, so the test polls until an install
        // intent appears; the one-element array lets the lambda hand that intent back.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        final Intent[] started = {null};
        StubServerRule.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_INSTALL_PACKAGE.equals(started[0].getAction()));
        // The install intent points to the downloaded file through a FileProvider content URI
        // under external_downloads/Download.
        assertEquals("content://co.za.vodacom.android.app.music.fileprovider/external_downloads/Download/odp-update.apk",
                started[0].getDataString());
    }
}
