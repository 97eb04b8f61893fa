/*
 * Decides whether the app list adapter is wrapped in AdWrapperAdapter, based on the license state
 * and a feature toggle. The decision is kept in sPaid so onResume can react when the license state
 * changes.
 */
package rikka.appops.utils;

import android.support.v7.widget.RecyclerView;

import rikka.appops.AdWrapperAdapter;
import rikka.appops.AppListFragment;
import rikka.appops.FeatureToggles;
import rikka.appops.LicenseChecker;
import rikka.appops.OriginalAdapter;

public class AdHelper {
    
    private static boolean sPaid;
    
    public static RecyclerView.Adapter onCreateAdapter(AppListFragment fragment, RecyclerView.Adapter adapter) {
        // The toggle forces the unpaid path even for paid users, so the wrapper is always applied
        // while it is on.
        sPaid = LicenseChecker.isPaid() && !FeatureToggles.isEnabled("always_show_ads");
        if (!sPaid) {
            return new AdWrapperAdapter(adapter);
        } else {
            return adapter;
        }
    }

    public static void onResume(AppListFragment fragment, OriginalAdapter adapter) {
        // With the toggle on, sPaid was forced false at creation, so comparing it with the real
        // license would wrongly look like a change.
        if (FeatureToggles.isEnabled("always_show_ads")) {
            return;
        }
        // Flipping sPaid keeps it matched to the adapter now shown. Going paid swaps the plain
        // adapter in place; going unpaid recreates the activity so onCreateAdapter wraps again.
        if (sPaid != LicenseChecker.isPaid()) {
            sPaid = !sPaid;

            if (sPaid) {
                fragment.mList.setAdapter(adapter);
            } else {
                fragment.getActivity().recreate();
            }
        }
    }
    
}
