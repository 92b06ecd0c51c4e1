/*
 * Supplies the item views of a horizontal banner collection in a widget. For each position it
 * takes the banner from the BannerRotator list for this widget id, blocks while Glide fetches the
 * background at the grid item size, rounds it with the inherited createRoundedBitmap, and attaches
 * a click fill-in intent carrying the position and a rebuilt link. Count, item ids and lifecycle
 * come from BaseRemoteViewsFactory, so getCount and getViewAt read the same rotator list, which
 * can change between the two calls.
 */
package com.quaravex.bannerwidget.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.quaravex.bannerwidget.BannerWidgetConfig;
import com.quaravex.bannerwidget.BannerWidgetResources.Dimens;
import com.quaravex.bannerwidget.BannerWidgetResources.Ids;
import com.quaravex.bannerwidget.BannerWidgetResources.Layouts;
import com.quaravex.bannerwidget.util.Utils;
import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Banner;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class GridRemoteViewsFactory extends BaseRemoteViewsFactory {

    /**
     * Shown by the host while getViewAt is still working, and here that work includes a blocking
     * image download.
     */
    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), Layouts.widget_horizontal_item_loading);
    }

    public GridRemoteViewsFactory(Context context, Intent intent) {
        super(context, intent);
    }

	@Override
	public RemoteViews getViewAt(int position) {
        // The list is read again on every call rather than cached, so each view reflects the
        // rotator's current banners.
        List<Banner> banners = BannerRotator.getInstance().getBanners(widgetId);

        // A position at or past the end gives null. For example, with 3 banners, position 3 fails
        // because 3 < 4.
        if(banners.size() < position + 1){
            return null;
        }

		Banner banner = banners.get(position);
		RemoteViews rv = new RemoteViews(context.getPackageName(), Layouts.widget_new_horizontal_item);

        //THIS LOADS THE IMAGES
        if(banner.getBackgroundUrl() != null && !banner.getBackgroundUrl().isEmpty()){
            try {
                String url = Utils.buildImageUrl(banner.getBackgroundUrl(),
                        context.getResources().getDimensionPixelSize(Dimens.widget_grid_item_width),
                        context.getResources().getDimensionPixelSize(Dimens.widget_grid_item_height));
                // Integer.MIN_VALUE for both sizes is Glide's original-size marker, so the bitmap
                // keeps the size the server returns. get() blocks this thread until the load ends.
                // A failed load leaves the image view unset, but the item is still returned.
                Bitmap myBitmap = com.bumptech.glide.Glide.with(context.getApplicationContext())
                        .load(url)
                        .asBitmap()
                        .dontAnimate()
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();

                // Passing false means the whole bitmap is rounded with the full teaser radius and
                // no highlight border.
                rv.setImageViewBitmap(Ids.teaserListImage, createRoundedBitmap(myBitmap, false));

            } catch (InterruptedException | ExecutionException e1) {
                Log.e("ODP","Something went wrong with the image loading: ", e1);
            }
        }

        // This stays empty if the banner has no link or the rebuild throws, and the empty string
        // still goes through Utils.withScheme below.
        String teaserURL = "";
        if(!Utils.isEmpty(banner.getUrl())) {
            try {
                Uri uri = Uri.parse(banner.getUrl());
                Uri.Builder uriBuilder = new Uri.Builder();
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

        Log.d("ODP","Grid URL: " + teaserURL);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("url", Utils.withScheme(teaserURL));
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(bundle);

        // On a click, the framework merges this fill-in intent into the collection's pending
        // intent template, so the receiver gets the position and url extras. Only the image area
        // is clickable.
        rv.setOnClickFillInIntent(Ids.teaserListImage, fillInIntent);

		//you can also set your views via RemoteViews#set<WidgetClassName>

		return rv;
	}
}
