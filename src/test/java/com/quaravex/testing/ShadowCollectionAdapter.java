package com.quaravex.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViewsAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRemoteViewsAdapter;

/**
 * A launcher fills a widget's collection views from WidgetService on background threads, where the
 * factories' blocking image loads run; Robolectric would fill them on the main thread. Under this
 * shadow the collection views stay empty, and the tests and the host ask WidgetService's
 * factories for the items from a background thread, as a launcher does. Nor is the adapter ever
 * ready: Robolectric would create WidgetService, running the main looper, while a widget update
 * is being applied, and an update posted meanwhile would be applied inside it and then lost.
 */
@Implements(RemoteViewsAdapter.class)
public class ShadowCollectionAdapter extends ShadowRemoteViewsAdapter {

    @Implementation
    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Implementation
    @Override
    protected int getCount() {
        return 0;
    }

    @Implementation
    @Override
    protected boolean isEmpty() {
        return true;
    }

    @Implementation
    @Override
    protected View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
