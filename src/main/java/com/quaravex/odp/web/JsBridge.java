/*
 * Exposes methods to page JavaScript: installed-package details serialized to JSON with Gson,
 * toasts, search, and navigation in the host activity. Navigation calls are posted to the WebView
 * because bridge methods run off the UI thread.
 */
package com.quaravex.odp.web;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaravex.odp.MainActivity;
import com.quaravex.odp.util.AppInfo;
import com.quaravex.odp.util.PackageUtils;

import java.util.List;

public class JsBridge {
    private final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getPackage(String packageName) {
        // When the package is missing or has no version name, app is null and Gson returns the
        // string "null".
        AppInfo app = PackageUtils.getAppInfo(activity, packageName);
        return new Gson().toJson(app);
    }

    @JavascriptInterface
    public String getPackageList() {
        // Packages without a version name are left out of the list.
        List<AppInfo> list = PackageUtils.getInstalledApps(activity);
        return new Gson().toJson(list);
    }

    @JavascriptInterface
    public void showInternalPage(final String page) {
        activity.getWebView().post(new Runnable() {
            @Override
            public void run() {
                activity.loadAsset(page);
            }
        });
    }

    @JavascriptInterface
    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showSearch() {
        activity.onSearchRequested();
    }

    @JavascriptInterface
    public void showStart() {
        activity.getWebView().post(new Runnable() {
            @Override
            public void run() {
                activity.reloadLastPage();
            }
        });
    }
}
