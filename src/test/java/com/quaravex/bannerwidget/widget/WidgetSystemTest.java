/*
 * Exercises the widget's system-facing parts: boot and connectivity changes, enabling providers
 * after an app update, and the background update service. Boot schedules a connection job. When
 * that job runs it listens for connectivity broadcasts and, once online, sends widget update
 * broadcasts. The update service, started by intent, hands its work to the job scheduler; that
 * work fetches the feed, reports a processResult broadcast and re-arms a service alarm, while
 * offline it does neither.
 */
package com.quaravex.bannerwidget.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaravex.bannerwidget.widget.cache.BannerRotator;
import com.quaravex.testing.ShadowJobWorkScheduler;
import com.quaravex.testing.StubServerRule;

import co.za.vodacom.android.app.music.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WidgetSystemTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only broadcasts with the standard widget update action, whatever component they target.
     */
    private List<Intent> widgetUpdatesSent() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())).collect(Collectors.toList());
    }

    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured once at construction as the active network, so setOnline(true) can restore it after
     * going offline.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    private static List<ShadowAlarmManager.ScheduledAlarm> updateAlarms(ShadowAlarmManager alarms) {
        // Keeps only alarms whose pending intent starts a service, which is how the update service
        // is re-armed.
        return alarms.getScheduledAlarms().stream().filter(alarm -> shadowOf(alarm.operation).isService()).collect(Collectors.toList());
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void afterBootTheConnectionJobRegistersForConnectivityAndUpdatesEveryProvider() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id));
        StubServerRule.drainAsyncTasks();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling existing jobs ensures the job found below was scheduled by the boot
        // broadcast.
        scheduler.cancelAll();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        StubServerRule.advance(0);
        // The job id is the hash code of its tag string, so looking it up that way finds it.
        JobInfo job = scheduler.getPendingJob("WIDGET_CONNECTION_TAG".hashCode());
        assertEquals(WidgetConnectionService.class.getName(), job.getService().getClassName());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());

        // Runs the job as the system would, with parameters built directly from the pending job's
        // id and extras.
        Robolectric.buildService(WidgetConnectionService.class).create().get()
                .onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // While offline, the connectivity broadcast triggers no widget update.
        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        StubServerRule.advance(0);
        assertTrue(widgetUpdatesSent().isEmpty());

        setOnline(true);
        // Back online, one broadcast sends four updates, and the one for WidgetProvider4x2 lists
        // just the placed widget.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        StubServerRule.advance(0);
        List<Intent> updates = widgetUpdatesSent();
        assertEquals(4, updates.size());
        Intent update4x2 = updates.stream().filter(intent -> intent.getComponent().getClassName().equals(WidgetProvider4x2.class.getName()))
                .findFirst().get();
        assertArrayEquals(new int[]{id}, update4x2.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void anAppUpdateEnablesTheProvidersOnceAndDisables5x2OnNarrowScreens() {
        PackageManager packages = app.getPackageManager();
        ComponentName provider4x1 = new ComponentName(app, WidgetProvider4X1.class);
        ComponentName provider5x2 = new ComponentName(app, WidgetProvider5x2.class);
        Intent updated = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        // The first package-replaced broadcast leaves both providers enabled.
        app.sendBroadcast(updated);
        StubServerRule.advance(0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(provider4x1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(provider5x2));

        // After 4x1 is disabled by hand and the screen narrowed to 300 dp, the second broadcast
        // does not re-enable 4x1 and turns 5x2 off for the narrow width.
        packages.setComponentEnabledSetting(provider4x1, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        RuntimeEnvironment.setQualifiers("w300dp");
        app.sendBroadcast(updated);
        StubServerRule.advance(0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(provider4x1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(provider5x2));
    }

    @Test
    public void offlineTheUpdateServiceNeitherLoadsNorReArms() {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id));
        StubServerRule.drainAsyncTasks();
        BannerRotator.getInstance().clearSlot(id);
        setOnline(false);
        // Called directly with no network, the service leaves the cleared slot empty and sets no
        // service alarm.
        Robolectric.buildService(WidgetUpdateService.class).create().get()
                .onHandleWork(WidgetUpdateService.createIntent(app, id, WidgetProvider4x2.class, "4x2"));
        assertFalse(BannerRotator.getInstance().hasBanners(id));
        assertTrue(updateAlarms(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))).isEmpty());
    }

    @Test
    @Config(shadows = ShadowJobWorkScheduler.class)
    public void startedWithItsIntentTheUpdateServiceFetchesTheFeedTellsTheProviderAndReArmsItsAlarm() throws Exception {
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider4x2.class, R.layout.widget_4x2);
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id));
        StubServerRule.drainAsyncTasks();
        // Clearing the slot and the recorded broadcasts means the banners and the last broadcast
        // checked below come only from this run.
        BannerRotator.getInstance().clearSlot(id);
        shadowOf(app).clearBroadcastIntents();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        app.startService(WidgetUpdateService.createIntent(app, id, WidgetProvider4x2.class, "4x2"));
        // Started by its intent, the service stops itself and leaves its work as a pending job,
        // which the scheduler shadow then runs on a fresh service instance.
        WidgetUpdateService started = Robolectric.buildService(WidgetUpdateService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(started).isStoppedBySelf());
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().stream()
                .filter(pending -> pending.getService().getClassName().equals(WidgetUpdateService.class.getName())).findFirst().get();
        ((ShadowJobWorkScheduler) Shadow.extract(scheduler)).run(job, Robolectric.buildService(WidgetUpdateService.class).create().get());
        // Waits for both the reloaded banners and the re-armed service alarm.
        StubServerRule.idleUntil(() -> BannerRotator.getInstance().hasBanners(id) && !updateAlarms(alarms).isEmpty());

        assertEquals("4x2", BannerRotator.getInstance().getWidgetContent(id).getWidgetSize());
        // The last broadcast reports the result back with the widget's id.
        Intent result = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("processResult", result.getAction());
        assertEquals(id, result.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = updateAlarms(alarms).get(0);
        // Adding 500 ms before dividing rounds to the nearest second; for example 10,799,700 ms
        // becomes 10,800 s, three hours.
        assertEquals(3 * 3600, (alarm.getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000);
        // The alarm restarts the same service for the same widget.
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(WidgetUpdateService.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
