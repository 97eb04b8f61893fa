package rikka.appops;

/**
 * The rows of one group's usage timeline: day headers and uses. tag is the page, which the rows
 * tell when an app is tapped.
 */
public final class UsageHistoryAdapter extends IndexedItemAdapter {

    public interface Listener {
        void openAppDetail(AppEntry app);

        void onLoadingChanged(boolean loading);
    }
}
