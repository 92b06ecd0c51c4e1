/*
 * Keeps navigation inside the WebView and swaps failed main pages for a bundled offline page. Each
 * link is reloaded in the same view with the headers from addHeader. HTTP auth is answered only
 * for the start URL's host, and history is cleared at the offline and start pages.
 */
package com.quaravex.odp.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.za.vodacom.android.app.music.R;

import java.util.HashMap;
import java.util.Map;

public class OfflineWebViewClient extends WebViewClient {
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Does nothing unless offline_page_active is set. Stopping and blanking are each guarded, so a
     * failure in either still lets the asset page load.
     */
    private void showOfflinePage(WebView view) {
        Resources resources = view.getResources();

        if (resources.getBoolean(R.bool.offline_page_active)) {
            try {
                view.stopLoading();
            } catch (Exception e) {
                Log.e("ODP", "Stop loading failed", e);
            }

            try {
                view.loadUrl("about:blank"); // Clear the web view.
            } catch (Exception e) {
                Log.e("ODP", "Clear view failed", e);
            }

            view.loadUrl("file:///android_asset/" + resources.getString(R.string.offline_page));
            view.clearHistory(); // Clear old history.
        }
    }

    public void addHeader(String header, String content) {
        headers.put(header, content);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        Context context = view.getContext();
        if (url.endsWith(context.getString(R.string.offline_page)) || url.equalsIgnoreCase(context.getString(R.string.start_url))) {
            // Clear offline pages from history.
            view.clearHistory();
        }
    }

    /**
     * On API 23 and later this older callback returns early. The newer overload handles errors
     * there and checks for main-frame requests, so failed sub-resources do not trigger the offline
     * page.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        showOfflinePage(view);
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            showOfflinePage(view);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Context context = view.getContext();
        // The stored credentials are sent only when the flag is on and the challenging host equals
        // the start URL's host; any other challenge is cancelled.
        if (context.getResources().getBoolean(R.bool.basic_authentication_required)
                && host.equals(Uri.parse(context.getString(R.string.start_url)).getHost())) {
            handler.proceed(context.getString(R.string.basic_authentication_user), context.getString(R.string.basic_authentication_password));
        } else {
            handler.cancel();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true after loading the URL by hand stops WebView's own load, which would not
        // carry the extra headers.
        view.loadUrl(url, headers);
        return true;
    }
}
