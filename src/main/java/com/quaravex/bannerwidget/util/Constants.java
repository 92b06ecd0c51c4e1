/*
 * Shared values: the URL pieces used by Utils.withScheme, and the 720 by 960 pixel size below
 * which Utils.isSmallScreen reports a small screen.
 */
package com.quaravex.bannerwidget.util;

/**
 * Common constants.
 */
public class Constants {
    public static String SCHEME = "http";
    public static String COLON = ":";
    public static String DOUBLE_SLASH = "//";
    public static String SCHEME_SEPARATOR = "://";
    public static int LIMIT = 10;
    public static float DESIGN_WIDTH = 720f;
    public static float DESIGN_HEIGHT = 960f;
}
