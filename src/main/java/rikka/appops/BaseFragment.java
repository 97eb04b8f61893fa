/*
 * Base page for the app's fragments. It keeps a per-instance tag that survives recreation through
 * saved state. It holds every local broadcast receiver that it registers and unregisters them all
 * in onDestroy. When it starts, it passes the host's support action bar to setupActionBar.
 */
package rikka.appops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.function.BiConsumer;

public class BaseFragment extends Fragment {
    public String uniqueTag;
    public final ArrayList receivers = new ArrayList();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tag is stored under a fixed key that onCreate reads back after recreation.
        outState.putString("rikka.appops.BaseFragment.extra.UNIQUE_TAG", this.uniqueTag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            this.uniqueTag = savedInstanceState.getString("rikka.appops.BaseFragment.extra.UNIQUE_TAG");
        }

        // A tag is built only when none was restored; for example, a subclass rikka.appops.X whose
        // hashCode is 42 gets "rikka.appops.X@42".
        if (this.uniqueTag == null) {
            this.uniqueTag = getClass().getName() + "@" + hashCode();
        }
    }

    /**
     * Each receiver is kept in receivers so onDestroy can unregister it.
     */
    public final void registerReceiver(BiConsumer<Context, Intent> receiverFunction, String action) {
        IntentFilter filter = new IntentFilter(action);
        ConsumerReceiver receiver = new ConsumerReceiver(receiverFunction);
        // requireContext throws when the fragment is not attached, so receivers can only be
        // registered while attached.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    /** The activity this page is in, as the type the caller works with (null when detached). */
    @SuppressWarnings("unchecked")
    public final <T> T getHostActivity() {
        return (T) getActivity();
    }

    /**
     * Lets the page set the host's action bar (title, up button) when it starts.
     */
    public void setupActionBar(ActionBar actionBar) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host must be an AppCompatActivity, or this cast throws; a host with no action bar
        // simply skips setupActionBar.
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            setupActionBar(actionBar);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager activityLauncher = LocalBroadcastManager.getInstance(requireContext());
        ArrayList arrayList = receivers;
        for (int i = 0; i < arrayList.size(); i++) {
            activityLauncher.unregisterReceiver((BroadcastReceiver) arrayList.get(i));
        }
        // Clearing the list keeps a later pass from unregistering the same receivers again.
        receivers.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
