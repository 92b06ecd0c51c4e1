/*
 * Checks what placing a widget does: the feed section of its size is loaded, and the widget is
 * drawn with its banner, body colour and paging buttons. A per-widget next-update job and two
 * alarms are scheduled, and the job, when run, reloads the same widget.
 */
package com.quaravex.bannerwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.testing.StubServerRule;

import co.za.vodacom.android.app.music.R;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void placingAWidgetLoadsItsSizesBannersAndDrawsIt() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        // Two alarms must be scheduled as well, not just the banners loaded.
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id)
                && shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size() >= 2);
        StubServerRule.drainAsyncTasks();

        assertEquals("4x2", BannerRotator.getInstance().getWidgetContent(id).getWidgetSize());
        assertEquals(2, BannerRotator.getInstance().getBanners(id).size());
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_banner_layout).getVisibility());
        assertEquals("ODP 4x2", ((TextView) widget.findViewById(R.id.widget_banner_text)).getText().toString());
        // The body background is a solid ColorDrawable of the expected colour.
        assertEquals(0xFF263238, ((ColorDrawable) widget.findViewById(R.id.widget_body_layout).getBackground()).getColor());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_pager_next_button).getVisibility());

        // The job id is the hash of the tag plus the widget id, so each widget gets its own job.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(("SCHEDULE_NEXT_UPDATE_TAG" + id).hashCode());
        assertEquals(ScheduleNextUpdateService.class.getName(), job.getService().getClassName());
        assertEquals(id, job.getExtras().getInt("appWidgetId"));
        assertEquals("4x2", job.getExtras().getString("feedTag"));
        // At most three hours, 10,800,000 ms, may pass before the job must run.
        assertEquals(3 * 3600 * 1000L, job.getMaxExecutionDelayMillis());
        ImageView bannerImage = widget.findViewById(R.id.widget_banner_image);
        // The banner image loads asynchronously, so the test waits for its bitmap.
        StubServerRule.idleUntil(() -> bannerImage.getDrawable() instanceof BitmapDrawable);
        long now = System.currentTimeMillis();
        // Each alarm is rounded to whole seconds from now; the two alarms are due about 2 s and 8
        // s later.
        List<Long> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .map(alarm -> (alarm.getTriggerAtMs() - now + 500) / 1000).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(2L, 8L), alarms);

        // The job, as the system runs it, updates the widget it was scheduled for.
        BannerRotator.getInstance().clearSlot(id);
        ScheduleNextUpdateService service = Robolectric.buildService(ScheduleNextUpdateService.class).create().get();
        // Runs the job with its own extras after the slot was cleared, so the reloaded banners
        // show that the job targets the widget and feed tag it was scheduled for.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id));
        assertEquals("4x2", BannerRotator.getInstance().getWidgetContent(id).getWidgetSize());
    }

    @Test
    public void eachPlacedWidgetHasANextUpdateOfItsOwn() {
        int first = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        int second = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4X1.class, R.layout.widget_4x1);
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(first) && BannerRotator.getInstance().hasBanners(second));
        StubServerRule.drainAsyncTasks();

        // Collects and sorts the widget id of every next-update job, to show both placed widgets
        // have one.
        List<Integer> scheduled = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .filter(job -> job.getService().getClassName().equals(ScheduleNextUpdateService.class.getName()))
                .map(job -> job.getExtras().getInt("appWidgetId")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(first, second), scheduled);
    }
}
