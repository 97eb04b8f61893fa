/*
 * Activity that lists one package's ops from a backup, with the entry name as the action-bar
 * subtitle. It requires the name, package-name and package-ops extras and finishes at once if any
 * of them is missing. The list is attached to ActionBarController through a subclass that sets or
 * clears that subtitle when asked.
 */
package rikka.appops;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rikka.appops.widget.ActionBarController;

public class BackupPreviewDetailActivity extends BaseThemedActivity {

    /**
     * Both are filled from extras in onCreate and read through the getters; they stay null when
     * the activity finishes early.
     */
    private String targetPackage, entryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (!getIntent().hasExtra("rikka.appops.intent.extra.EXTRA_NAME")
                || !getIntent().hasExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_NAME")
                || !getIntent().hasExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_OPS")) {
            finish();

            return;
        }

        entryName = getIntent().getStringExtra("rikka.appops.intent.extra.EXTRA_NAME");
        targetPackage = getIntent().getStringExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_NAME");

        RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        RecyclerViewHelper.setOverScroll(recyclerView, true, true);
        // The ops arrive as a Parcelable extra and are cast to PackageOps for the adapter.
        recyclerView.setAdapter(new DetailAdapter((PackageOps) getIntent().getParcelableExtra("rikka.appops.intent.extra.EXTRA_PACKAGE_OPS")));

        ActionBarController.attach(recyclerView, new ActionBarSubtitle(this, entryName));
    }

    /**
     * Supplies the subtitle behavior; onSlide is empty, so slide progress changes nothing.
     */
    private static class ActionBarSubtitle extends ActionBarController {

        private final String subtitle;

        ActionBarSubtitle(Activity activity, String subtitle) {
            super(activity);
            this.subtitle = subtitle;
        }

        @Override
        public void clearSubtitle(ActionBar actionBar) {
            actionBar.setSubtitle(null);
        }

        @Override
        public void showSubtitle(ActionBar actionBar) {
            actionBar.setSubtitle(subtitle);
        }

        @Override
        public void onSlide(float slideOffset) {
        }
    }

    public String getTargetPackage() {
        return targetPackage;
    }

    public String getEntryName() {
        return entryName;
    }
}
