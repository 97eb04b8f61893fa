package rikka.appops;

/**
 * The usage history page's rows: a summary of the report, then one row per op group. tag is the
 * page, which the rows tell when a group is tapped.
 */
public final class UsageAdapter extends IndexedItemAdapter {

    public interface Listener {
        void onRefreshingChanged(boolean refreshing);

        void openTimeline(int index);
    }
}
