/*
 * Opens an edit dialog for an app op tapped on the detail page. It picks the dialog type by op,
 * passes the app entry and the op as arguments, and shows the dialog through the fragment's parent
 * manager.
 */
package rikka.appops;

import android.os.Build;

import rikka.appops.app.OpEntryCompat;

public final class OpEntryClickListener implements OpsPresenter.OpsActions {

    public final AppDetailFragment presenter;

    public OpEntryClickListener(AppDetailFragment appDetailPresenter) {
        this.presenter = appDetailPresenter;
    }

    @Override
    public final void onItemClick(AppEntry entry, OpEntryCompat op) {
        int initFlag = AppOpsEditDialog.REQUEST_MODE;
        AppOpsEditDialog dialog;
        // The RUN_IN_BACKGROUND check on P and later comes first. Only other ops reach the storage
        // check, which needs storage redirect enabled and an op whose icon is the storage
        // permission icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && op.getOp() == AppOpsUtils.getOpCode("RUN_IN_BACKGROUND")) {
            dialog = new RunInBackgroundPreference2();
        } else if (AppOpsEditDialog.StorageRedirectCheck.isStorageRedirectEnabled() && OpIconMap.getIconRes(op) == R.drawable.ic_permission_storage_24dp) {
            dialog = new StorageIsolationFragment();
        } else {
            dialog = new AppOpsEditDialog();
        }
        dialog.setArguments(Host.makeArguments(
                new Pair2<String, AppEntry>("rikka.appops.extra.APP_INFO", entry),
                new Pair2<String, OpEntryCompat>("rikka.appops.extra.OP_ENTRY", op)
        ));
        // The chosen mode goes back to the detail page.
        dialog.setTargetFragment(this.presenter, 0);
        // The dialog class's simple name is the fragment tag, so each dialog type is shown under
        // its own tag.
        dialog.show(this.presenter.getParentFragmentManager(), dialog.getClass().getSimpleName());
    }

}
