/*
 * Configures the 4x2 widget for BannerWidgetProvider: a smaller layout on small screens, the 2x
 * background height resource, and reload turned on. Its "list" adapter type is the value that
 * WidgetService maps to TeaserRemoteViewsFactory.
 */
package com.quaravex.bannerwidget.widget;

import com.quaravex.bannerwidget.R;
import com.quaravex.bannerwidget.util.Utils;

/**
 * RemoteViews 4x2 widget provider.
 */
public class WidgetProvider4x2 extends BannerWidgetProvider {

    @Override
    protected int getLayoutId() {
        if(Utils.isSmallScreen()){
            return R.layout.widget_4x2_small;
        }
        return R.layout.widget_4x2;
    }

    @Override
    protected int getPageHeight() {
        return R.dimen.widget_background_height_2x;
    }

    @Override
    protected int getWidgetTypeResId() {
        return R.string.widget_type_4x2;
    }

    @Override
    protected String getAdapterType(){ return "list"; }

    @Override
    protected boolean isReloadEnabled() {
        return true;
    }

}
