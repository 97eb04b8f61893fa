package rikka.appops.backup;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rikka.appops.Resource;

/**
 * Shows the fragment's view while the result has status 1 (the service is there) and hides it for
 * any other status, so the activity's error or progress panel shows. Does nothing without a view.
 */
public final class ProgressVisibilityHandler implements Function1<Object, Unit> {

    public final BackupRestoreFragment fragment;

    public ProgressVisibilityHandler(BackupRestoreFragment backupRestoreFragment) {
        this.fragment = backupRestoreFragment;
    }

    @Override
    public final Unit invoke(Object obj) {
        Resource resource = (Resource) obj;
        View loadingView = this.fragment.getView();
        if (loadingView != null) {
            loadingView.setVisibility(resource.status == 1 ? View.VISIBLE : View.GONE);
        }
        return Unit.INSTANCE;
    }
}
