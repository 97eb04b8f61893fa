/*
 * Shows the help preference screen, loaded from an XML resource, in the library's preference list.
 * It then adjusts the list's scrollbar and overscroll behaviour once the list has been created.
 */
package rikka.appops;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

public class HelpPreferenceFragment2 extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int preferencesRes = R.xml.helplib_preference;
        addPreferencesFromResource(preferencesRes);
    }

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The super call must come first, because it builds the RecyclerView that this method
        // changes and then returns.
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
        // 0 is View.SCROLLBARS_INSIDE_OVERLAY, so the scrollbar is drawn over the content inside
        // the padding.
        recyclerView.setScrollBarStyle(0);
        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        return recyclerView;
    }

}
