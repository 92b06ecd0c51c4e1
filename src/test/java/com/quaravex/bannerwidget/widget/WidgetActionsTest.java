/*
 * Drives a placed 4x2 widget through its user actions: paging buttons, reload, teaser and URL
 * broadcasts, and deletion. Each test first places the widget and waits until its banners are
 * drawn. It then taps a view or sends an action broadcast to the provider, and checks the
 * rotator's index, the views, the analytics log, started activities or scheduled alarms.
 */
package com.quaravex.bannerwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.odp.SplashActivity;
import com.quaravex.testing.StubServerRule;

import co.za.vodacom.android.app.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetActionsTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the widget placed by place(); broadcast() and the index checks need it set first.
     */
    private int id;

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Places a 4x2 widget and waits until it is drawn with its banners. */
    private View place() {
        id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        // Also waits for at least two scheduled alarms, so scheduling has finished before the
        // widget's view is read.
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id) && alarms().getScheduledAlarms().size() >= 2);
        StubServerRule.drainAsyncTasks();
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private void tap(View widget, int viewId) {
        // performClick triggers the click set on the remote view; advance(0) follows so its
        // effects are in place before the caller asserts.
        widget.findViewById(viewId).performClick();
        StubServerRule.advance(0);
    }

    private void broadcast(String action, Intent extras) {
        // Addressed explicitly to WidgetProvider4x2 and carrying the placed widget's id, with the
        // action's own extras merged in.
        app.sendBroadcast(new Intent(app, WidgetProvider4x2.class).setAction(action).putExtras(extras).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        StubServerRule.advance(0);
    }

    private static boolean tracked(String pageType) {
        // Looks in the "FA" log tag for "PT=<type>;"; the trailing semicolon stops, for example, a
        // check for "Click_Next" from matching a log for "Click_Next_Page".
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.contains("PT=" + pageType + ";"));
    }

    @Test
    public void nextAndPreviousWrapAroundAndAreTracked() {
        View widget = place();
        // With two banners the index goes from 0 to 1, then wraps from 1 to 0 on next and from 0
        // back to 1 on previous.
        tap(widget, R.id.widget_pager_next_button);
        assertEquals(1, BannerRotator.getInstance().getIndex(id));
        tap(widget, R.id.widget_pager_next_button);
        assertEquals(0, BannerRotator.getInstance().getIndex(id));
        tap(widget, R.id.widget_pager_previous_button);
        assertEquals(1, BannerRotator.getInstance().getIndex(id));
        assertTrue(tracked("Click_Next_Page"));
        assertTrue(tracked("Click_Previous_Page"));
    }

    @Test
    public void theButtonsCarryWordsAndReloadIsWideEnoughForItsWord() {
        View widget = place();
        assertEquals("Previous", ((TextView) widget.findViewById(R.id.widget_pager_previous_button)).getText().toString());
        assertEquals("Next", ((TextView) widget.findViewById(R.id.widget_pager_next_button)).getText().toString());
        TextView reload = widget.findViewById(R.id.widget_page_reload_button);
        assertEquals("Reload", reload.getText().toString());
        // WRAP_CONTENT lets the reload button grow to fit its word instead of keeping a fixed
        // width.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, reload.getLayoutParams().width);
    }

    @Test
    public void reloadShowsTheAnimationFetchesAgainAndStopsAfterTheAnimationTime() {
        View widget = place();
        // Starting from index 1 makes the reset to 0 after the refetch observable.
        BannerRotator.getInstance().setIndex(id, 1);
        tap(widget, R.id.widget_page_reload_button);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_page_reload_anim).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_page_reload_button).getVisibility());
        assertTrue(tracked("Click_Reload_Page"));
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().getIndex(id) == 0);

        StubServerRule.drainAsyncTasks();
        // Fires only the alarms due within five seconds and leaves later ones scheduled, then
        // checks that the button is back and the animation hidden.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() - System.currentTimeMillis() < 5000) {
                alarms().fireAlarm(alarm);
            }
        }
        StubServerRule.advance(0);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_page_reload_button).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_page_reload_anim).getVisibility());
    }

    @Test
    public void aTeaserIsSelectedAndAUrlOpensTheAppsDeepLinkActivity() {
        place();
        // Position 1 in the teaser broadcast becomes the rotator's current index.
        broadcast("openTeaser", new Intent().putExtra("position", 1));
        assertEquals(1, BannerRotator.getInstance().getIndex(id));

        broadcast("openUrl", new Intent().putExtra("url", "http://127.0.0.1/pages/article1.html?odp_widget=2.0.22"));
        // The URL goes to SplashActivity as a VIEW intent with a startUrl extra and the DEEPLINK
        // category.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1/pages/article1.html?odp_widget=2.0.22", started.getStringExtra("startUrl"));
        assertTrue(started.hasCategory("com.quaravex.bannerwidget.widget.DEEPLINK"));
    }

    @Test
    public void deletingClearsTheSlotAndItsPaging() {
        place();
        // Deleting removes exactly one of the scheduled alarms and empties the widget's slot.
        int before = alarms().getScheduledAlarms().size();
        app.sendBroadcast(new Intent(app, WidgetProvider4x2.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        StubServerRule.advance(0);
        assertFalse(BannerRotator.getInstance().hasBanners(id));
        assertEquals(before - 1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void withoutBannersEachActionFetchesTheFeed() {
        place();
        for (String action : new String[]{"nextPage", "previousPage", "openUrl", "openTeaser"}) {
            // Emptying the slot before each action shows that every action, paging or opening,
            // refetches the feed when there are no banners; no activity is started, so openUrl
            // does not open its URL then.
            BannerRotator.getInstance().clearSlot(id);
            broadcast(action, new Intent().putExtra("url", "http://127.0.0.1/pages/article1.html"));
            StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id));
        }
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
