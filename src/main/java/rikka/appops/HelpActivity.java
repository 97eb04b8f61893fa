package rikka.appops;

import androidx.fragment.app.FragmentTransaction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class HelpActivity extends BaseThemedActivity {

    private boolean handleHelpLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return false;
        }

        Uri uri = intent.getData();

        if (uri.toString().startsWith("appops-client://help/")) {
            String id = uri.toString().substring("appops-client://help/".length());
            HelpAction action = HelpLinkRegistry.find(this, id);

            if (action != null) {
                action.show(this);
            } else {
                Toast.makeText(this, "Can't find help " + id + ".", Toast.LENGTH_SHORT).show();
            }

            finish();
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A handled link ends onCreate early, so no fragment or action bar setup happens.
        if (handleHelpLink(getIntent())) return;

        if (savedInstanceState == null) {
            // The topic is a resource id passed in EXTRA_TEXT; 0, which includes a missing extra,
            // selects the index.
            int title = getIntent().getIntExtra(Intent.EXTRA_TEXT, 0);
            BaseFragment fragment;
            if (title != 0) {
                fragment = HelpFragments.create(title);
            } else {
                fragment = new HelpIndexFragment();
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(android.R.id.content, fragment);
            fragmentTransaction.commit();
        }

        if (getActionBar() != null) {
            getActionBar().setHomeAsUpIndicator(R.drawable.helplib_close_24dp);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The copy-info menu is offered only when the intent carries no EXTRA_TEXT.
        if (!getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            getMenuInflater().inflate(R.menu.help, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes the activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_copy_info:
                ClipboardUtils.copy(this, DeviceInfo.getInfo(this));
                Toast.makeText(this, "Info has been copied to clipboard.", Toast.LENGTH_SHORT).show();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
