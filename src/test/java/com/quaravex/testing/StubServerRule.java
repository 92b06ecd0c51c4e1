package com.quaravex.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Starts stubs/server/StubServer on a copy of stubs/data for each test, and gives the tests the
 * app's singletons fresh, a device with free storage and a way to wait for background work.
 */
public class StubServerRule extends ExternalResource {

    private Path data;

    @Override
    protected void before() throws Throwable {
        for (String name : new String[]{"com.quaravex.odp.apis.police.AppVersionChecker",
                "com.quaravex.bannerwidget.network.auth.TokenManager",
                "com.quaravex.odp.util.analytics.AnalyticsTracker",
                "com.quaravex.bannerwidget.util.analytics.AnalyticsTracker",
                "com.quaravex.bannerwidget.widget.cache.BannerRotator"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Glide too keeps the application of the test that first used it.
        java.lang.reflect.Field glide = Class.forName("com.bumptech.glide.Glide").getDeclaredField("glide");
        glide.setAccessible(true);
        glide.set(null, null);
        java.lang.reflect.Field manager = Class.forName("com.bumptech.glide.manager.RequestManagerRetriever").getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(com.bumptech.glide.manager.RequestManagerRetriever.get(), null);
        // FileProvider keeps the folders of its first use, and each test has folders of its own.
        java.lang.reflect.Field roots = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        data = Files.createTempDirectory("stubdata");
        Path source = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(source.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server("start", data);
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
    }

    @Override
    protected void after() {
        // Tasks that a test leaves running would hold up the next test's tasks.
        drainAsyncTasks();
        stop();
    }

    public void stop() {
        try {
            server("stop", null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void server(String method, Path data) throws Exception {
        Class<?> server = Class.forName("StubServer");
        if (data == null) {
            server.getMethod(method).invoke(null);
        } else {
            server.getMethod(method, Path.class).invoke(null, data);
        }
    }

    /** Writes a data file of the running server. */
    public void write(String name, String content) throws IOException {
        Files.writeString(data.resolve(name), content);
    }

    public String read(String name) throws IOException {
        return Files.readString(data.resolve(name));
    }

    /** GETs a path of the server, for what it recorded. */
    public String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, letting background threads work, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the AsyncTasks queued so far, which run one after another, have finished. */
    public static void drainAsyncTasks() {
        // Twice: what the first round's results start on the main thread queues more tasks.
        for (int round = 0; round < 2; round++) {
            final boolean[] done = {false};
            new android.os.AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    done[0] = true;
                    return null;
                }
            }.execute();
            idleUntil(() -> done[0]);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper's clock run on, as time passes on the device. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
