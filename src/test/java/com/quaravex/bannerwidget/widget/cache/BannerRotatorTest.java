/*
 * Tests the banner rotator on feeds built as JSON strings and parsed as the update task does:
 * which banners a schedule lets through, how the section matching the widget's size supplies
 * settings, and how shuffling and the index behave. Schedules are built around the current time,
 * so a setup step keeps runs away from midnight and the end of a minute, and each test gets a
 * fresh singleton.
 */
package com.quaravex.bannerwidget.widget.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.quaravex.bannerwidget.widget.model.Feed;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Banner;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.Point;
import com.quaravex.bannerwidget.widget.model.section.metadata.content.common.PointTypeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BannerRotatorTest {

    /**
     * Each test instance builds a new rotator, so no slot state carries over between tests.
     */
    private final BannerRotator rotator = newRotator();

    /**
     * Time windows of a few minutes around now stay within one day, and are built and checked within one minute:
     * waits near midnight and in the last seconds of a minute.
     */
    @Before
    public void awayFromMidnight() throws InterruptedException {
        while (true) {
            Calendar now = Calendar.getInstance();
            // Minutes since midnight; for example 23:58 gives 1438, which is not below 1437, so
            // the loop sleeps ten seconds and checks again.
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            if (minute >= 3 && minute < 24 * 60 - 3 && now.get(Calendar.SECOND) < 55) {
                return;
            }
            Thread.sleep(10000);
        }
    }

    private static BannerRotator newRotator() {
        try {
            // Clearing the private static instance field by reflection makes getInstance create a
            // fresh rotator.
            java.lang.reflect.Field instance = BannerRotator.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return BannerRotator.getInstance();
    }

    /** A feed as the update task reads it, with one section of the given size and banners. */
    private static Feed feed(String size, String config, String... banners) {
        // config is spliced in just before content, so a non-empty value must end with a comma.
        String json = "{\"substructure\":[{\"substructure\":[{\"metadata\":{\"widgetParams\":{\"widgetSize\":\"" + size
                + "\",\"arrowsVisible\":true}," + config + "\"content\":[" + String.join(",", banners) + "]}}]}]}";
        // The date format matches the MM/dd/yyyy dates that schedule() writes.
        return new GsonBuilder().registerTypeAdapter(Point.class, new PointTypeAdapter()).setDateFormat("MM/dd/yyyy")
                .create().fromJson(json, Feed.class);
    }

    private static String banner(String url, String schedule) {
        // A null schedule leaves the field out.
        return "{\"enabled\":true,\"url\":\"" + url + "\"" + (schedule == null ? "" : ",\"schedule\":{" + schedule + "}") + "}";
    }

    private static String time(int minutesFromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutesFromNow);
        return new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime());
    }

    /**
     * dayOfWeek uses Calendar numbering, Sunday 1 to Saturday 7.
     */
    private static String schedule(int daysFrom, int daysTo, String timeFrom, String timeTo, int dayOfWeek) {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_YEAR, daysFrom);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DAY_OF_YEAR, daysTo);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        return "\"dateFrom\":\"" + format.format(from.getTime()) + "\",\"dateTo\":\"" + format.format(to.getTime())
                + "\",\"timeFrom\":\"" + timeFrom + "\",\"timeTo\":\"" + timeTo + "\",\"days\":[" + dayOfWeek + "]";
    }

    private List<String> urls(int slot) {
        return rotator.getBanners(slot).stream().map(Banner::getUrl).collect(Collectors.toList());
    }

    @Test
    public void onlyEnabledBannersInTheirDateRangeWeekdayAndTimeWindowAreShown() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        rotator.loadBannerGroup(1, feed("4x2", "",
                banner("always", null),
                "{\"enabled\":false,\"url\":\"disabled\"}",
                banner("now", schedule(-1, 1, time(-1), time(1), today)),
                banner("past", schedule(-3, -1, time(-1), time(1), today)),
                banner("other-weekday", schedule(-1, 1, time(-1), time(1), today % 7 + 1)),
                banner("later-today", schedule(-1, 1, time(1), time(2), today)),
                banner("over-midnight-now", schedule(-1, 1, time(2), time(1), today)),
                banner("over-midnight-not-now", schedule(-1, 1, time(1), time(-1), today))), "4x2");

        // "other-weekday" uses today % 7 + 1, so Saturday (7) maps to Sunday (1). The window from
        // 2 to 1 minutes ahead wraps past midnight and so contains now. The one from 1 minute
        // ahead to 1 minute ago also wraps but skips now. "later-today" starts a minute ahead.
        assertEquals(List.of("always", "now", "over-midnight-now"), urls(1));
    }

    @Test
    public void theSectionOfTheWidgetsSizeIsKeptAndItsSettingsAnswered() {
        // A 4x3 section does not match the 4x2 widget, so there are no banners, banners are
        // disabled and the duration falls back to the default of 10.
        rotator.loadBannerGroup(1, feed("4x3", "", banner("a", null)), "4x2");
        assertFalse(rotator.hasBanners(1));
        assertFalse(rotator.isBannerEnabled(1));
        assertEquals(10, rotator.getDisplayDuration(1));

        rotator.loadBannerGroup(1, feed("4x2", "", banner("a", null)), "4x2");
        assertTrue(rotator.isBannerEnabled(1));
        assertEquals(10, rotator.getDisplayDuration(1));
        // autoswipe in the section overrides the default duration.
        rotator.loadBannerGroup(2, feed("4x2", "\"autoswipe\":7,", banner("a", null)), "4x2");
        assertEquals(7, rotator.getDisplayDuration(2));
    }

    @Test
    public void shuffledContentChangesOrderAndTheIndexWrapsBothWays() {
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            banners.add(banner("b" + i, null));
        }
        rotator.loadBannerGroup(1, feed("4x2", "\"shuffleContent\":true,", banners.toArray(new String[0])), "4x2");
        // Twelve banners leave one chance in 12!, that is 479,001,600, that a shuffle keeps the
        // original order.
        assertNotEquals(List.of("b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9", "b10", "b11"), urls(1));

        rotator.loadBannerGroup(2, feed("4x2", "", banner("a", null), banner("b", null), banner("c", null)), "4x2");
        // With three banners, previous wraps from 0 to 2 and next wraps from 2 back to 0.
        rotator.previousIndex(2);
        assertEquals(2, rotator.getIndex(2));
        rotator.nextIndex(2);
        assertEquals(0, rotator.getIndex(2));
        rotator.nextIndex(2);
        assertEquals(1, rotator.getIndex(2));
    }
}
