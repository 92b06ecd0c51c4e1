/*
 * Stateless static helpers for display units, image URLs, and screen and service checks.
 * buildImageUrl relies on withScheme, and isSmallScreen compares the whole display's pixel size
 * against the design size in Constants.
 */
package com.quaravex.bannerwidget.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Utility methods for unit conversion, URLs, screen size and services.
 */
public class Utils {

    /**
     * Scales by the display density: 16 dp at density 2.0 gives 32.0 px.
     */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * With scaledDensity 3.0 and density 2.0, 12 sp gives 12 / 3.0 * 2.0 = 8.0.
     */
    public static float spToDp(Context context, int sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return sp / metrics.scaledDensity * metrics.density;
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    public static String withScheme(String url) {

        if (url != null) {
            if (url.startsWith(Constants.SCHEME)) {
                return url;
            }
            return String.format("%1$s%2$s%3$s", url.startsWith(Constants.DOUBLE_SLASH) ? new Object[]{Constants.SCHEME, Constants.COLON, url} : new Object[]{Constants.SCHEME, Constants.SCHEME_SEPARATOR, url});
        }
        return url;
    }

    public static String buildImageUrl(String templateUrl, int width, int height) {
        String template = templateUrl.replace("{width}", String.valueOf(width));
        template = template.replace("{height}", String.valueOf(height));
        template = template.replace("{suffix}", "png");
        return withScheme(template);
    }

    private static float getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static float getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * True only when both pixel sizes are non-zero and the screen is under 720 wide and 960 high:
     * 480 by 800 is small, 720 by 1280 is not.
     */
    public static boolean isSmallScreen(){
        float sh = getScreenHeight();
        float sw = getScreenWidth();
        if (sw != 0 && sh != 0 && sh < Constants.DESIGN_HEIGHT && sw < Constants.DESIGN_WIDTH) {
            return true;
        }
        return false;
    }

    /**
     * Determine if the service is running.
     *
     * @param context Context
     * @param serviceClass The service for which status should be checked
     * @return Flag indicating if the service is running
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
