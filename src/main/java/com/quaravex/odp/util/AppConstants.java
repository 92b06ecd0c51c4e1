/*
 * Groups app-wide constants; nested classes hold notification ids.
 */
package com.quaravex.odp.util;

public class AppConstants {

    public static class NotificationIds {
        public static final int DOWNLOAD = 0;
    }
}
