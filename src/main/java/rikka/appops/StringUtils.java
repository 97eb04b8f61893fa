/*
 * Splits text on any of several delimiter characters, and joins three strings.
 */
package rikka.appops;

import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    /**
     * Splits text at each of the delimiters, keeping empty parts: "a,,b" gives [a, "", b] and ""
     * gives [""].
     */
    public static List<String> split(String text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            for (char delimiter : delimiters) {
                if (text.charAt(i) == delimiter) {
                    parts.add(text.substring(start, i));
                    // start moves past the delimiter, so adjacent delimiters produce an empty
                    // part.
                    start = i + 1;
                    break;
                }
            }
        }
        // The tail after the last delimiter is always added, so n delimiters give n+1 parts: "a,"
        // gives [a, ""].
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * A null piece reads "null" through string concatenation.
     */
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
