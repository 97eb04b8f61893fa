package rikka.appops;

/**
 * The load statuses of a {@link Resource} as an ordered set, for the status tables of the pages'
 * observers: 1 (loaded), 2 (error), 3 (loading), at ordinals 0, 1 and 2.
 */
public final class EnumCompat {

    /** The first count statuses, in order. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int status) {
        return status - 1;
    }
}
