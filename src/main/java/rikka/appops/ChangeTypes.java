package rikka.appops;

/** Payloads of partial list-row updates. */
public final class ChangeTypes {
    /** The whole row changed. */
    public static final Object DEFAULT = new Object();
    /** Only the row's selected state changed. */
    public static final Object SELECTION = new Object();
    /** Only the row's mode changed. */
    public static final Object MODE_CHANGED = new Object();
    /** The list's selection was cleared. */
    public static final Object SELECTION_CLEARED = new Object();
}
