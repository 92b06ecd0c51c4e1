package com.quaravex.testing;

import android.widget.RemoteViewsAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

/**
 * A launcher fills a widget's collection views from WidgetService on background threads, where the
 * factories' blocking image loads run. Robolectric would create WidgetService and fill them on the
 * main thread while a widget update is being applied, running the main looper there, so that an
 * update posted meanwhile would be applied inside it and then lost. Under this shadow the adapter
 * is never ready: the collection views stay empty, and the tests and the host ask WidgetService's
 * factories for the items from a background thread, as a launcher does.
 */
@Implements(RemoteViewsAdapter.class)
public class ShadowCollectionAdapter extends ShadowRemoteViewsAdapter {

    @Implementation
    @Override
    protected boolean isDataReady() {
        return false;
    }
}
