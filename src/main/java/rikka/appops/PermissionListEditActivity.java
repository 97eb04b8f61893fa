/*
 * Builds a list of every app op at its default mode, filters and sorts it with the same
 * AppOpsHelper steps used for package ops, and shows it in a RecyclerView through
 * PermissionListAdapter. The saved list itself lives in PermissionListHelper's static cache. Each
 * pause writes that cache back to settings through PermissionListHelper.save().
 */
package rikka.appops;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import moe.shizuku.support.recyclerview.RecyclerViewHelper;

import rikka.appops.adapter.PermissionListAdapter;
import rikka.appops.support.AppOpsHelper;
import rikka.appops.support.AppOpsManagerCompat;
import rikka.appops.support.PermissionListHelper;

public class PermissionListEditActivity extends BaseThemedActivity {

    private RecyclerView recyclerView;
    private PermissionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_list_activity);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PermissionListAdapter();
        recyclerView.setAdapter(adapter);
        RecyclerViewHelper.setup(recyclerView);

        // A PackageOps with an empty name serves only as a container, so the AppOpsHelper filter
        // and sort helpers can run on it.
        AppOpsManagerCompat.PackageOps ops = new AppOpsManagerCompat.PackageOps("",
                0, new ArrayList<>());

        // One entry per op index from 0 to getOpCount() minus one, each starting at its default
        // mode with the remaining numeric fields zero.
        for (int i = 0; i < AppOpsManagerCompat.getOpCount(); i++) {
            ops.getOps().add(new AppOpsManagerCompat.OpEntry(i, AppOpsManagerCompat.opToDefaultMode(i), 0, 0, 0));
        }

        AppOpsHelper.filterPackageOps(ops);
        AppOpsHelper.sortPackageOps(ops);
        adapter.getItems().addAll(ops.getOps());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause, so leaving or backgrounding the screen stores the list.
        PermissionListHelper.save();
    }
}
