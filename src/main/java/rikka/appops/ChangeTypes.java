package rikka.appops;

/** Payloads of partial list-row updates. */
public final class ChangeTypes {
    /** The whole row changed. */
    public static final Object DEFAULT = new Object();
    /** Only the row's selected state changed. */
    public static final Object SELECTION = new Object();
}
