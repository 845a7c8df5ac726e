/*
 * Extracts the host name from a URL string: the text after the first "//" and before the next
 * colon, slash or end of string.
 */
package com.ixnebex.mobilewallet.utils;

public class UrlUtil {

    public static final String DOUBLE_SLASH = "//";

    public static final String COLON = ":";

    public static String extractHostName(String url) {

        // Without "//", indexOf gives -1, so scanning starts at index 1.
        int urlStart = url.indexOf(DOUBLE_SLASH) + DOUBLE_SLASH.length();
        int urlEnd = url.indexOf(COLON, urlStart);
        if (urlEnd < 0) {
            urlEnd = url.indexOf('/', urlStart);
        }
        if (urlEnd < 0) {
            urlEnd = url.length();
        }

        final String hostName = url.substring(urlStart, urlEnd);

        return hostName;
    }
}
