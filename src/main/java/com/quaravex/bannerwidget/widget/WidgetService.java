/*
 * Gives each widget collection the factory named by the intent's adapterType extra, built with the
 * application context.
 */
package com.quaravex.bannerwidget.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent i) {
        final String adapterType = i.getStringExtra("adapterType");
        // An adapterType other than "list", "horizontalList" or "pager" falls through to a null
        // factory.
        switch (adapterType){
            case "list":
                return new TeaserRemoteViewsFactory(getApplicationContext(), i);
            case "horizontalList":
                return new GridRemoteViewsFactory(getApplicationContext(), i);
            case "pager":
                return new PageRemoteViewsFactory(getApplicationContext(), i);
        }
        return null;
    }

}
