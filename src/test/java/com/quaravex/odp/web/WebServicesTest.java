/*
 * Builds a MainActivity and reaches the objects it attaches to its WebView through Robolectric's
 * WebView shadow: the JavaScript interface registered as "ODP", the WebChromeClient and the
 * WebViewClient. The tests call their callbacks directly, as a WebView engine would, and check the
 * resulting page loads, toasts, started intents, history clearing and auth answers. Page loads are
 * read with loadedUrl(), which first runs main-looper tasks that are already due, so loads posted
 * from a callback have taken effect.
 */
package com.quaravex.odp.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaravex.odp.MainActivity;
import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebServicesTest.ShadowFileChooserParams.class)
public class WebServicesTest {

    /** The WebView provider's result parsing, which Robolectric's WebView lacks. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Gives the picked URI only for RESULT_OK with data that carries a URI, and null
         * otherwise; theFileChooserHandsThePickedFileToThePage relies on this.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    private final WebView webView = activity.getWebView();

    private String loadedUrl() {
        // A zero advance runs the main-looper tasks that are due now, such as a load the bridge
        // posted.
        StubServerRule.advance(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void theJavascriptBridgeAnswersAndActs() {
        // The bridge is cast to JsBridge and called from Java, not through page script.
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("ODP");
        assertTrue(bridge.getPackage(activity.getPackageName()).contains("\"versionName\":\"2.0.22\""));
        // An unknown package gives the four-character string "null", not a Java null.
        assertEquals("null", bridge.getPackage("no.such.app"));
        assertTrue(bridge.getPackageList().contains("\"packageName\":\"" + activity.getPackageName() + "\""));

        bridge.showInternalPage("offline.html");
        assertEquals("file:///android_asset/offline.html", loadedUrl());
        bridge.showStart();
        // showStart loads the same start page that MainActivityTest opens.
        assertEquals(com.quaravex.odp.MainActivityTest.START_PAGE, loadedUrl());
        bridge.showMessage("Hello page");
        assertEquals("Hello page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProgressBarShowsWhileAPageLoads() {
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        ProgressBar progressBar = activity.findViewById(co.za.vodacom.android.app.music.R.id.progressbar);
        client.onProgressChanged(webView, 40);
        // Below 100 the bar is shown with the reported percentage.
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
        client.onProgressChanged(webView, 100);
        // At 100 it is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void popUpWindowsOpenOutsideAndAlertsAreConfirmed() {
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // The message is bound to a main-looper handler, and its obj carries the transport in
        // which onCreateWindow hands back the new WebView.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        message.obj = transport;
        assertTrue(client.onCreateWindow(webView, false, true, message));
        WebView popUp = transport.getWebView();
        assertNotNull(popUp);
        // The pop-up's client returns true and opens the URL outside the app with ACTION_VIEW, so
        // the pop-up itself loads nothing.
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "http://127.0.0.1/pages/article1.html"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/pages/article1.html", opened.getDataString());
        // From here, starting an intent that no activity resolves throws
        // ActivityNotFoundException. The call below returns true for an unknown scheme, so the
        // client does not let that exception escape.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "nosuchscheme://page"));

        final boolean[] confirmed = {false};
        // The receiver sets the flag only when the client completes the JsResult, so true here
        // means the alert was confirmed.
        assertTrue(client.onJsAlert(webView, "http://127.0.0.1/", "Hi", new JsResult(result -> confirmed[0] = true)));
        assertTrue(confirmed[0]);
    }

    @Test
    public void theFileChooserHandsThePickedFileToThePage() {
        final Uri[][] picked = {null};
        // FileChooserParams is null, so the client must not need it to open the chooser.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri file = Uri.parse("content://files/picked.txt");
        // The result goes back through the activity's onActivityResult, and the parseResult shadow
        // above turns it into the array passed to the callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    /**
     * A dynamic proxy answers only isForMainFrame and getUrl; every other method returns null,
     * which would fail for any other method with a primitive return type.
     */
    private static WebResourceRequest request(boolean mainFrame, String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebServicesTest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) mainFrame
                        : method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }

    @Test
    public void errorsShowTheOfflinePageAndTheStartOrOfflinePageClearsHistory() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        };
        // An error for a request that is not the main frame leaves the start page loaded.
        client.onReceivedError(webView, request(false, "http://127.0.0.1/favicon.ico"), error);
        assertEquals(com.quaravex.odp.MainActivityTest.START_PAGE, loadedUrl());
        // A main-frame error replaces the page with the bundled offline page and clears the
        // history.
        client.onReceivedError(webView, request(true, "http://127.0.0.1/pages/article1.html"), error);
        assertEquals("file:///android_asset/offline.html", loadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        WebView other = new WebView(activity);
        // History is cleared only when the finished page is the start or offline page; article1
        // leaves it.
        client.onPageFinished(other, "http://127.0.0.1/pages/article1.html");
        assertFalse(shadowOf(other).wasClearHistoryCalled());
        client.onPageFinished(other, "http://127.0.0.1/pages/start.html");
        assertTrue(shadowOf(other).wasClearHistoryCalled());
    }

    @Test
    public void basicAuthIsAnsweredWithTheConfiguredUserOnlyForTheAppsHost() {
        final String[] answer = {null};
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username + ":" + password;
            }

            @Override
            public void cancel() {
                answer[0] = "cancelled";
            }
        };
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The realm is the same for both calls; only the host decides between proceeding with
        // odp:odp and cancelling.
        client.onReceivedHttpAuthRequest(webView, handler, "127.0.0.1", "ODP");
        assertEquals("odp:odp", answer[0]);
        client.onReceivedHttpAuthRequest(webView, handler, "other.example", "ODP");
        assertEquals("cancelled", answer[0]);
    }
}
