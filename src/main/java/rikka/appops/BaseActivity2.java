package rikka.appops;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: a root (R.id.root) holding the page's fragment
 * (R.id.fragment_container) under the action bar, in the app's locale and theme
 * (BaseThemedActivity).
 */
public class BaseActivity2 extends BaseThemedActivity {

    /** Local broadcast receivers that the screen registered; unregistered when it is destroyed. */
    public final List<BroadcastReceiver> registeredReceivers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutId());
    }

    /** The screen's layout; it holds R.id.root and R.id.fragment_container. */
    public int getContentLayoutId() {
        return R.layout.appbar_fragment_activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BroadcastReceiver receiver : registeredReceivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
