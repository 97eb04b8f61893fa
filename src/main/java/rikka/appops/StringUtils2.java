package rikka.appops;

import java.util.Collections;
import java.util.Iterator;

/** String joining as the callers use it. */
public final class StringUtils2 {

    /** The two texts joined; a null first text reads "null". */
    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String append(String first, Object second) {
        return concat(first, second);
    }

    /** An iterator over nothing. */
    public static <T> Iterator<T> getIterator() {
        return Collections.emptyIterator();
    }
}
