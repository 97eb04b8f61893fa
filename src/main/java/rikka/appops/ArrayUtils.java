package rikka.appops;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for arrays and lists, cursor columns, drawables and starting activities, as their callers
 * use them.
 */
public final class ArrayUtils {

    /** The value a lazy holder keeps until its initializer has run. */
    public static final Object UNINITIALIZED = new Object();

    public static <T> List<T> listOf(T[] items) {
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    public static <T> List<T> toList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return Arrays.asList(items);
    }

    public static <T> List<T> toReadOnlyList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return Collections.unmodifiableList(list);
    }

    public static <T> List<T> asUnmodifiable(List<T> list) {
        return Collections.unmodifiableList(list);
    }

    public static int getLastIndex(List<?> list) {
        return list.size() - 1;
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    /** Index of the value in the array, -1 when it is not there. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (ViewUtils.isEqual(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(Object[] array, Object value) {
        return indexOf(array, value) >= 0;
    }

    /**
     * Binary search in the first size keys (sorted): the index of key, or the bitwise complement
     * of the index where it would be inserted.
     */
    public static int binarySearch(long[] keys, int size, long key) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long value = keys[mid];
            if (value < key) {
                low = mid + 1;
            } else if (value > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return ~low;
    }

    /** The column's index; a missing column is an error naming it. */
    public static int getColumnIndex(Cursor cursor, String name) {
        return cursor.getColumnIndexOrThrow(name);
    }

    public static int columnIndex(Cursor cursor, String name) {
        return getColumnIndex(cursor, name);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    /** Starts the activity; when nothing handles the intent, the message is shown instead. */
    public static void startActivitySafely(Context context, Intent intent, String message) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Lets the user choose the app that handles the intent; the message when none can. */
    public static void startChooser(Context context, Intent intent, String message) {
        startActivitySafely(context, Intent.createChooser(intent, null), message);
    }

    public static void startActivityWithChooser(Context context, Intent intent, String message) {
        startChooser(context, intent, message);
    }
}
