package rikka.appops;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import java.io.Serializable;
import java.util.Collection;

/** Text, number, argument and array helpers as the callers use them. */
public final class Host {

    /** A debug build skips the privileged service's checks; this build is not one. */
    public static boolean debug;

    /** Whether the privileged service is the root-module kind (Sui); the stand-in is not. */
    public static boolean useSui;

    /** The HTML as styled text (HtmlCompat flags; the last argument is the callers' default mask). */
    public static Spanned fromHtml(String source, int flags, Html.ImageGetter imageGetter, int mask) {
        return HtmlCompat.fromHtml(source, flags, imageGetter, null);
    }

    public static Spanned parseAsHtml(String source) {
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** Compares two values where null comes first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareValues(Comparable a, Comparable b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    /** A pixel size rounded to the nearest whole pixel. */
    public static int dpToPx(float px) {
        return Math.round(px);
    }

    /** Fragment arguments from key and value pairs (Parcelable, Serializable, String, int, boolean...). */
    @SafeVarargs
    public static Bundle makeArguments(Pair2<String, ?>... pairs) {
        Bundle bundle = new Bundle(pairs.length);
        for (Pair2<String, ?> pair : pairs) {
            Object value = pair.second;
            if (value == null) {
                bundle.putString(pair.first, null);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(pair.first, (Parcelable) value);
            } else if (value instanceof String) {
                bundle.putString(pair.first, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(pair.first, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(pair.first, (Long) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(pair.first, (Boolean) value);
            } else if (value instanceof Parcelable[]) {
                bundle.putParcelableArray(pair.first, (Parcelable[]) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(pair.first, (Serializable) value);
            } else {
                throw new IllegalArgumentException("Illegal value type " + value.getClass().getCanonicalName() + " for key \"" + pair.first + "\"");
            }
        }
        return bundle;
    }

    /**
     * The collection's items, read by its iterator, in the given array when it is large enough,
     * else in a new one (for collections whose own toArray comes here).
     */
    public static Object[] toArray(Collection<?> collection, Object[] array) {
        return kotlin.jvm.internal.CollectionToArray.toArray(collection, array);
    }
}
