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
        StubServerRule.advance(0);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void theJavascriptBridgeAnswersAndActs() {
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("ODP");
        assertTrue(bridge.getPackage(activity.getPackageName()).contains("\"versionName\":\"2.0.22\""));
        assertEquals("null", bridge.getPackage("no.such.app"));
        assertTrue(bridge.getPackageList().contains("\"packageName\":\"" + activity.getPackageName() + "\""));

        bridge.showInternalPage("offline.html");
        assertEquals("file:///android_asset/offline.html", loadedUrl());
        bridge.showStart();
        assertEquals(com.quaravex.odp.MainActivityTest.START_PAGE, loadedUrl());
        bridge.showMessage("Hello page");
        assertEquals("Hello page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theProgressBarShowsWhileAPageLoads() {
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        ProgressBar progressBar = activity.findViewById(co.za.vodacom.android.app.music.R.id.progressbar);
        client.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        assertEquals(40, progressBar.getProgress());
        client.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
    }

    @Test
    public void popUpWindowsOpenOutsideAndAlertsAreConfirmed() {
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        message.obj = transport;
        assertTrue(client.onCreateWindow(webView, false, true, message));
        WebView popUp = transport.getWebView();
        assertNotNull(popUp);
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "http://127.0.0.1/pages/article1.html"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/pages/article1.html", opened.getDataString());

        final boolean[] confirmed = {false};
        assertTrue(client.onJsAlert(webView, "http://127.0.0.1/", "Hi", new JsResult(result -> confirmed[0] = true)));
        assertTrue(confirmed[0]);
    }

    @Test
    public void theFileChooserHandsThePickedFileToThePage() {
        final Uri[][] picked = {null};
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value, null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Uri file = Uri.parse("content://files/picked.txt");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, picked[0]);
    }

    @Test
    public void errorsShowTheOfflinePageAndTheStartOrOfflinePageClearsHistory() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) true
                        : method.getName().equals("getUrl") ? Uri.parse("http://127.0.0.1/pages/article1.html") : null);
        client.onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "offline";
            }
        });
        assertEquals("file:///android_asset/offline.html", loadedUrl());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        WebView other = new WebView(activity);
        client.onPageFinished(other, "http://127.0.0.1/pages/article1.html");
        assertFalse(shadowOf(other).wasClearHistoryCalled());
        client.onPageFinished(other, "http://127.0.0.1/pages/start.html");
        assertTrue(shadowOf(other).wasClearHistoryCalled());
    }

    @Test
    public void basicAuthIsAnsweredWithTheConfiguredUser() {
        final String[] credentials = {null};
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                credentials[0] = username + ":" + password;
            }
        }, "127.0.0.1", "ODP");
        assertEquals("odp:odp", credentials[0]);
    }
}
