/*
 * Builds the full-page views of a banner widget collection, one per banner in the BannerRotator
 * list for the widget id in the creating intent. getViewAt blocks on a Glide download for the page
 * background and fills four text views with text, color and size taken from the banner. It then
 * offsets the text block by the banner's body start point and attaches a click fill-in intent with
 * the position and a rebuilt link. The class keeps no list of its own, because getCount and
 * getViewAt each read the rotator, so onDataSetChanged has nothing to reload. Unlike the grid
 * factory, it implements the interface directly and shows the background unrounded.
 */
package com.quaravex.bannerwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quaravex.bannerwidget.BannerWidgetConfig;
import com.quaravex.bannerwidget.BannerWidgetResources.Dimens;
import com.quaravex.bannerwidget.BannerWidgetResources.Ids;
import com.quaravex.bannerwidget.BannerWidgetResources.Layouts;
import com.quaravex.bannerwidget.util.Utils;
import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Banner;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Point;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.BannerText;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class PageRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private Context context = null;
    private int widgetId = 0;
    /**
     * Read from the widgetPageHeight extra and later resolved with getDimensionPixelSize, so this
     * holds a dimension resource id, not a pixel count. The default 0 names no resource, so
     * getDimensionPixelSize would throw Resources.NotFoundException for it.
     */
    private int pageHeight = 0;

    public PageRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        pageHeight = intent.getIntExtra("widgetPageHeight", 0);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Nothing to reload here, because the banner list is fetched from the rotator inside getCount
     * and getViewAt themselves.
     */
    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions (see getItemId), so an id names a slot in the list, not a
        // particular banner.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        // Must agree with the list getViewAt reads, and the bounds check there covers a list that
        // shrank in between.
        return BannerRotator.getInstance().getBanners(widgetId).size();
    }



    @SuppressWarnings("deprecation")
	@Override
    public RemoteViews getViewAt(int position) {
        List<Banner> banners = BannerRotator.getInstance().getBanners(widgetId);

        // A position at or past the list end, for example position 2 with 2 banners, returns null
        // instead of throwing.
        if(banners.size() < position + 1){
            return null;
        }

        Banner banner = banners.get(position);

        RemoteViews mView = new RemoteViews(context.getPackageName(), Layouts.widget_new_page);

        if(banner.getBackgroundUrl() != null && !banner.getBackgroundUrl().isEmpty()){

            try {
                String url = Utils.buildImageUrl(banner.getBackgroundUrl(),
                        context.getResources().getDimensionPixelSize(Dimens.widget_background_width),
                        context.getResources().getDimensionPixelSize(this.pageHeight));

                // Integer.MIN_VALUE is Glide's original-size marker, and get() blocks until the
                // download finishes or fails. A failure is logged, and the page is still built
                // without a background.
                Bitmap myBitmap = com.bumptech.glide.Glide.with(context.getApplicationContext())
                        .load(url)
                        .asBitmap()
                        .dontAnimate()
                        .into(Integer.MIN_VALUE,Integer.MIN_VALUE)
                        .get();

                // Set as loaded, without the rounding the grid items get.
                mView.setImageViewBitmap(Ids.widget_page_background, myBitmap);
            } catch (InterruptedException | ExecutionException e1) {
                Log.e("ODP","Something went wrong with the image loading: ", e1);
            }
        }

        //TEXTS
        BannerText teaserText = banner.getText();
        // All four texts and the start point are dereferenced below with no null check, so the
        // feed has to supply each of them for every banner.
        BannerText headLineText = banner.getHeadlineText();
        BannerText bodyText = banner.getBodyText();
        BannerText sublineText = banner.getSublineText();
        Point bodyStartPoint = banner.getTextBodyStartPoint();

        mView.setTextViewText(Ids.widgetText, teaserText.getText());
        mView.setTextViewText(Ids.widgetHeadline, headLineText.getText());
        mView.setTextViewText(Ids.widgetBodyText, bodyText.getText());
        mView.setTextViewText(Ids.widgetSublineText, sublineText.getText());

        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB. Any other string throws
        // IllegalArgumentException, which nothing here catches.
        mView.setTextColor(Ids.widgetText, Color.parseColor(teaserText.getColor()));
        mView.setTextColor(Ids.widgetHeadline, Color.parseColor(headLineText.getColor()));
        mView.setTextColor(Ids.widgetBodyText, Color.parseColor(bodyText.getColor()));
        mView.setTextColor(Ids.widgetSublineText, Color.parseColor(sublineText.getColor()));

        // Resize font size and padding according to visuals

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Feed sizes are applied as dp. setTextViewTextSize and setViewPadding need API 16.
            mView.setTextViewTextSize(Ids.widgetText, TypedValue.COMPLEX_UNIT_DIP,  teaserText.getTextSize());
            mView.setTextViewTextSize(Ids.widgetHeadline, TypedValue.COMPLEX_UNIT_DIP,headLineText.getTextSize());
            mView.setTextViewTextSize(Ids.widgetBodyText, TypedValue.COMPLEX_UNIT_DIP,bodyText.getTextSize());
            mView.setTextViewTextSize(Ids.widgetSublineText, TypedValue.COMPLEX_UNIT_DIP,sublineText.getTextSize());

            // The body start point, converted from dp to pixels, becomes the left and top padding
            // of the page container. Right and bottom padding are reset to 0.
            mView.setViewPadding(Ids.widget_page_container,
                    (int) Utils.dpToPx(this.context, bodyStartPoint.getX()),
                    (int) Utils.dpToPx(this.context, bodyStartPoint.getY()),
                    0,
                    0);

        } else {
            // Below API 16, the size goes through TextView.setTextSize(float), which reads its
            // argument as sp, so each feed value is first passed through Utils.spToDp.
            mView.setFloat(Ids.widgetText,"setTextSize", Utils.spToDp(this.context, teaserText.getTextSize()));
            mView.setFloat(Ids.widgetHeadline,"setTextSize", Utils.spToDp(this.context, headLineText.getTextSize()));
            mView.setFloat(Ids.widgetBodyText,"setTextSize", Utils.spToDp(this.context, bodyText.getTextSize()));
            mView.setFloat(Ids.widgetSublineText,"setTextSize", Utils.spToDp(this.context, sublineText.getTextSize()));

            // INVISIBLE, unlike GONE, keeps the view's space in the layout. With its width and
            // height set to the start point, this spacer pushes the text the way the padding does
            // on newer versions.
            mView.setViewVisibility(Ids.widget_page_padding, View.INVISIBLE);
            mView.setInt(Ids.widget_page_padding,"setWidth", (int) Utils.dpToPx(this.context, bodyStartPoint.getX()));
            mView.setInt(Ids.widget_page_padding,"setHeight", (int) Utils.dpToPx(this.context, bodyStartPoint.getY()));
        }

        // Built exactly as in the grid factory. If the link is missing or unparsable, the value
        // stays empty and still reaches Utils.withScheme.
        String teaserURL = "";
        if(!Utils.isEmpty(banner.getUrl())) {
            try {
                Uri uri = Uri.parse(banner.getUrl());
                Uri.Builder uriBuilder = new Uri.Builder();
                // Same URL rebuild as the grid: only scheme, authority, path, the tracking
                // parameter and the non-empty xtor, cs, cn, utm_source and utm_campaign are kept.
                uriBuilder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath());
                if(!Utils.isEmpty(uri.getQueryParameter("xtor"))){
                    uriBuilder.appendQueryParameter("xtor", uri.getQueryParameter("xtor"));
                }
                uriBuilder.appendQueryParameter(BannerWidgetConfig.getInstance().getAppTrackingString(), BannerWidgetConfig.getInstance().getAppVersionName());

                if(!Utils.isEmpty(uri.getQueryParameter("cs"))){
                    uriBuilder.appendQueryParameter("cs",uri.getQueryParameter("cs"));
                }
                if(!Utils.isEmpty(uri.getQueryParameter("cn"))){
                    uriBuilder.appendQueryParameter("cn",uri.getQueryParameter("cn"));
                }
                if(!Utils.isEmpty(uri.getQueryParameter("utm_source"))){
                    uriBuilder.appendQueryParameter("utm_source",uri.getQueryParameter("utm_source"));
                }
                if(!Utils.isEmpty(uri.getQueryParameter("utm_campaign"))){
                    uriBuilder.appendQueryParameter("utm_campaign",uri.getQueryParameter("utm_campaign"));
                }

                teaserURL = uriBuilder.toString();

            } catch (Exception e) {
                Log.e("ODP","Something went wrong with the URL encoding: " +banner.getUrl(), e);
                e.printStackTrace();
            }
        }


        Log.d("ODP","Teaser URL: " + teaserURL);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The url extra is what a click hands on. The position extra identifies the page within
        // the rotator list.
        bundle.putString("url", Utils.withScheme(teaserURL));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(bundle);

        // The whole page container is the click target, so a tap anywhere on the page sends this
        // item's extras.
        mView.setOnClickFillInIntent(Ids.widget_page_container, fillInIntent);

        return mView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // A separate layout from the grid's loading item. The host shows it while getViewAt blocks
        // on the image download.
        return new RemoteViews(this.context.getPackageName(), Layouts.widget_loading);
    }

    @Override
    public long getItemId(int position) {
        // Equal to the position, which matches hasStableIds only while the list order stays the
        // same.
        return position;
    }

}
