package com.quaravex.bannerwidget.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.quaravex.bannerwidget.BannerWidgetConfig;
import com.quaravex.bannerwidget.BannerWidgetResources;
import com.quaravex.bannerwidget.util.Utils;
import com.quaravex.bannerwidget.util.analytics.AnalyticsTracker;
import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.BannerText;
import com.quaravex.bannerwidget.widget.bannercontent.BannerContent;
import com.quaravex.bannerwidget.widget.widgetcontent.WidgetContent;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public abstract class BannerWidgetProvider extends AppWidgetProvider {


    /**
     * Tag used for logging
     */
    private static final String LOG_TAG = "ODP";

    /**
     * Extra that marks an intent as triggered by a click
     */
    private static final String PAGER_CLICK_PARAM = "click";

    /**
     * Category required on the activity that opens a banner url
     */
    private static final String AFFILIATE_BROADCAST_CATEGORY = "com.quaravex.bannerwidget.widget.DEEPLINK";


    /**
     * Action constants
     */
    private static final String Action_Reload = "reload";
    private static final String Action_Next_Page = "nextPage";
    private static final String Action_Previous_Page = "previousPage";
    private static final String Action_Open_Url = "openUrl";
    private static final String Action_Open_Teaser = "openTeaser";
    private static final String Action_Process_Result = "processResult";
    private static final String Action_Stop_Rotation = "stopRotation";


    /**
     * Abstract methods to be overriden to each widget implementation
     */
    protected abstract String getAdapterType();

    protected abstract int getLayoutId();

    protected abstract int getWidgetTypeResId();

    protected abstract boolean isReloadEnabled();

    protected abstract int getPageHeight();

    protected Class getReceiverClass() {
        return this.getClass();
    }


    /**
     * Requests the content of the widget in a background task
     *
     */
    private void queryWidgetData(Context context, int appWidgetId) {

        Log.d(LOG_TAG, "queryWidgetData");

        String widgetType = context.getResources().getString(getWidgetTypeResId());
        boolean silent = false;

        //execute the async task
        WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask(
                BannerWidgetConfig.getInstance().getContext(),
                appWidgetId,
                getReceiverClass(),
                widgetType,
                silent
        );

        widgetUpdateTask.execute();

    }

    /*
        * Setup all buttons for open url and page navigation
        * Reload button either.
         */
    private void updateWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());

        /**
         * Set flipper adapter for header view
         */
        Intent pageAdapterIntent = new Intent(context, WidgetService.class);
        pageAdapterIntent.putExtra("widgetPageHeight", getPageHeight());
        pageAdapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pageAdapterIntent.putExtra("adapterType", "pager");
        pageAdapterIntent.setData(Uri.parse(pageAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(BannerWidgetResources.Ids.widget_pager_page_flipper, pageAdapterIntent);

        /**
         * Set list adapter for body view
         */
        Intent itemPagerAdapter = new Intent(context, WidgetService.class);
        itemPagerAdapter.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        itemPagerAdapter.putExtra("adapterType", getAdapterType());
        itemPagerAdapter.setData(Uri.parse(itemPagerAdapter.toUri(Intent.URI_INTENT_SCHEME)));

        remoteViews.setRemoteAdapter(BannerWidgetResources.Ids.widget_pager_items, itemPagerAdapter);

        /**
         * Set button actions reload, previous page and next page
         */
        Intent reloadIntent = new Intent(context, getReceiverClass());
        reloadIntent.setAction(Action_Reload);
        reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        reloadIntent.setData(Uri.parse(pageAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        reloadIntent.putExtra(PAGER_CLICK_PARAM, true);

        PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                reloadIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        remoteViews.setOnClickPendingIntent(BannerWidgetResources.Ids.widget_page_reload_button, reloadPendingIntent);

        Intent previousPage = new Intent(context, getReceiverClass());
        previousPage.setAction(Action_Previous_Page);
        previousPage.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        previousPage.setData(Uri.parse(pageAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        previousPage.putExtra(PAGER_CLICK_PARAM, true);

        PendingIntent previousPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                previousPage,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        remoteViews.setOnClickPendingIntent(BannerWidgetResources.Ids.widget_pager_previous_button, previousPendingIntent);

        Intent nextPage = new Intent(context, getReceiverClass());
        nextPage.setAction(Action_Next_Page);
        nextPage.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        nextPage.setData(Uri.parse(pageAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        nextPage.putExtra(PAGER_CLICK_PARAM, true);

        PendingIntent nextPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                nextPage,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        remoteViews.setOnClickPendingIntent(BannerWidgetResources.Ids.widget_pager_next_button, nextPendingIntent);

        /**
         * Define template intents
         * For header: open url
         * For body:
         * - Horizontal list: open url
         * - Otherwise: select the clicked teaser
         */
        Intent openUrlTemplate = new Intent(context, getReceiverClass());
        openUrlTemplate.setAction(Action_Open_Url);
        openUrlTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        openUrlTemplate.setData(Uri.parse(pageAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent openUrlPendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                openUrlTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        remoteViews.setPendingIntentTemplate(BannerWidgetResources.Ids.widget_pager_page_flipper, openUrlPendingIntent);

        Intent viewPagerTemplate;

        if (getAdapterType().equals("horizontalList")) {
            viewPagerTemplate = new Intent(context, getReceiverClass());
            viewPagerTemplate.setAction(Action_Open_Url);
        } else {
            viewPagerTemplate = new Intent(context, getReceiverClass());
            viewPagerTemplate.setAction(Action_Open_Teaser);
        }

        viewPagerTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        viewPagerTemplate.setData(Uri.parse(pageAdapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent openUrlBodyIntent = PendingIntent.getBroadcast(
                context,
                0,
                viewPagerTemplate,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        remoteViews.setPendingIntentTemplate(BannerWidgetResources.Ids.widget_pager_items, openUrlBodyIntent);

        /**
         * Show the stored position of the widget
         * in both the pager and the item list
         */
        remoteViews.setDisplayedChild(BannerWidgetResources.Ids.widget_pager_page_flipper, BannerRotator.getInstance().getIndex(appWidgetId));
        remoteViews.setScrollPosition(BannerWidgetResources.Ids.widget_pager_items, BannerRotator.getInstance().getIndex(appWidgetId));

        setBodyBackground(remoteViews, appWidgetId);
        updatePageButtons(remoteViews, appWidgetId);
        loadBannerImage(context, remoteViews, appWidgetId);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        /*
        * Widget is refreshed, meaning that
        * paging is scheduled and the reload
        * animation is scheduled to stop
         */
        refreshWidget(context, appWidgetManager, appWidgetId);

    }

    /*
        * Open url of selected banner due a click
        * Only an activity of the configured package
        * that handles the deep link category
        * is started
         */
    private void openUrl(Context context, Bundle data) {
        String startUrl = data.getString("url");

        String packageName = BannerWidgetConfig.getInstance().getContext().getPackageName();
        Intent startActivityIntent = new Intent(Intent.ACTION_VIEW);
        startActivityIntent.setData(Uri.parse(startUrl));
        startActivityIntent.putExtra("startUrl", startUrl);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityIntent.addCategory(AFFILIATE_BROADCAST_CATEGORY);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(startActivityIntent, 0);

        //Only start an activity if one can handle the intent
        if (activities.size() > 0) {
            Iterator<ResolveInfo> iterator = activities.iterator();
            while (iterator.hasNext()) {
                ResolveInfo info = iterator.next();
                if (packageName.equals(info.activityInfo.packageName)) {
                    startActivityIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    context.startActivity(startActivityIntent);
                    break;
                }
            }
        } else {
            Log.w(LOG_TAG, "There's no activity to start URL: " + startUrl);
        }

    }

    /**
     * Loads the banner image url and applies it into the ImageView
     * remoteView, also sets the text title and color
     *
     */
    private void loadBannerImage(final Context context, final RemoteViews remoteViews, final int appWidgetId) {

        remoteViews.setViewVisibility(BannerWidgetResources.Ids.widget_banner_layout, View.GONE);

        BannerContent bannerContent = BannerRotator.getInstance().getBannerContent(appWidgetId);

        if (bannerContent != null && bannerContent.getEnabled()) {
            remoteViews.setViewVisibility(BannerWidgetResources.Ids.widget_banner_layout, View.VISIBLE);
            remoteViews.setInt(BannerWidgetResources.Ids.widget_banner_layout, "setBackgroundColor", Color.parseColor(bannerContent.getBackgroundColor()));

            //image
            // Only the download runs in the background; the views are changed and sent on the
            // main thread, after the update that this method is part of.
            new AsyncTask<Object, Object, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Object... params) {
                    Context context = (Context) params[0];
                    int appWidgetId = (Integer) params[1];

                    /*Load the image*/
                    BannerContent bannerContent = BannerRotator.getInstance().getBannerContent(appWidgetId);

                    if (bannerContent != null && bannerContent.getBannerUrl() != null && !bannerContent.getBannerUrl().isEmpty()) {

                        try {
                            String imageUrl = Utils.buildImageUrl(
                                    bannerContent.getBannerUrl(),
                                    context.getResources().getDimensionPixelSize(BannerWidgetResources.Dimens.widget_branding_image_size),
                                    context.getResources().getDimensionPixelSize(BannerWidgetResources.Dimens.widget_branding_image_size));
                            return Glide.with(context.getApplicationContext())
                                    .load(imageUrl)
                                    .asBitmap()
                                    .dontAnimate()
                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get();

                        } catch (InterruptedException | ExecutionException e) {
                            Log.e(LOG_TAG, "Something went wrong with the image loading: ", e);
                        }
                    }

                    return null;
                }

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        remoteViews.setImageViewBitmap(BannerWidgetResources.Ids.widget_banner_image, bitmap);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    }
                }
            }.execute(context, appWidgetId);

            //text
            BannerText bannerText = bannerContent.getText();
            remoteViews.setTextViewText(BannerWidgetResources.Ids.widget_banner_text, bannerText.getText());
            remoteViews.setTextColor(BannerWidgetResources.Ids.widget_banner_text, Color.parseColor(bannerText.getTextColor()));


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                /* For API >= 16 */
                remoteViews.setTextViewTextSize(BannerWidgetResources.Ids.widget_banner_text, TypedValue.COMPLEX_UNIT_DIP, bannerText.getTextSize());
            } else {
                /* For older APIs */
                remoteViews.setFloat(BannerWidgetResources.Ids.widget_banner_text, "setTextSize", Utils.spToDp(context, bannerText.getTextSize()));
            }
        }
    }

    /**
     * Shows the pager buttons when the banner rotator
     * allows it for the targeted widget, otherwise
     * the views are tagged Gone
     *
     */
    private void updatePageButtons(RemoteViews remote, int appWidgetId) {
        int visibility = BannerRotator.getInstance().isBannerEnabled(appWidgetId) ? View.VISIBLE : View.GONE;

        remote.setViewVisibility(BannerWidgetResources.Ids.widget_pager_next_button, visibility);
        remote.setViewVisibility(BannerWidgetResources.Ids.widget_pager_previous_button, visibility);

    }

    /**
     * Uses Android Alarm manager to schedule this object
     * to receive broadcasts intents after certain time set
     * as interval
     *
     */
    private void schedulePaging(Context context, int appWidgetId) {

        PendingIntent nextAlarmIntent = createNextPageIntent(context, appWidgetId);

        int interval = BannerRotator.getInstance().getDisplayDuration(appWidgetId);

        GregorianCalendar scheduleTime = new GregorianCalendar();
        scheduleTime.add(GregorianCalendar.SECOND, interval);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(nextAlarmIntent);
        alarmManager.set(AlarmManager.RTC, scheduleTime.getTimeInMillis(), nextAlarmIntent);

        Log.d(LOG_TAG, "schedulePaging for widget: " + appWidgetId
                + " at the time : "
                + scheduleTime.getTime()
                + ", repeating after every " + interval + " seconds");

    }

    /*
        * All the actions required to refresh the widget
        * View data changed in collection views
        * Schedule automatic paging
        * Schedule reload rotation
     */
    private void refreshWidget(Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {

        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, BannerWidgetResources.Ids.widget_pager_page_flipper);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, BannerWidgetResources.Ids.widget_pager_items);

        schedulePaging(context, appWidgetId);
        scheduleStopReload(context, appWidgetId);

    }

    /*
        * Set body background color retrieved from configuration
     */
    private void setBodyBackground(RemoteViews remoteViews, int appWidgetId) {

        WidgetContent widgetContent = BannerRotator.getInstance().getWidgetContent(appWidgetId);

        if (widgetContent != null) {
            remoteViews.setInt(BannerWidgetResources.Ids.widget_body_layout, "setBackgroundColor",
                    Color.parseColor(widgetContent.getBgColor()));
        }

    }

    /*
        * Cancels pending alarm intent to
        * rotate a specific widget
     */
    private void cancelPaging(Context context, int appWidgetId) {
        PendingIntent nextAlarmIntent = createNextPageIntent(context, appWidgetId);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(nextAlarmIntent);
    }

    /*
        * Creates an intent to move to the next page
     */
    private PendingIntent createNextPageIntent(Context context, int appWidgetId) {

        Intent activeIntent = new Intent(context, getReceiverClass());
        activeIntent.setAction(Action_Next_Page);
        activeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        activeIntent.setData(Uri.parse(activeIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(
                context,
                0,
                activeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /*
        * Schedules the removal of the refresh
        * icon to stop further rotations
        * using the Reload Animation Duration
     */
    private void scheduleStopReload(Context context, int appWidgetId) {
        PendingIntent stopReloadPendingIntent = createStopRotationIntent(context, appWidgetId);

        GregorianCalendar scheduleTime = new GregorianCalendar();
        int duration = context.getResources().getInteger(BannerWidgetResources.Integers.widget_refresh_anim_duration);

        scheduleTime.add(GregorianCalendar.MILLISECOND, duration);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(stopReloadPendingIntent);
        alarmManager.set(AlarmManager.RTC, scheduleTime.getTimeInMillis(), stopReloadPendingIntent);

        Log.d(LOG_TAG, "scheduleStopReloadRotation for widget: " + appWidgetId
                + " at the time : "
                + scheduleTime.getTime());

    }

    /*
        * Creates an intent to stop the rotation of
        * the widget reload icon to stop all rotations
     */
    private PendingIntent createStopRotationIntent(Context context, int appWidgetId) {
        Intent stopRotation = new Intent(context, getReceiverClass());
        stopRotation.setAction(Action_Stop_Rotation);
        stopRotation.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        stopRotation.setData(Uri.parse(stopRotation.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(
                context,
                0,
                stopRotation,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * This method is sent when the widget is deleted,
     * its stored data is cleared and its paging cancelled
     *
     * @param context
     * @param appWidgetIds
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Log.d(LOG_TAG, "Provider onDeleted widgetIds : " + Arrays.toString(appWidgetIds));

        for (int appWidgetId : appWidgetIds) {
            BannerRotator.getInstance().clearSlot(appWidgetId);
            cancelPaging(context, appWidgetId);
        }
    }

    /**
     * This method is sent when the widget instance is disabled
     * that is, when the last instance is deleted.
     *
     * @param context
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        Log.d(LOG_TAG, "Provider onDisabled");

    }

    /**
     * This method is sent when the first widget instance is
     * created for the first time.
     *
     * @param context
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        Log.d(LOG_TAG, "Provider onEnabled");


        boolean serviceRunnig = Utils.isServiceRunning(context, WidgetConnectionService.class);

        /*
        * If the service is already running
        * there's no need to restart it again
         */
        if(!serviceRunnig){
            WidgetConnectionService.schedule(context);
        }
    }

    /*
        * This method contains all the actions to manage
        * the received intents
        * List of handle intents
        *  - Action_Reload
        *  - Action_Stop_Rotation
        *  - Action_Next_Page
        *  - Action_Previous_Page
        *  - Action_Open_Url
        *  - Action_Open_Teaser
        *  - Action_Process_Result
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        /**
         * Retrieve action and its widget id
         * Also get a new version of the widget
         * view
         */
        final String action = intent.getAction();
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        Log.d(LOG_TAG, "Provider onReceive widgetId : " + appWidgetId + ", action : " + action);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        BannerRotator bannerRotator = BannerRotator.getInstance();

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), getLayoutId());

        /**
         * Check if the action was originated from
         * a click by using the value of click sent by
         * the intent extras
         */
        boolean clickTriggered = intent.getBooleanExtra(PAGER_CLICK_PARAM, false);

        switch (action) {
            case Action_Reload:
                /**
                 * If the widget reload is enabled
                 * remove the reload button and show
                 * the reload animation
                 */
                if (isReloadEnabled()) {
                    remoteView.setViewVisibility(BannerWidgetResources.Ids.widget_page_reload_anim, View.VISIBLE);
                    remoteView.setViewVisibility(BannerWidgetResources.Ids.widget_page_reload_text, View.VISIBLE);
                    remoteView.setViewVisibility(BannerWidgetResources.Ids.widget_page_reload_button, View.GONE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);

                    /**
                     * Retrieve the content of
                     * the widget again
                     */
                    queryWidgetData(context, appWidgetId);
                }

                //Track reload page click
                if (clickTriggered) {
                    if (BannerWidgetConfig.getInstance().getAffiliateEnabled()) {
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
                        analyticsTracker.trackEvent("Event Widget", "Click Reload Page");
                    }
                }
                break;

            case Action_Stop_Rotation:
                /**
                 * Stop the reload animation and
                 * show the reload button again
                 */
                if (isReloadEnabled()) {
                    remoteView.setViewVisibility(BannerWidgetResources.Ids.widget_page_reload_button, View.VISIBLE);
                    remoteView.setViewVisibility(BannerWidgetResources.Ids.widget_page_reload_anim, View.GONE);
                    remoteView.setViewVisibility(BannerWidgetResources.Ids.widget_page_reload_text, View.GONE);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);
                }


                break;

            case Action_Next_Page:

                if (!bannerRotator.hasBanners(appWidgetId)) {
                    //Query the content
                    queryWidgetData(context, appWidgetId);

                    return;
                }

                /**
                 * Show the contents located in
                 * the next page according to the
                 * flipper child index
                 */
                bannerRotator.nextIndex(appWidgetId);
                remoteView.setDisplayedChild(BannerWidgetResources.Ids.widget_pager_page_flipper, bannerRotator.getIndex(appWidgetId));
                remoteView.setScrollPosition(BannerWidgetResources.Ids.widget_pager_items, bannerRotator.getIndex(appWidgetId));
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);

                refreshWidget(context, appWidgetManager, appWidgetId);

                //Track next page click
                if (clickTriggered) {
                    if (BannerWidgetConfig.getInstance().getAffiliateEnabled()) {
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
                        analyticsTracker.trackEvent("Event Widget", "Click Next Page");
                    }
                }

                break;

            case Action_Previous_Page:

                if (!bannerRotator.hasBanners(appWidgetId)) {
                    //Query the content
                    queryWidgetData(context, appWidgetId);

                    return;
                }

                /**
                 * Show the contents located in
                 * the previous page according to the
                 * flipper child index
                 */
                bannerRotator.previousIndex(appWidgetId);
                remoteView.setDisplayedChild(BannerWidgetResources.Ids.widget_pager_page_flipper, bannerRotator.getIndex(appWidgetId));
                remoteView.setScrollPosition(BannerWidgetResources.Ids.widget_pager_items, bannerRotator.getIndex(appWidgetId));
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);

                refreshWidget(context, appWidgetManager, appWidgetId);

                //Track previous page click
                if (clickTriggered) {
                    if (BannerWidgetConfig.getInstance().getAffiliateEnabled()) {
                        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(context);
                        analyticsTracker.trackEvent("Event Widget", "Click Previous Page");
                    }
                }

                break;

            case Action_Open_Url:

                if (!bannerRotator.hasBanners(appWidgetId)) {
                    //Query the content
                    queryWidgetData(context, appWidgetId);

                    return;
                }

                /**
                 * Open the specified url inside the extras
                 * of the received intent
                 */
                Bundle data = intent.getExtras();
                openUrl(context, data);
                break;

            case Action_Open_Teaser:

                if (!bannerRotator.hasBanners(appWidgetId)) {
                    //Query the content
                    queryWidgetData(context, appWidgetId);

                    return;
                }

                /**
                 * Select the clicked teaser and show
                 * its position in the widget
                 */
                int position = intent.getIntExtra("position", 0);

                bannerRotator.setIndex(appWidgetId, position);
                remoteView.setDisplayedChild(BannerWidgetResources.Ids.widget_pager_page_flipper, bannerRotator.getIndex(appWidgetId));
                remoteView.setScrollPosition(BannerWidgetResources.Ids.widget_pager_items, bannerRotator.getIndex(appWidgetId));
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteView);

                refreshWidget(context, appWidgetManager, appWidgetId);

                break;

            case Action_Process_Result:

                /*
                * Process widget data and update it
                 */
                updateWidget(context, appWidgetManager, appWidgetId);
                break;
        }

        super.onReceive(context, intent);

    }

    /**
     * This method is sent when it is time to update the
     * widget instance
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        Log.d(LOG_TAG, "Provider onEnabled widgetIds : " + Arrays.toString(appWidgetIds));

        for (int appWidgetId : appWidgetIds) {
            queryWidgetData(context, appWidgetId);
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);

    }


}
