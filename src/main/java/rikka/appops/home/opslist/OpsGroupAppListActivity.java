package rikka.appops.home.opslist;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rikka.appops.AppComponent;
import rikka.appops.AppOpsActivity;
import rikka.appops.Config;
import rikka.appops.CounterKey;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import rikka.appops.GroupAppListFragment;
import rikka.appops.LifecycleHelper;
import rikka.appops.ProcessCounters;
import rikka.appops.R;

public final class OpsGroupAppListActivity extends AppOpsActivity {

    {
        // This instance initializer runs during construction, before onCreate or any other
        // lifecycle callback.
        new LifecycleHelper(this);
        Config.get(AppComponent.class).load();
        // Reading the static field makes sure ProcessCounters is initialized. The local itself is
        // never used.
        HashMap<CounterKey, AtomicInteger> map = ProcessCounters.counters;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The list fragment is added only on first creation, so recreation keeps the restored one.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new GroupAppListFragment());
            transaction.commit();
        }
    }
}
