// Stand-in of the platform's kd.bos.dataentity.utils.StringUtils, written for this module: null-safe string tests and substrings.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Null, or an object whose text is blank. */
    public static boolean isBlank(Object o) {
        return o == null || isBlank(o.toString());
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** The part before the first separator; the whole string when it has none. */
    public static String substringBefore(String s, String sep) {
        if (isEmpty(s) || sep == null) {
            return s;
        }
        int at = s.indexOf(sep);
        return at < 0 ? s : s.substring(0, at);
    }

    /** The part after the first separator; "" when it has none. */
    public static String substringAfter(String s, String sep) {
        if (isEmpty(s)) {
            return s;
        }
        int at = sep == null ? -1 : s.indexOf(sep);
        return at < 0 ? "" : s.substring(at + sep.length());
    }

    /** The part before the last separator; the whole string when it has none. */
    public static String substringBeforeLast(String s, String sep) {
        if (isEmpty(s) || isEmpty(sep)) {
            return s;
        }
        int at = s.lastIndexOf(sep);
        return at < 0 ? s : s.substring(0, at);
    }

    /** The part after the last separator; "" when it has none. */
    public static String substringAfterLast(String s, String sep) {
        if (isEmpty(s)) {
            return s;
        }
        int at = isEmpty(sep) ? -1 : s.lastIndexOf(sep);
        return at < 0 ? "" : s.substring(at + sep.length());
    }
}
