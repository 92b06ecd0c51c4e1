/*
 * Fetches the banner feed over HTTP on a background thread, parses it with Gson into a Feed, and
 * hands it to the shared BannerRotator for this widget id. The request carries a bearer token when
 * TokenManager has one, and the run ends early when there is no network or the answer isn't 200.
 * After a parse, a URL from the first section's widget params is saved to default shared
 * preferences when it is non-empty. Unless silent, the task broadcasts a "processResult" intent to
 * the receiver class and, if the rotator now holds banners for the widget, schedules the next run
 * through Firebase JobDispatcher.
 */
package com.quaravex.bannerwidget.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobTrigger;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.GsonBuilder;
import com.quaravex.bannerwidget.BannerWidgetConfig;
import com.quaravex.bannerwidget.BannerWidgetResources;
import com.quaravex.bannerwidget.network.auth.TokenManager;
import com.quaravex.bannerwidget.network.auth.model.AccessToken;
import com.quaravex.bannerwidget.util.Utils;
import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.bannerwidget.widget.model.Feed;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Point;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.PointTypeAdapter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WidgetUpdateTask extends AsyncTask<Void, Void, Void> {

  private int widgetId;
  private Context context;
  private Class receiverClass;
  private String feedTag;
  /**
   * When true, the feed is still fetched and the preference may still be saved, but the rotator is
   * not loaded, nothing is broadcast and no job is scheduled.
   */
  private boolean silent;

  WidgetUpdateTask(Context context, int widgetId, Class receiverClass, String feedTag, boolean silent) {
    this.context = context;
    this.widgetId = widgetId;
    this.receiverClass = receiverClass;
    this.feedTag = feedTag;
    this.silent = silent;
  }

  private void sendResult(int appWidgetId, Class receiverClass) {
    // The null check reads the field, while the intent below uses the parameter; every call here
    // passes that same field.
    if (this.receiverClass == null) {
      return;
    }
    Intent intentResult = new Intent(context, receiverClass);
    intentResult.setAction("processResult");
    intentResult.putExtra("appWidgetId", appWidgetId);
    // Putting the intent's own URI, which includes the appWidgetId extra, into its data makes
    // broadcasts for different widgets unequal under Intent.filterEquals.
    intentResult.setData(Uri.parse(intentResult.toUri(Intent.URI_INTENT_SCHEME)));
    context.sendBroadcast(intentResult);
  }

  private void scheduleNextUpdate(int appWidgetId, Class receiverClass, String feedTag) {
    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));

    // The class of this instance is handed to the dispatcher, and the job's extras carry the
    // widget id, receiver class and feed tag to the service that the system creates.
    ScheduleNextUpdateService service = new ScheduleNextUpdateService(appWidgetId, receiverClass, feedTag, false);
    Bundle extras = new Bundle();
    extras.putInt("appWidgetId", appWidgetId);
    // receiverClass must be non-null here, since its name is written into the extras.
    extras.putString("receiverClass", receiverClass.getName());
    extras.putString("feedTag", feedTag);

    // The window runs from now up to the configured hours in seconds; a value of 6 gives 0 to
    // 21600 seconds.
    JobTrigger.ExecutionWindowTrigger trigger = Trigger.executionWindow(
        0,
        (int) TimeUnit.HOURS.toSeconds(context.getResources().getInteger(BannerWidgetResources.Integers.widget_update_interval_hour)));

    // mustSchedule throws if the job can't be scheduled. The tag appends the widget id, so widget
    // 42 gets "SCHEDULE_NEXT_UPDATE_TAG42", and the job waits for any network.
    dispatcher.mustSchedule(
        dispatcher.newJobBuilder()
            .setService(service.getClass())
            .setTag("SCHEDULE_NEXT_UPDATE_TAG" + appWidgetId)
            .setTrigger(trigger)
            .setConstraints(new int[]{Constraint.ON_ANY_NETWORK})
            .setExtras(extras)
            .build());
  }

  public static void start(Context context) {
    // A silent run for widget id 0 with BannerWidgetProvider as receiver, so it can only refresh
    // the stored preference URL.
    new WidgetUpdateTask(context, 0, BannerWidgetProvider.class, "0x0", true).execute();
  }


  /**
   * The two try levels differ. A failure while parsing or reading the settings is logged and the
   * flow still reaches the broadcast below. A failure in connecting or requesting returns before
   * it.
   */
  @Override
  protected Void doInBackground(Void... params) {
    AccessToken accessToken = TokenManager.getInstance().getAccessToken();

    Log.d("ODP", "onHandleIntent mWidgetId : " + this.widgetId);
    BannerRotator bannerRotator = BannerRotator.getInstance();

    HttpURLConnection urlConnection = null;
    try {
      // The connectivity check uses the context held by BannerWidgetConfig, not the task's own
      // context.
      ConnectivityManager connectivityManager =
          (ConnectivityManager) BannerWidgetConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
        final String feedUrl = BannerWidgetConfig.getInstance().getFeedUrl();
        Log.d("BANNERWIDGET", feedUrl);
        URL url = new URL(feedUrl);
        urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        if (accessToken != null) {
          urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken.getAccessToken());
        }

        // getResponseCode sends the request. Any status other than 200, redirects included, ends
        // the run, and when not silent the receiver still gets a broadcast without new banners.
        int responseCode = urlConnection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
          if (!silent) //if not silent then broadcast empty message
            sendResult(this.widgetId, receiverClass);
          return null;
        }
      } else {
        Log.d("ODP", "WidgetUpdateService.onHandleIntent: No active network or disconnected!");
        return null;
      }

      // Reached only on a 200 answer, because both other branches have returned.
      InputStream in = urlConnection.getInputStream();
      try {
        Reader reader = new InputStreamReader(in);
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Point.class, new PointTypeAdapter());
        // This format applies to Date fields in the feed, such as the Schedule dates.
        builder.setDateFormat("MM/dd/yyyy");

        final Feed feed = builder.create().fromJson(reader, Feed.class);

        reader.close();

        if (!silent)
          bannerRotator.loadBannerGroup(this.widgetId, feed, feedTag);

        // Runs after the rotator was loaded. If any list here is null or empty, the exception is
        // caught below as a parse failure, and the banners already loaded are kept.
        String odpUrl = feed.getSections().get(0).getSections().get(0).getMetadata().getWidgetParams().getOdpUrl();
        if (!Utils.isEmpty(odpUrl)) {
          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
          sharedPreferences.edit().putString(context.getString(BannerWidgetResources.Strings.widget_odp_url), odpUrl).apply();
        }

        Log.d("ODP", "Successful feeding.");
      } catch (Exception e) {
        Log.e("ODP", String.format(Locale.US, "Failed to parse article JSON. (%1$s)", e.getMessage()), e);
      } finally {
        in.close();
      }
    } catch (Exception e) {
      Log.e("ODP", String.format(Locale.US, "Failed to request article feed. (%1$s)", e.getMessage()), e);
      return null;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }

    // Reached after a parse failure too, so the receiver is notified either way. A new job is
    // scheduled only when the rotator reports banners for this widget.
    if (!silent) {
      sendResult(this.widgetId, receiverClass);
      if (bannerRotator.hasBanners(this.widgetId))
        scheduleNextUpdate(this.widgetId, this.receiverClass, this.feedTag);
    }
    return null;
  }
}
