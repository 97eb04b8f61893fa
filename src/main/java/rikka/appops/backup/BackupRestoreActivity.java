/*
 * Sets up the backup and restore screen: it enables up navigation, sends view model UI state to
 * StateObserver through FunctionObserver, and adds BackupRestoreFragment on first creation only.
 */
package rikka.appops.backup;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import rikka.appops.AppOpsActivity;
import rikka.appops.R;

public final class BackupRestoreActivity extends AppOpsActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getViewModel().getUiState().observe(this, new FunctionObserver(new StateObserver(this)));

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new BackupRestoreFragment()).commit();
        }
    }
}
