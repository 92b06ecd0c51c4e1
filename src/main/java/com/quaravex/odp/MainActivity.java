/*
 * Hosts the app's web content, either in a WebView set up once in onCreate or, when useCustomTabs
 * is true, in a browser custom tab. onResume and onNewIntent decide what to load. It may be a
 * search, a start URL from intent extras, an intent data URI, the stored start page, or a reload
 * after the app was paused longer than a configured timeout. Every navigation goes through
 * loadPage, which rebuilds the URL with a fixed set of query parameters and records it in lastUrl.
 * WebView downloads are stored in fields by DownloadHandler and run by startDownload, which
 * happens after the storage permission check or after the permission callback. File-chooser
 * results from onActivityResult are passed back to the WebView callback set from outside.
 */
package com.quaravex.odp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.za.vodacom.android.app.music.R;

import com.quaravex.odp.update.download.DownloadTask;
import com.quaravex.odp.app.tracking.InstallTrackingTask;
import com.quaravex.odp.app.tracking.UpdateTrackingTask;
import com.quaravex.odp.util.PackageUtils;
import com.quaravex.odp.util.UrlConstants;
import com.quaravex.odp.util.analytics.AnalyticsTracker;
import com.quaravex.odp.web.ChromeClient;
import com.quaravex.odp.web.JsBridge;
import com.quaravex.odp.web.OfflineWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Main activity.
 */
public class MainActivity extends Activity
{

    /**
     * onActivityResult sends results with this request code to the file-upload callback; any other
     * code is logged as a package installation result.
     */
    public static int fileChooserRequestCode = 100;

    /*
    * @return an intent that starts the MainActivity.
    */
    public static Intent createIntent(Context context)
    {
        return new Intent(context, MainActivity.class);
    }

    /**
     * @param startUrl     the url to navigate to.
     * @param campaignType the campaign type.
     * @return an intent that starts the MainActivity.
     */
    public static Intent createIntent(Context context, String startUrl, String campaignType)
    {
        // The extras are read back by handleIntent.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("startUrl", startUrl);
        intent.putExtra("campaignType", campaignType);
        // With SINGLE_TOP, an instance already on top receives the intent through onNewIntent
        // instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private SharedPreferences preferences;
    private MainApplication application;

    private ProgressBar progressBar;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Set through setUploadMessageArray, then answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * True only when onCreate received no saved state; onResume loads the start page once and then
     * clears it.
     */
    private boolean firstLaunch;
    /**
     * Set by handleIntent so onResume does not process the same intent again.
     */
    private boolean intentHandled;
    private WebView webView;
    /**
     * When true, setupWebView is skipped and loadPage opens URLs in a custom tab instead of the
     * WebView.
     */
    private boolean useCustomTabs;
    /**
     * Holds the URL as rebuilt by loadPage, so reloadLastPage passes an already rebuilt URL
     * through loadPage again.
     */
    private String lastUrl;

    // Download variables
    private String downloadUrl;
    /**
     * Together with downloadUrl, filled by DownloadHandler and read by startDownload. The values
     * can span a permission request round trip.
     */
    private String downloadMimeType;

    /**
     * Add debug headers to every request.
     *
     * @param client the client.
     */
    private void addDebugHeaders(OfflineWebViewClient client)
    {
        // Each key and value is turned into a string with String.valueOf. When no debug properties
        // were loaded, nothing is added and no toast appears.
        Properties headers = application.getDebugHeaders();
        if (headers != null)
        {
            Set<Map.Entry<Object, Object>> entrySet = headers.entrySet();
            for (Map.Entry<Object, Object> header : entrySet)
            {
                client.addHeader(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
            }

            Toast.makeText(this, entrySet.size() + " debug headers loaded!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show a yes / no dialog.
     *
     * @param message  the message to display.
     * @param listener the listener that triggers when the OK button is tapped.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener)
    {
        // The negative button has no listener, so "no" only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, null)
                .create()
                .show();
    }

    /**
     * Perform a search, used with voice input, default web search and adb input.
     *
     * @param query the query string to search for.
     */
    private void search(String query)
    {
        try
        {
            // The query is URL-encoded before it is put into the search_url format string. UTF-8
            // is a charset every Java platform supports.
            query = String.format(getString(R.string.search_url), URLEncoder.encode(query, "UTF-8"));
            webView.loadUrl(query);
        }
        catch (UnsupportedEncodingException e)
        {
        }
    }

    /**
     * Open a URL inside a custom tab if supported.
     */
    private void openInCustomTab(String url)
    {
        // Binding is asynchronous: the URL is launched only inside onCustomTabsServiceConnected,
        // after the service has connected.
        CustomTabsClient.bindCustomTabsService(this, "com.android.chrome", new CustomTabsServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }

            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client)
            {
                // After binding, use the CustomTabsClient to create the session.
                CustomTabsSession session = client.newSession(new TabCallback());
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
                builder.enableUrlBarHiding();
                builder.setShowTitle(true);
                builder.build().launchUrl(MainActivity.this, Uri.parse(url));
            }

        });

    }

    /**
     * Handle an intent and start processing it.
     */
    private void handleIntent()
    {
        // The order is: a search action first, then a startUrl extra, then the intent data URI. An
        // intent with none of these loads nothing. An empty startUrl reloads the last page when
        // one was recorded and otherwise loads the start page.
        intentHandled = true;
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction()))
        {
            search(getIntent().getStringExtra(SearchManager.QUERY));
        }
        else
        {
            String url;
            if (getIntent().hasExtra("startUrl"))
            {
                url = getIntent().getStringExtra("startUrl");
                if (PackageUtils.isNullOrEmpty(url))
                {
                    if (lastUrl != null)
                    {
                        reloadLastPage();
                    }
                    else
                    {
                        loadStartPage();
                    }

                    return;
                }
                else if (getIntent().hasExtra("campaignType"))
                {
                    String campaignType = getIntent().getStringExtra("campaignType");
                    if ("PushNotificationIntent".equals(campaignType))
                    {
                        // A push click is tracked only when campaignType is exactly
                        // "PushNotificationIntent"; the page still loads for other campaign types.
                        AnalyticsTracker.getInstance(getApplicationContext()).trackPushClick(url, campaignType);
                    }
                }
            }
            else if (getIntent().getData() != null)
            {
                url = getIntent().getDataString();
            }
            else
            {
                return;
            }

            loadPage(url);
        }
    }

    /**
     * Initialize the WebView by setting various settings / attributes.
     * This method must only be called once && if {@link MainActivity#useCustomTabs} is set to false.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        // The client is built before being attached, so every header, including debug headers, is
        // in place for the first request.
        OfflineWebViewClient client = buildHeaders();
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        webView.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                return true;
            }
        });
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new ChromeClient(progressBar, this));
        // Page scripts can reach the JsBridge methods through the global name "ODP".
        webView.addJavascriptInterface(new JsBridge(this), "ODP");
        webView.setDownloadListener(new DownloadHandler());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // setAcceptThirdPartyCookies exists only from API 21 (Lollipop), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes the WebView fetch resources from the network instead of its HTTP
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(application.getUserAgent());
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * Add headers to request.
     *
     * @return the client with headers in place
     */
    private OfflineWebViewClient buildHeaders()
    {
        // Header values are strings, so the boolean is sent as "true".
        OfflineWebViewClient client = new OfflineWebViewClient();

        client.addHeader("odp", true+"");

        Display display = getWindowManager().getDefaultDisplay();
        // Sent as width x height in pixels, for example "1080x1920".
        client.addHeader("x-mm-build-dimension", display.getWidth() + "x" + display.getHeight());
        client.addHeader("x-mm-build-device", Build.DEVICE);
        client.addHeader("x-mm-build-model", Build.MODEL);
        client.addHeader("x-mm-build-manufacturer", Build.MANUFACTURER);
        client.addHeader("x-mm-build-product", Build.PRODUCT);

        addDebugHeaders(client);
        return client;
    }

    /**
     * Check if the user has provided the app storage permission,
     * otherwise request it from the user.
     */
    private void checkStoragePermission()
    {
        // When the permission is already granted, the download starts at once. Otherwise request
        // code 1 hands control to onRequestPermissionsResult.
        boolean readAllowed = ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!readAllowed)
        {
            // When Android says a rationale should be shown, the request is made only after the
            // user taps yes in the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showConfirmDialog(getString(R.string.permission_allow_access_to_storage),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        else
        {
            startDownload();
        }
    }

    /**
     * Start downloading a file.
     */
    private void startDownload()
    {
        // A resource flag picks between the in-app DownloadTask and handing the URL and MIME type
        // to another app through ACTION_VIEW.
        if (getResources().getBoolean(R.bool.custom_download_dialog_active))
        {
            new DownloadTask(MainActivity.this).execute(downloadUrl);
        }
        else
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(downloadUrl), downloadMimeType);
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * @return the webview used in the {@link MainActivity}.
     */
    public WebView getWebView()
    {
        return webView;
    }

    /**
     * Set the callback that receives the files chosen for upload.
     */
    @TargetApi(21)
    public void setUploadMessageArray(ValueCallback<Uri[]> uploadMessageArray)
    {
        this.uploadMessageArray = uploadMessageArray;
    }

    /**
     * Navigate the webview to the given URl.
     *
     * @param url the url to load.
     */
    public void loadPage(String url)
    {
        // A null or empty input, or any exception while rebuilding, leaves finalUrl as "" and that
        // empty string is still loaded.
        String finalUrl = "";

        if (!PackageUtils.isNullOrEmpty(url))
        {
            try
            {
                Uri uriFromString = Uri.parse(url);

                // Rebuild the URL, keeping only the known query params
                Uri.Builder builder = new Uri.Builder();
                // Only scheme, authority and path are copied, so the fragment and every query
                // parameter not re-added below are dropped.
                builder.scheme(uriFromString.getScheme())
                        .authority(uriFromString.getAuthority())
                        .path(uriFromString.getPath());

                if (getResources().getBoolean(R.bool.enable_append_version_name_on_url))
                {
                    builder.appendQueryParameter(UrlConstants.VERSION_PARAM, "2.0.22");
                }

                // The xtor, campaign source and campaign name parameters are kept only when
                // present and non-empty in the input URL.
                if (!PackageUtils.isNullOrEmpty(uriFromString.getQueryParameter(UrlConstants.XTOR_PARAM)))
                {
                    builder.appendQueryParameter(UrlConstants.XTOR_PARAM, uriFromString
                            .getQueryParameter(UrlConstants.XTOR_PARAM));
                }

                if (!PackageUtils.isNullOrEmpty(uriFromString.getQueryParameter(UrlConstants.CAMPAIGN_SOURCE_PARAM)))
                {
                    builder.appendQueryParameter(UrlConstants.CAMPAIGN_SOURCE_PARAM, uriFromString
                            .getQueryParameter(UrlConstants.CAMPAIGN_SOURCE_PARAM));
                }

                if (!PackageUtils.isNullOrEmpty(uriFromString.getQueryParameter(UrlConstants.CAMPAIGN_NAME_PARAM)))
                {
                    builder.appendQueryParameter(UrlConstants.CAMPAIGN_NAME_PARAM, uriFromString
                            .getQueryParameter(UrlConstants.CAMPAIGN_NAME_PARAM));
                }

                if (!PackageUtils.isNullOrEmpty(uriFromString.getQueryParameter(UrlConstants.UTM_SOURCE_PARAM)))
                {
                    builder.appendQueryParameter(UrlConstants.UTM_SOURCE_PARAM, uriFromString
                            .getQueryParameter(UrlConstants.UTM_SOURCE_PARAM));
                }
                else
                {
                    if (!getString(R.string.utm_source).equals(getString(R.string.query_param_not_set)))
                    {
                        builder.appendQueryParameter(UrlConstants.UTM_SOURCE_PARAM, getString(R.string.utm_source));
                    }
                }

                if (!PackageUtils.isNullOrEmpty(uriFromString.getQueryParameter(UrlConstants.UTM_CAMPAIGN_PARAM)))
                {
                    builder.appendQueryParameter(UrlConstants.UTM_CAMPAIGN_PARAM, uriFromString
                            .getQueryParameter(UrlConstants.UTM_CAMPAIGN_PARAM));
                }
                else
                {
                    if (!getString(R.string.utm_campaign).equals(getString(R.string.query_param_not_set)))
                    {
                        builder.appendQueryParameter(UrlConstants.UTM_CAMPAIGN_PARAM, getString(R.string.utm_campaign));
                    }
                }

                finalUrl = builder.toString();
            }
            catch (Exception e)
            {
                Log.e("ODP", "Something went wrong with the URL encoding: " + finalUrl, e);
                e.printStackTrace();
                finalUrl = "";
            }
        }

        // Recorded before loading, so reloadLastPage repeats this URL even if the load later
        // fails.
        lastUrl   = finalUrl;
        if (useCustomTabs)
        {
            openInCustomTab(finalUrl);
        }
        else
        {
            webView.loadUrl(finalUrl);
        }

        Log.i("ODP", "loadPage: " + finalUrl);
    }

    /**
     * Finishes the activity once the tab is shown, so this activity does not stay behind the
     * custom tab.
     */
    private class TabCallback extends CustomTabsCallback
    {
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras)
        {
            super.onNavigationEvent(navigationEvent, extras);

            if (navigationEvent == TAB_SHOWN)
            {
                finish();
            }
        }
    }

    /**
     * Load the app's start page.
     */
    public void loadStartPage()
    {
        // A URL stored in preferences under the widget_odp_url key takes priority over the
        // start_url resource.
        String url = preferences.getString(getString(R.string.widget_odp_url), getString(R.string.start_url));
        Log.i("ODP", "loadStartPage: " + url);
        loadPage(url);
    }

    public void loadAsset(String page)
    {
        // Loads a file bundled in the app's assets folder through the android_asset URL scheme,
        // bypassing loadPage and its URL rebuilding.
        webView.loadUrl("file:///android_asset/" + page);
    }

    public void reloadLastPage()
    {
        Log.i("ODP", "reLoadLastPage: " + lastUrl);
        loadPage(lastUrl);
    }

    public ValueCallback<Uri[]> getUploadMessageArray()
    {
        return uploadMessageArray;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // If neither upload callback is pending, the result is ignored.
        if (requestCode == fileChooserRequestCode)
        {
            if (uploadMessage == null && uploadMessageArray == null)
            {
                return;
            }

            // From API 21 the array callback gets parseResult's URIs. Otherwise the single
            // callback gets the data URI only when the result is RESULT_OK, and null when the user
            // cancelled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && uploadMessageArray != null)
            {
                uploadMessageArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            else
            {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (uploadMessage != null)
                {
                    uploadMessage.onReceiveValue(result);
                }
            }
            Log.e("ODP", "Upload data");
            // Both callbacks are cleared after answering, so a later file chooser starts with
            // fresh ones.
            uploadMessage = null;
            uploadMessageArray = null;
        }
        else
        {
            // Results with other request codes are treated as a package installation outcome and
            // only logged.
            String message;
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    message = "Package installation success";
                    break;
                case Activity.RESULT_FIRST_USER:
                    message = "Package installation cancelled by user.";
                    break;
                default:
                    message = "Package installation failed, unknown error.";
                    break;
            }
            Log.e("ODP", message);
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_odp);

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progressbar);

        application = (MainApplication) getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A null bundle means a fresh start rather than a recreation, and onResume uses this flag
        // to load the start page.
        firstLaunch = state == null;

        // Install tracking runs until the preference marks it as completed; after that each launch
        // runs update tracking instead.
        if (!preferences.getBoolean("installTrackingCompleted", false))
        {
            new InstallTrackingTask(this).execute();
        }
        else
        {
            new UpdateTrackingTask(this).execute();
        }

        if ("full".equals("lite"))
        {
            useCustomTabs = PackageUtils.canHandleUri(this, getString(R.string.start_url));
        }

        // The WebView is configured only when pages are not sent to custom tabs.
        if (!useCustomTabs)
        {
            setupWebView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history, except on the offline page. There the default back
        // handling runs and the activity is left instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            if (!webView.getUrl().endsWith(getString(R.string.offline_page)))
            {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent must come first, because handleIntent reads the intent through getIntent.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // The pause time is saved synchronously with commit, so onResume can compare it against
        // the timeout.
        GregorianCalendar calendar = new GregorianCalendar();
        preferences.edit().putLong(
                "lastTimestamp",
                calendar.getTimeInMillis()
        ).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 1 is the code used by checkStoragePermission; other codes are ignored.
        if (requestCode != 1)
        {
            return;
        }

        // A denied or cancelled request, which gives an empty results array, shows the
        // no-permission toast instead of downloading.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            startDownload();
        }
        else
        {
            Toast.makeText(this, R.string.download_failed_no_permission, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        webView.restoreState(inState);
        if (!useCustomTabs && webView != null)
        {
            webView.restoreState(inState);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Launches without a start URL or data URI either load the start page on first launch or
        // reload it after a timeout. Launches that carry one are handled once through
        // handleIntent.
        if (!getIntent().hasExtra("startUrl") && getIntent().getData() == null)
        {
            if (firstLaunch)
            {
                loadStartPage();
                firstLaunch = false;
            }
            else
            {
                long lastTimestamp = preferences.getLong("lastTimestamp", 0L);
                long currentTimestamp = new GregorianCalendar().getTimeInMillis();

                // With a timeout of 300000 ms, a pause at 1000000 and a resume at 1400000, 1300000
                // < 1400000, so the start page reloads. Resuming at 1200000 keeps the current
                // page.
                if (lastTimestamp + getResources().getInteger(R.integer.webview_timeout_millis) < currentTimestamp)
                {
                    loadStartPage();
                    Log.d("ODP", "Startup after timeout.");
                }
            }
        }
        else if (!intentHandled)
        {
            // intentHandled stops this from running again on later resumes of the same intent.
            handleIntent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward history into the bundle that onRestoreInstanceState
        // reads.
        webView.saveState(outState);

        if (!useCustomTabs && webView != null)
        {
            webView.saveState(outState);
        }
    }

    private class DownloadHandler implements DownloadListener
    {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimeType, long contentLength)
        {
            // Only the URL and MIME type are kept; the user agent, content disposition and length
            // are not used.
            MainActivity.this.downloadUrl = url;
            MainActivity.this.downloadMimeType = mimeType;
            MainActivity.this.checkStoragePermission();
        }
    }
}
