package rikka.appops.backup;

import android.view.View;

import rikka.appops.Lambda;
import rikka.appops.Resource;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

/**
 * Shows the fragment's loading view while the result has status 1 and hides it for any other
 * status. Does nothing when there is no loading view.
 */
public final class ProgressVisibilityHandler extends Lambda implements UnaryFunction {

    public final BackupRestoreFragment fragment;

    public ProgressVisibilityHandler(BackupRestoreFragment backupRestoreFragment) {
        super(1);
        this.fragment = backupRestoreFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Resource resource = (Resource) obj;
        View loadingView = this.fragment.loadingView;
        if (loadingView != null) {
            loadingView.setVisibility(resource.status == 1 ? View.VISIBLE : View.GONE);
        }
        return UnitSingleton.INSTANCE;
    }
}
