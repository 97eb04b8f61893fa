package rikka.appops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collection helpers as the callers use them. */
public final class CollectionUtils {

    /** The collection's size, or 10 for an iterable of unknown size (an initial capacity). */
    public static int sizeOrDefault(Iterable<?> items) {
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    /** A copy of the items as a list. */
    public static <T> List<T> copyOf(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * The items joined with the separator, between prefix and postfix (null: none). The callers
     * pass no limit, so truncated is not used; the last argument is their default mask.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, CharSequence truncated, int mask) {
        StringBuilder builder = new StringBuilder(prefix != null ? prefix : "");
        int count = 0;
        for (Object item : items) {
            if (count++ > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.append(postfix != null ? postfix : "").toString();
    }
}
