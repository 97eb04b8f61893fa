/*
 * Hosts a GroupAppListFragment inside this activity's fragment container and enables the action
 * bar's up arrow when an action bar exists.
 */
package rikka.appops.home.opslist;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import rikka.appops.AppOpsActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.GroupAppListFragment;
import rikka.appops.R;

public final class OpsGroupAppListActivity extends AppOpsActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the saved fragment is restored, so a new fragment is placed only on first
        // creation.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new GroupAppListFragment());
            transaction.commit();
        }
    }
}
