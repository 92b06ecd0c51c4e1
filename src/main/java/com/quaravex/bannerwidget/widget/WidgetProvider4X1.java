/*
 * Configures the 4x1 widget for BannerWidgetProvider: a smaller layout on small screens, the 1x
 * background height resource, and reload turned off. Its "horizontalList" adapter type is the
 * value that WidgetService maps to GridRemoteViewsFactory.
 */
package com.quaravex.bannerwidget.widget;

import com.quaravex.bannerwidget.R;
import com.quaravex.bannerwidget.util.Utils;

/**
 * RemoteViews 4x1 widget provider.
 */
public class WidgetProvider4X1 extends BannerWidgetProvider {

    @Override
    protected int getLayoutId() {
        if(Utils.isSmallScreen()){
            return R.layout.widget_4x1_small;
        }
        return R.layout.widget_4x1;
    }

    @Override
    protected int getPageHeight() {
        return R.dimen.widget_background_height_1x;
    }

    @Override
    protected int getWidgetTypeResId() {return R.string.widget_type_4x1; }

    @Override
    protected String getAdapterType() {
        return "horizontalList";
    }

    @Override
    protected boolean isReloadEnabled() {
        return false;
    }

}
