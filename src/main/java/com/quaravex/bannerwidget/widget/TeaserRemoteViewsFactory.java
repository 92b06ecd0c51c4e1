package com.quaravex.bannerwidget.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.quaravex.bannerwidget.BannerWidgetResources;
import com.quaravex.bannerwidget.util.Utils;
import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Banner;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class TeaserRemoteViewsFactory extends BaseRemoteViewsFactory {

    /**
     * Constructor of the TeaserRemoteViewsFactory
     *
     * @param context
     * @param intent
     */
    public TeaserRemoteViewsFactory(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), BannerWidgetResources.Layouts.widget_teaser_loading);
    }

    /**
     * Method getViewAt
     * Retrieve a stored banners of the teaser list
     * and convert then into a remote view,
     * in other words, a view that it is used
     * to populate the collection view widget
     * items
     *
     * @param position
     */
    @Override
    public RemoteViews getViewAt(int position) {

        List<Banner> bannerList = BannerRotator.getInstance().getBanners(widgetId);

        //If there's no banner at this position return a null view
        if (bannerList.size() < position + 1) {
            return null;
        }

        /**
         * Retrieve the banner at this position, and use
         * it to load an image from a image url
         * and set it into a RemoteView
         */
        Banner banner = bannerList.get(position);

        /**
         * Inflate the teaser container layout
         */
        RemoteViews news_teaser = new RemoteViews(context.getPackageName(), BannerWidgetResources.Layouts.widget_new_teaser_row);

        /**
         * Get Image and add it to the remoteview
         * if the image url is set
         */

        if (banner.getImageUrl() != null && !banner.getImageUrl().isEmpty()) {

            try {
                String imageUrl = Utils.buildImageUrl(
                        banner.getImageUrl(),
                        context.getResources().getDimensionPixelSize(BannerWidgetResources.Dimens.widget_teaser_width),
                        context.getResources().getDimensionPixelSize(BannerWidgetResources.Dimens.widget_teaser_height)
                );
                Bitmap bitmap = Glide.with(context.getApplicationContext())
                        .load(imageUrl)
                        .asBitmap()
                        .dontAnimate()
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();


                boolean selected = (position == BannerRotator.getInstance().getIndex(widgetId));
                Bitmap roundedBitmap = createRoundedBitmap(bitmap, selected);
                news_teaser.setImageViewBitmap(BannerWidgetResources.Ids.teaserListImage, roundedBitmap);

            } catch (InterruptedException | ExecutionException e) {
                Log.e("ODP", "Something went wrong with the image loading: ", e);
            }
        }

        /**
         * Prepare the data to be sent when the
         * teaser list item is clicked
         */
        Bundle teaserExtras = new Bundle();
        teaserExtras.putInt("position", position);

        Intent fillIntent = new Intent();
        fillIntent.putExtras(teaserExtras);

        /**
         * Set fill-in intent
         * When the teaser item is clicked, this
         * intent is merged into the template intent
         * before it is broadcasted
         */
        news_teaser.setOnClickFillInIntent(BannerWidgetResources.Ids.teaserListImage, fillIntent);

        return news_teaser;
    }


}
