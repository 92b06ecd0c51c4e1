/*
 * Checks the items that WidgetService's view factory builds for placed widgets: pager pages, list
 * teasers and horizontal grid items. Each item is requested off the main thread as a launcher
 * would and inflated into a real view, so its images, texts, colours, sizes and padding can be
 * checked. Its click fill-in intent is dug out of the RemoteViews by reflection to check the URL
 * or position it carries.
 */
package com.quaravex.bannerwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.testing.StubServerRule;

import co.za.vodacom.android.app.music.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetItemsTest {

    /**
     * The click URL that the first page and the first grid item are expected to carry, with extra
     * query parameters after the page path.
     */
    private static final String ARTICLE_1 =
            "http://127.0.0.1/pages/article1.html?xtor=AD-1&odp_widget=2.0.22&utm_source=widget&utm_campaign=banner1";

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private int place(Class<? extends BannerWidgetProvider> provider, int layout) {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout);
        // Waits for the banners, then drains async work so the widget is fully loaded before items
        // are requested.
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id));
        StubServerRule.drainAsyncTasks();
        return id;
    }

    /** Asks WidgetService for an item as a launcher does, from a background thread, and shows it. */
    private RemoteViews item(int id, String adapterType, int position) {
        Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra("adapterType", adapterType).putExtra("widgetPageHeight", R.dimen.widget_background_height_2x);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.buildService(WidgetService.class, intent).create().get().onGetViewFactory(intent);
        // The stub feed yields two banners, so each adapter type asked for here reports two items.
        assertEquals(2, factory.getCount());
        // The one-element array lets the lambda hand its result back, and idleUntil waits for the
        // launcher thread to finish before the result is read.
        RemoteViews[] views = {null};
        Thread launcher = new Thread(() -> views[0] = factory.getViewAt(position));
        launcher.start();
        StubServerRule.idleUntil(() -> !launcher.isAlive());
        return views[0];
    }

    private View show(RemoteViews views) {
        // Inflates the remote views into a throwaway FrameLayout parent to get real views to
        // inspect.
        return views.apply(app, new FrameLayout(app));
    }

    /** The fill-in intent that a tap on the view adds to the collection's click template. */
    private static Intent fillIn(RemoteViews views, int viewId) throws Exception {
        // Reads the private action list of RemoteViews, finds the SetOnClickResponse for the view
        // and returns its response's fill-in intent, or null when the view has none; this relies
        // on framework field names.
        Field actions = RemoteViews.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        for (Object action : (List<?>) actions.get(views)) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && field(action, "mViewId").equals(viewId)) {
                return (Intent) field(field(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Walks from the object's class up through its superclasses, since the field may be
        // declared on a parent, and throws only when no class in the chain has it.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static float dp(int value) {
        // Converts dp to pixels with the test display's metrics, so expectations follow the
        // configured density.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void aPageShowsItsBackgroundStyledTextsAndOpensItsRebuiltUrl() throws Exception {
        RemoteViews views = item(place(WidgetProvider4x2.class, R.layout.widget_4x2), "pager", 0);
        View page = show(views);
        assertTrue(((ImageView) page.findViewById(R.id.widget_page_background)).getDrawable() instanceof BitmapDrawable);
        TextView headline = page.findViewById(R.id.widgetHeadline);
        assertEquals("Headline 1", headline.getText().toString());
        assertEquals(0xFFFFEB3B, headline.getCurrentTextColor());
        assertEquals(dp(16), headline.getTextSize(), 0.01);
        assertEquals("Subline 1", ((TextView) page.findViewById(R.id.widgetSublineText)).getText().toString());
        View container = page.findViewById(R.id.widget_page_container);
        // Padding in pixels is a whole number, so the expected dp values are truncated to int.
        assertEquals((int) dp(8), container.getPaddingLeft());
        assertEquals((int) dp(4), container.getPaddingTop());
        assertEquals(ARTICLE_1, fillIn(views, R.id.widget_page_container).getStringExtra("url"));
        assertEquals(0, fillIn(views, R.id.widget_page_container).getIntExtra("position", -1));
    }

    @Test
    public void teasersAndGridItemsShowRoundedImagesAndCarryTheirClick() throws Exception {
        int list = place(WidgetProvider4x3.class, R.layout.widget_4x3);
        // Index 1 is set before asking for the teaser at position 1; its click carries that
        // position but no URL, while the grid item below carries the rebuilt URL.
        BannerRotator.getInstance().setIndex(list, 1);
        RemoteViews teaser = item(list, "list", 1);
        assertTrue(((ImageView) show(teaser).findViewById(R.id.teaserListImage)).getDrawable() instanceof BitmapDrawable);
        assertEquals(1, fillIn(teaser, R.id.teaserListImage).getIntExtra("position", -1));
        assertNull(fillIn(teaser, R.id.teaserListImage).getStringExtra("url"));

        RemoteViews gridItem = item(place(WidgetProvider4X1.class, R.layout.widget_4x1), "horizontalList", 0);
        assertTrue(((ImageView) show(gridItem).findViewById(R.id.teaserListImage)).getDrawable() instanceof BitmapDrawable);
        assertEquals(ARTICLE_1, fillIn(gridItem, R.id.teaserListImage).getStringExtra("url"));
    }
}
