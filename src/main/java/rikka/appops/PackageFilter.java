package rikka.appops;

import java.util.ArrayList;

public final class PackageFilter {

    /**
     * Told the apps (UsageObserver: user and package) picked in the filter dialog.
     */
    public interface Listener {
        void onFilterChanged(ArrayList list);
    }
}
