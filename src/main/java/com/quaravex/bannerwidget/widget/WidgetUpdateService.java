/*
 * Fetches the banner feed for one widget as a JobIntentService job, stores the banners in
 * BannerRotator, notifies the widget provider and sets an alarm for the next fetch. createIntent
 * builds the start intent; onStartCommand hands starts on API 26 and above to enqueueWork; and
 * onHandleWork downloads and parses the JSON, then calls broadcastResult and scheduleNextUpdate.
 * Each alarm fires createIntent's intent again, so a successful run plans the next one, while a
 * run that returns early plans none. An intent with widgetUpdateDefaultURL set only refreshes the
 * stored odp URL preference, and it neither loads banners nor notifies.
 */
package com.quaravex.bannerwidget.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quaravex.bannerwidget.BannerWidgetConfig;
import com.quaravex.bannerwidget.BannerWidgetResources.Integers;
import com.quaravex.bannerwidget.BannerWidgetResources.Strings;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WidgetUpdateService extends JobIntentService {

    /**
     * One id for all work of this service, because enqueueWork expects the same job id for the
     * same service class.
     */
    private static final int JOB_ID = 1000;

    /**
     * The id is stored under "appWidgetId", which is the value of
     * AppWidgetManager.EXTRA_APPWIDGET_ID, so onHandleWork reads it back with that constant. The
     * class travels as a Serializable extra. The feed URL is read from the config at build time,
     * including each time scheduleNextUpdate rebuilds the intent.
     */
    public static Intent createIntent(Context context, int widgetId, Class widgetClass, String widgetType) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.putExtra("widgetClass", widgetClass);
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("widgetUrl", BannerWidgetConfig.getInstance().getFeedUrl());

        return intent;
    }

    private void broadcastResult(int widgetId, Class widgetClass) {
        Intent broadcastIntent = new Intent(this, widgetClass);
        broadcastIntent.setAction("processResult");
        broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The data is the intent's own intent: URI, which embeds the action, component and widget
        // id. This makes the broadcast intents of different widgets unequal under
        // Intent.filterEquals.
        broadcastIntent.setData(Uri.parse(broadcastIntent.toUri(Intent.URI_INTENT_SCHEME)));
        sendBroadcast(broadcastIntent);
    }

    private void scheduleNextUpdate(int widgetId, Class widgetClass, String widgetType) {

        // Using widgetId as the request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. The intent carries no widgetUpdateDefaultURL,
        // so the alarm starts a full update.
        PendingIntent pendingIntent = PendingIntent.getService(
                this,
                widgetId,
                createIntent(this, widgetId, widgetClass, widgetType),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = new GregorianCalendar();
        // Adds the configured number of hours to the current time. For example, with an interval
        // of 6, the trigger is the current time plus 21,600,000 ms.
        calendar.add(Calendar.HOUR, getResources().getInteger(Integers.widget_update_interval_hour));
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancelling before setting keeps at most one pending alarm per widget. RTC does not wake
        // a sleeping device, and from API 19 set() is inexact, so the fetch can run late.
        alarm.cancel(pendingIntent);
        alarm.set(
                AlarmManager.RTC,
                calendar.getTimeInMillis(),
                pendingIntent);
        Log.d("ODP", "scheduleNextUpdate for widget: " + widgetId + " at the time : " + calendar.getTime());
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        // The token may be null, in which case the request goes out without an Authorization
        // header.
        final AccessToken token = TokenManager.getInstance().getAccessToken();
        final boolean refresh = intent.getBooleanExtra("widgetUpdateDefaultURL", false);
        // The id falls back to INVALID_APPWIDGET_ID when the extra is absent, and it is then used
        // as is for the rotator, the broadcast and the alarm.
        final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        final BannerRotator bannerRotator = BannerRotator.getInstance();

        Log.d("ODP", "onHandleIntent widgetId : " + widgetId);
        final String widgetType = intent.getStringExtra("widgetType");
        Class widgetClass = null;
        HttpURLConnection urlConnection = null;

        try {
            ConnectivityManager cm = (ConnectivityManager) BannerWidgetConfig.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            // With no network the run ends here, with no broadcast and no alarm, so this run
            // schedules nothing further.
            if (!isConnected) {
                Log.d("ODP", "WidgetUpdateService.onHandleIntent: No active network or disconnected!");
                return;
            }

            String widgetAddress = intent.getStringExtra("widgetUrl");
            // Read only after the network check, so every return before this point exits without
            // needing the class.
            widgetClass = (Class)intent.getSerializableExtra("widgetClass");

            Log.d("BANNERWIDGET", widgetAddress);
            URL url = new URL(widgetAddress);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            if (token != null) {
                urlConnection.setRequestProperty("Authorization", "Bearer "+token.getAccessToken());
            }

            // For any status other than 200, a normal run still notifies the provider with the
            // rotator left unchanged, but schedules no next update. A refresh run notifies no one.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                if(!refresh) {
                    broadcastResult(widgetId, widgetClass);
                }
                return;
            }

            InputStream inputStream = urlConnection.getInputStream();

            try {
                Reader reader = new InputStreamReader(inputStream);


                GsonBuilder gsonBuilder = new GsonBuilder();
                // Point fields are read by PointTypeAdapter, and Date fields in the feed are
                // parsed as month/day/year.
                gsonBuilder.registerTypeAdapter(Point.class, new PointTypeAdapter());
                gsonBuilder.setDateFormat("MM/dd/yyyy");

                Gson gson = gsonBuilder.create();
                Feed feed = gson.fromJson(reader, Feed.class);
                reader.close();

                if (!refresh) {
                    // Banners are stored before the odp URL lookup, so a feed whose lookup fails
                    // still updates the rotator.
                    bannerRotator.loadBannerGroup(widgetId, feed, widgetType);
                }

                // An empty section list or missing widget params throw here. That is caught below and
                // logged as a parse failure, and the broadcast and reschedule still run.
                String odpUrl = feed.getSections().get(0).getSections().get(0).getMetadata().getWidgetParams().getOdpUrl();
                if(!Utils.isEmpty(odpUrl)){
                    // The key comes from the widget_odp_url string resource, and apply() writes
                    // asynchronously. An empty URL leaves any earlier stored value in place.
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString(getString(Strings.widget_odp_url), odpUrl).apply();
                }

                Log.d("ODP", "Successful feeding.");
            } catch (Exception e) {
                Log.e("ODP", String.format(Locale.US, "Failed to parse article JSON. (%1$s)", e.getMessage()), e);
            } finally {
                // The stream closes whether or not parsing succeeded.
                inputStream.close();
            }

            // A refresh run ends here after parsing, so it never broadcasts or reschedules.
            if (refresh) {
                return;
            }

        } catch (Exception exception) {
            // A malformed URL, a failed connection or an I/O error ends the run with neither
            // broadcast nor reschedule.
            Log.e("ODP", String.format(Locale.US, "Failed to request article feed. (%1$s)", exception.getMessage()), exception);
            return;
        } finally {
            if (urlConnection != null) {
                // Runs on every exit path, including the early returns inside the try.
                urlConnection.disconnect();
            }
        }

        // widgetClass is always set by this point, because every earlier return skips this line.
        // The next update is scheduled only while the rotator still holds banners for this widget.
        broadcastResult(widgetId, widgetClass);
        if (bannerRotator.hasBanners(widgetId)) {
            scheduleNextUpdate(widgetId, widgetClass, widgetType);
        }

    }

    /**
     * From API 26 JobIntentService takes work only through enqueueWork, so a start with
     * createIntent, by a caller or the alarm, is handed on to it as a job and the started service
     * stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Below API 26, JobIntentService's own start handling runs the work.
            return super.onStartCommand(intent, flags, startId);
        }
        enqueueWork(this, WidgetUpdateService.class, JOB_ID, intent);
        // Stopping only this start id keeps a later start that arrived meanwhile from being cut
        // off, while the enqueued job runs independently.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The no-argument constructor is the one the system uses to create the service.
     */
    public WidgetUpdateService() {    }

    /**
     * The name argument is not used.
     */
    public WidgetUpdateService(String name) { }
}
