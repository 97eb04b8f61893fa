/*
 * Shows the usage-history screen: on first creation it turns on the action bar's up arrow and adds
 * a UsageHistoryFragment to the fragment container.
 */
package rikka.appops.home.usage.timeline;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import rikka.appops.AppOpsActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.R;
import rikka.appops.UsageHistoryFragment;

public final class UsageTimelineActivity extends AppOpsActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A non-null bundle means the activity is being recreated and the fragment manager
        // restores the earlier fragment, so adding one here would stack a duplicate.
        if (bundle == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            beginTransaction.add(R.id.fragment_container, new UsageHistoryFragment());
            beginTransaction.commit();
        }
    }
}
