package rikka.appops.help;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import rikka.appops.BaseActivity2;
import rikka.appops.DeviceInfoUtils;
import rikka.appops.DialogHelper;
import rikka.appops.HelpEntry;
import rikka.appops.HelpPreferenceFragment;
import rikka.appops.R;

public class HelpActivity extends BaseActivity2 {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            if (uri.toString().startsWith("appops-client://help/")) {
                String id = uri.toString().substring("appops-client://help/".length());

                final HelpEntry entry = DialogHelper.findEntry(this, id);
                if (entry != null) {
                    entry.launchCustomTab(this);
                } else {
                    Toast.makeText(this, "Can't find help " + id + ".", Toast.LENGTH_SHORT).show();
                }
                // Finishing on both branches means a link launch never shows the help list itself.
                finish();
                return;
            }
        }

        // After recreation the fragment manager restores the existing fragment, so adding one only
        // on a fresh start avoids stacking a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new HelpPreferenceFragment());
            transaction.commit();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The copy-info menu is left out whenever the launching intent carries EXTRA_TEXT. The
        // method still returns true, so the menu is shown, just empty.
        if (!getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            getMenuInflater().inflate(R.menu.help, menu);
        }
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_copy_info:
                // The debug info is built before any clipboard access.
                ClipData data = ClipData.newPlainText("label", DeviceInfoUtils.buildDebugInfo(this));
                // A failure while setting the clipboard is reported to the user instead of the
                // success toast.
                try {
                    ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(data);
                    Toast.makeText(this, "Info has been copied to clipboard.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this, "Failed to copy info to clipboard.", Toast.LENGTH_SHORT).show();
                }
                return true;
            case android.R.id.home:
                // Up navigation simply closes this activity, not a rebuilt parent.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
