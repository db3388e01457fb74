/*
 * Small string checks, plus a split on a literal separator, used by the other utilities.
 */
package kd.bos.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String helpers used across kd.bos.util.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for a non-empty string made of digits only.
     */
    public static boolean isNumericString(String str) {
        // The commons-lang3 check gives false for null and for "", and it accepts Unicode digits,
        // not only 0-9.
        return org.apache.commons.lang3.StringUtils.isNumeric(str);
    }

    /**
     * Splits str at each separator. When trim is true each piece is trimmed and empty pieces are
     * dropped, so "" gives no piece.
     */
    public static String[] split(String str, boolean trim, char separator) {
        List<String> pieces = new ArrayList<>();
        // Pattern.quote makes separators such as '.' or '|' match literally. The limit -1 keeps
        // trailing empty pieces, so "a,,b," with ',' gives a, "", b, "". str must not be null.
        for (String piece : str.split(Pattern.quote(String.valueOf(separator)), -1)) {
            String value = trim ? piece.trim() : piece;
            // With trim on, " a , ,b" gives only a and b. With trim off, every piece is kept,
            // empty ones included.
            if (!trim || !value.isEmpty()) {
                pieces.add(value);
            }
        }
        return pieces.toArray(new String[0]);
    }
}
