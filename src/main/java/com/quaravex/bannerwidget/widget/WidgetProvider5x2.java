package com.quaravex.bannerwidget.widget;

import com.quaravex.bannerwidget.R;

/**
 * The functionality of the 5X2 widget is the same as the 4X2, but it uses
 * its own layout.
 */
public class WidgetProvider5x2 extends BannerWidgetProvider {

    @Override
    protected int getLayoutId() {
        // No small-screen variant; AppUpdatedReceiver disables this provider on screens that are
        // too narrow.
        return R.layout.widget_5x2;
    }

    @Override
    protected int getPageHeight() {
        // Same height resource as the 4x2 provider.
        return R.dimen.widget_background_height_2x;
    }

    @Override
    protected int getWidgetTypeResId() {
        // Reuses the 4x2 widget type, so it loads the feed's 4x2 section.
        return R.string.widget_type_4x2;
    }

    @Override
    protected String getAdapterType(){ return "list"; }

    @Override
    protected boolean isReloadEnabled() {
        return true;
    }

}
