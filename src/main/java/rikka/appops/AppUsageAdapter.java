package rikka.appops;

/**
 * The app icons in a group row of the usage history page.
 */
public final class AppUsageAdapter extends IndexedItemAdapter {
}
