package org.calnodor.util;

import java.util.Locale;

/**
 * Helper methods for suffix related things on Strings.
 */
public abstract class StringSuffixUtils
{


    /**
     * Checks if a String ends with a suffix, ignoring case. Returns false if either argument is null.
     */
    public static boolean endsWithIgnoreCase(String string, String suffix)
    {

        if(string == null) {
            return false;
        } else {
            if(suffix == null) {
                return false;
            } else if(string.endsWith(suffix)) {
                return true;
            } else if(string.length() < suffix.length()) {
                return false;
            } else {
                String stringEnding = string.substring(string.length() - suffix.length());
                // Compares lower-cased forms. For example, "Photo.JPG" with ".jpg" gives ".jpg"
                // equals ".jpg", which is true.
                return stringEnding.toLowerCase(Locale.ROOT).equals(suffix.toLowerCase(Locale.ROOT));
            }
        }
    }
}
