/*
 * Collects string names for URL scheme parts and for version, campaign and UTM query parameters,
 * plus a default limit of 10 and a boxed constant one.
 */
package com.quaravex.odp.util;

public class UrlConstants {

    public static String HTTP_SCHEME = "http";
    public static String COLON = ":";
    public static String DOUBLE_SLASH = "//";
    public static String SCHEME_SEPARATOR = "://";

    public static int DEFAULT_LIMIT = 10;

    //Query parameters
    public static String VERSION_PARAM = "odp_version";
    public static String XTOR_PARAM = "xtor";

    //Campaign parameters
    public static String CAMPAIGN_SOURCE_PARAM = "cs";
    public static String CAMPAIGN_NAME_PARAM = "cn";

    // UTM campaign parameters
    public static String UTM_SOURCE_PARAM = "utm_source";
    public static String UTM_CAMPAIGN_PARAM = "utm_campaign";

    /**
     * Holds boxed Integer values rather than primitives.
     */
    public static class Values {
        public static final Integer ONE = 1;
    }
}
