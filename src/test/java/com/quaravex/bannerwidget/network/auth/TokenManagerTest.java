/*
 * Checks token handling against the stub server: a fetched access token is cached and reused until
 * it nears expiry, and a refused token request yields null while widget updates still run. Both
 * tests read and write the default shared preferences that the token manager and the update task
 * use.
 */
package com.quaravex.bannerwidget.network.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaravex.bannerwidget.widget.WidgetUpdateTask;
import com.quaravex.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats now plus the given millis as a UTC ISO-8601 timestamp with milliseconds, the expiry
     * format written into the stored token JSON below.
     */
    private static String expiringIn(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + millis));
    }

    @Test
    public void aTokenIsFetchedWithTheClientCredentialsAndReusedUntilAMinuteBeforeItExpires() {
        String token = TokenManager.getInstance().getAccessToken().getAccessToken();
        assertEquals(token, TokenManager.getInstance().getAccessToken().getAccessToken());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // A stored expiry 90 s ahead is outside the one-minute margin, so the same token comes
        // back; 30 s ahead is inside it, so a new token is fetched.
        preferences.edit().putString("accessTokeJson", "{\"access_token\":\"" + token + "\",\"expires\":\"" + expiringIn(90000) + "\"}").commit();
        assertEquals(token, TokenManager.getInstance().getAccessToken().getAccessToken());
        preferences.edit().putString("accessTokeJson", "{\"access_token\":\"" + token + "\",\"expires\":\"" + expiringIn(30000) + "\"}").commit();
        assertNotEquals(token, TokenManager.getInstance().getAccessToken().getAccessToken());
    }

    @Test
    public void aRefusedTokenIsNullAndTheFeedIsStillRequestedWithoutIt() throws Exception {
        // Changing the secret in the stub's police.json makes the server refuse the client
        // credentials, so no token is returned.
        server.write("police.json", server.read("police.json").replace("odp-widget-secret", "another-secret"));
        assertNull(TokenManager.getInstance().getAccessToken());

        // With the refused token the update leaves the stored URL at its preset "kept"; once the
        // secret is restored, the next update stores the feed's start page URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widget_odp_url", "kept").commit();
        WidgetUpdateTask.start(app);
        StubServerRule.drainAsyncTasks();
        assertEquals("kept", PreferenceManager.getDefaultSharedPreferences(app).getString("widget_odp_url", null));

        server.write("police.json", server.read("police.json").replace("another-secret", "odp-widget-secret"));
        WidgetUpdateTask.start(app);
        StubServerRule.drainAsyncTasks();
        assertEquals("http://127.0.0.1/pages/start.html", PreferenceManager.getDefaultSharedPreferences(app).getString("widget_odp_url", null));
    }
}
