/*
 * Opens the dialog for editing one app's ops when a row of the group app list is tapped. The
 * dialog class depends on the first op entry, the API level and the storage redirect setting. The
 * dialog receives the app, the rule's allowed flag, the rule's package name and the op entries as
 * arguments, and is shown with the fragment's manager.
 */
package rikka.appops;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import rikka.appops.app.OpEntryCompat;

public final class OpenEntryClickListener implements AppListAdapter2.OnItemClickListener {
    public final AppListAdapter2 adapter;
    public final GroupAppListFragment fragment;

    public OpenEntryClickListener(AppListAdapter2 adapter, GroupAppListFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AppEntry app, ArrayList opEntries) {
        int defaultIndex = EditOpDialogFragment.INITIAL_VALUE;
        OpRule rule = adapter.opRule;
        boolean allowed = rule.allowed;
        String packageName = rule.packageName;
        EditOpDialogFragment dialog;
        // The first entry decides the dialog, so opEntries must not be empty. On API 28 and later,
        // a RUN_IN_BACKGROUND op gets RunInBackgroundPreference.
        if (Build.VERSION.SDK_INT >= 28
                && ((OpEntryCompat) opEntries.get(0)).getOp() == AppOpsUtils.getOpCode("RUN_IN_BACKGROUND")) {
            dialog = new RunInBackgroundPreference();
        } else {
            boolean storageRedirect;
            // The storage isolation dialog needs three things: redirect support, the
            // integrations_storage_redirect preference on (it defaults to true), and a first entry
            // that maps to the storage icon.
            if (RedirectManager.isRedirectSupported(AppContext.get().getPackageManager())) {
                SharedPreferences preferences = Prefs.getPreferences();
                storageRedirect = preferences.getBoolean("integrations_storage_redirect", true);
            } else {
                storageRedirect = false;
            }
            if (storageRedirect && OpIconMap.getIconRes((OpEntryCompat) opEntries.get(0)) == R.drawable.ic_permission_storage_24dp) {
                dialog = new StorageIsolationEditDialog();
            } else {
                dialog = new EditOpDialogFragment();
            }
        }
        Pair2[] extras = new Pair2[4];
        extras[0] = new Pair2<>("rikka.appops.extra.APP_INFO", app);
        Boolean isGroup = allowed;
        extras[1] = new Pair2<>("rikka.appops.extra.IS_GROUP", isGroup);
        extras[2] = new Pair2<>("rikka.appops.extra.LABEL", packageName);
        // The list is copied into an OpEntryCompat array, which becomes the OP_ENTRIES argument.
        Object[] entries = opEntries.toArray(new OpEntryCompat[0]);
        extras[3] = new Pair2<>("rikka.appops.extra.OP_ENTRIES", entries);
        dialog.setArguments(Host.makeArguments(extras));
        // The dialog's simple class name serves as its fragment tag.
        dialog.show(fragment.getFragmentManager(), dialog.getClass().getSimpleName());
    }
}
