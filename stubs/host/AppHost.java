/*
 * The host's part (Robolectric stands in for the device and its launcher): starts the stub
 * server, creates the app from its manifest, opens the launcher activity as a user's tap would,
 * answers what the app asks on screen and prints what each screen shows; then it places each of
 * the app's home-screen widgets and prints what they show. Run it with
 *
 *     mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Danswer=yes]
 *
 * An update dialog is answered No, or Yes with -Danswer=yes; permission requests are allowed.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * Runs the app inside one Robolectric test: run advances the main looper in 100 ms steps for up to
 * 20 seconds, reacts once to each new dialog, permission request and in-app activity start, and
 * stops when the current screen finishes. placeWidgets then creates each widget from its provider
 * XML and polls until the banner layout shows. It then asks WidgetService's factories for every
 * pager and item view, calling getViewAt on a separate thread while the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private final boolean answerYes = "yes".equals(System.getProperty("answer"));

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void run() throws Exception {
        StubServer.start(Paths.get("stubs/data"));
        Application app = RuntimeEnvironment.getApplication();
        // The device: mounted external storage and free space there and in the app's files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 19, 1 << 19);
        say("App created from the manifest: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        say("Screen: " + activity.getClass().getSimpleName());

        Dialog shown = null;
        ShadowActivity.PermissionsRequest answered = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                answer(dialog);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                say("Permission request " + request.requestCode + ": " + Arrays.toString(request.requestedPermissions) + " -> allowed");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                    if (next.getPackage() == null) {
                        say("Started outside the app: " + next + " " + next.getData());
                    }
                    continue;
                }
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                say("Screen: " + activity.getClass().getSimpleName());
            }
            if (activity.isFinishing()) {
                say("Screen closed: " + activity.getClass().getSimpleName());
                break;
            }
        }
        WebView webView = activity.findViewById(app.getResources().getIdentifier("webview", "id", app.getPackageName()));
        if (webView != null) {
            shadowOf(Looper.getMainLooper()).idle();
            say("Page: " + shadowOf(webView).getLastLoadedUrl());
        }
        placeWidgets(app);
    }

    /** Places each widget size on the home screen and prints what it shows, items included. */
    private void placeWidgets(Application app) throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
            Class<? extends AppWidgetProvider> provider = Class.forName(receiver.activityInfo.name).asSubclass(AppWidgetProvider.class);
            XmlResourceParser xml = app.getResources().getXml(receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
            while (xml.next() != XmlResourceParser.START_TAG) {
                // up to the appwidget-provider element
            }
            int id = shadowOf(manager).createWidget(provider, xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
            long end = System.currentTimeMillis() + 20000;
            View view = null;
            while (System.currentTimeMillis() < end && (view == null || !view.findViewById(id("widget_banner_layout")).isShown())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                view = shadowOf(manager).getViewFor(id);
            }
            TextView banner = view.findViewById(id("widget_banner_text"));
            say("Widget " + provider.getSimpleName() + " (" + receiver.loadLabel(app.getPackageManager()) + "): banner \"" + banner.getText() + "\", arrows "
                    + (view.findViewById(id("widget_pager_next_button")).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            java.lang.reflect.Method itemType = provider.getDeclaredMethod("getAdapterType");
            itemType.setAccessible(true);
            for (String adapterType : new String[]{"pager", (String) itemType.invoke(provider.getDeclaredConstructor().newInstance())}) {
                Intent intent = new Intent().setComponent(new ComponentName(app, "com.quaravex.bannerwidget.widget.WidgetService"))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("adapterType", adapterType)
                        .putExtra("widgetPageHeight", app.getResources().getIdentifier("widget_background_height_2x", "dimen", app.getPackageName()));
                RemoteViewsService service = (RemoteViewsService) Robolectric.buildService(
                        Class.forName("com.quaravex.bannerwidget.widget.WidgetService").asSubclass(RemoteViewsService.class), intent).create().get();
                // The factory comes straight from onGetViewFactory, so its onCreate is never
                // called. When Android's RemoteViewsService binds a new factory, it calls onCreate
                // before any items are requested.
                RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
                for (int position = 0; position < factory.getCount(); position++) {
                    final int at = position;
                    RemoteViews[] item = {null};
                    Thread launcher = new Thread(() -> item[0] = factory.getViewAt(at));
                    launcher.start();
                    while (launcher.isAlive()) {
                        shadowOf(Looper.getMainLooper()).idle();
                        Thread.sleep(10);
                    }
                    say("  " + adapterType + " item " + position + ": " + describe(item[0].apply(app, new FrameLayout(app))));
                }
            }
        }
    }

    private static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The texts and images a view shows. */
    private static String describe(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().length() == 0 ? "" : "\"" + ((TextView) view).getText() + "\" ";
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() == null ? "[no image] " : "[image] ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private void answer(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        say("Dialog: " + (message == null ? dialog : message.getText()));
        if (dialog instanceof AlertDialog) {
            int which = answerYes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
            if (((AlertDialog) dialog).getButton(which) == null || !((AlertDialog) dialog).getButton(which).isShown()) {
                which = AlertDialog.BUTTON_POSITIVE;
            }
            say("  answered: " + ((AlertDialog) dialog).getButton(which).getText());
            ((AlertDialog) dialog).getButton(which).performClick();
        }
    }

    private static void say(String line) {
        System.out.println("[host] " + line);
    }
}
