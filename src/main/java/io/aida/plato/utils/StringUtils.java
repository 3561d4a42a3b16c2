/*
 * Static, null-tolerant text checks. isEmpty treats null and zero length alike, while hasText also
 * rejects text that trims to nothing, such as three spaces.
 */
package io.aida.plato.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** Holds more than white space. */
    public static boolean hasText(CharSequence text) {
        return text != null && text.toString().trim().length() > 0;
    }
}
