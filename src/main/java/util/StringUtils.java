package util;

/**
 * Substrings that never throw: indices are held inside the string, and an end before the start
 * gives "".
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String substringFrom(String s, int start) {
        return substringRange(s, start, s.length());
    }

    public static String substringRange(String s, int start, int end) {
        start = Math.max(0, Math.min(start, s.length()));
        end = Math.max(start, Math.min(end, s.length()));
        return s.substring(start, end);
    }
}
