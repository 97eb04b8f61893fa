package rikka.appops;

/**
 * How an app row of a group shows its modes: plain, or marked as changed from the default.
 */
public final class AppEntryItem {
    public enum EntryStyle {
        DEFAULT, CHANGED
    }

    public static final EntryStyle DEFAULT = EntryStyle.DEFAULT;
    public static final EntryStyle CHANGED = EntryStyle.CHANGED;
}
