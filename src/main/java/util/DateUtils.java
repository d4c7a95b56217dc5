/*
 * Formats epoch timestamps as text in the device's default locale.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Formats epoch milliseconds with pattern; an empty pattern uses DEFAULT_PATTERN.
     */
    public static String format(String pattern, long time) {
        if (pattern == null || pattern.length() == 0) {
            pattern = DEFAULT_PATTERN;
        }
        // A new SimpleDateFormat is built on each call because that class is not thread-safe. For
        // example, format(null, 0) in UTC gives 1970-01-01 00:00.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
