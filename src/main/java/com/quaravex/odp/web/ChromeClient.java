/*
 * Handles a WebView's chrome events for MainActivity. Load progress drives a fading progress bar,
 * JavaScript alerts are acknowledged without a dialog, pop-ups open in external apps, and file
 * inputs launch a system chooser whose callback is kept on the activity.
 */
package com.quaravex.odp.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quaravex.odp.MainActivity;

public class ChromeClient extends WebChromeClient {
    private final ProgressBar progressBar;
    private MainActivity activity;

    public ChromeClient(ProgressBar progressbar, MainActivity activity) {
        this.progressBar = progressbar;
        this.activity = activity;
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The new window is a child WebView attached inside the current one; handing it to the
        // transport and sending the message lets WebView load the pop-up's content into it.
        WebView newWebView = new WebView(view.getContext());
        view.addView(newWebView);

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);

        resultMsg.sendToTarget();
        // Each URL the pop-up loads becomes an ACTION_VIEW intent instead. Returning true keeps
        // the child from loading the URL itself, and a missing handler is only logged.
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("ODP", "No suitable activity for pop-up link!", e);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Confirming at once lets the page's alert() return immediately, and returning true tells
        // WebView not to show its own dialog.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        progressBar.setProgress(progress);

        // The bar fades in only when it goes from hidden to loading, and fades out at 100. Values
        // in between, while it is visible, just update the bar.
        if (progress < 100 && progressBar.getVisibility() == ProgressBar.INVISIBLE) {
            Animation in = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            progressBar.startAnimation(in);
            progressBar.setVisibility(ProgressBar.VISIBLE);
        } else if (progress == 100) {
            Animation out = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_out);
            progressBar.startAnimation(out);
            progressBar.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Callback used to notify the web page of the file picker result.
        if (activity.getUploadMessageArray() != null) {
            activity.getUploadMessageArray().onReceiveValue(null);
        }
        activity.setUploadMessageArray(filePathCallback);

        Intent intentFileChooser = new Intent(Intent.ACTION_GET_CONTENT);
        intentFileChooser.addCategory(Intent.CATEGORY_OPENABLE);
        intentFileChooser.setType("*/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intentFileChooser);
        activity.startActivityForResult(chooserIntent, MainActivity.fileChooserRequestCode);
        return true;
    }
}
