package com.quaravex.bannerwidget.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.quaravex.bannerwidget.BannerWidgetResources.Colors;
import com.quaravex.bannerwidget.BannerWidgetResources.Dimens;
import com.quaravex.bannerwidget.widget.cache.BannerRotator;

/**
 * Shared RemoteViewsFactory that counts the banners BannerRotator holds for one widget. Subclasses
 * supply getViewAt.
 */
public class BaseRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    protected Context context;
    protected int widgetId = 0;

    public BaseRemoteViewsFactory(Context context, Intent intent){
        this.context = context;
        // With no widget ID extra, this becomes INVALID_APPWIDGET_ID, and the banner lookup uses
        // that ID.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    @Override
    public void onCreate() {
    }



    @Override
    public void onDestroy() {
        // In onDestroy() you should tear down anything that was setup for your data source,
        // eg. cursors, connections, etc.
    }

    @Override
    public int getCount() {
        return BannerRotator.getInstance().getBanners(widgetId).size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return null;
    }

    @Override
    public RemoteViews getLoadingView() {
        // You can create a custom loading view (for instance when getViewAt() is slow.) If you
        // return null here, you will get the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onDataSetChanged() {
        // This is triggered when you call AppWidgetManager notifyAppWidgetViewDataChanged
        // on the collection view corresponding to this factory. You can do heaving lifting in
        // here, synchronously. For example, if you need to process an image, fetch something
        // from the network, etc., it is ok to do it here, synchronously. The widget will remain
        // in its current state while work is being done here, so you don't need to worry about
        // locking up the widget.
    }

    /**
     * Returns a copy of the same size with rounded corners. ARGB_8888 keeps the cut-off corners
     * transparent.
     */
    protected Bitmap createRoundedBitmap(Bitmap bitmap, boolean isHighlighted) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        // The shader maps the bitmap at the origin, so any drawn shape shows the bitmap's own
        // pixels at those coordinates rather than a scaled copy.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        int radius = context.getResources().getDimensionPixelSize(Dimens.widget_teaser_radius);
        int border = context.getResources().getDimensionPixelSize(Dimens.widget_teaser_border);
        RectF imageRect;

        //Border
        if (isHighlighted) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(ContextCompat.getColor(this.context, Colors.widget_teaser_highlight));
            borderPaint.setStyle(Paint.Style.FILL);
            borderPaint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, borderPaint);
            // Both sizes are pixels. The image rect is inset by the border on every side, so the
            // border hides the bitmap's outer edge instead of shrinking it.
            imageRect = new RectF(border, border, bitmap.getWidth() - border, bitmap.getHeight() - border);
            // The inner radius is reduced so the curve follows the outer one. With radius 12 and
            // border 2, the image is drawn with radius 10.
            radius = radius - border;
        } else {
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        canvas.drawRoundRect(imageRect, radius, radius, paint);

        return output;
    }
}
