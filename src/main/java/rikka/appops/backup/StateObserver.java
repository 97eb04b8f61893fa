/*
 * Handles UI state updates for BackupRestoreActivity. When a Resource arrives with status 1, it
 * hides the activity's loading indicator and views; it does nothing for any other status.
 */
package rikka.appops.backup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rikka.appops.Resource;

public final class StateObserver implements Function1<Object, Unit> {
    public final BackupRestoreActivity activity;

    public StateObserver(BackupRestoreActivity backupRestoreActivity) {
        this.activity = backupRestoreActivity;
    }

    @Override
    public final Unit invoke(Object obj) {
        if (((Resource) obj).status == 1) {
            this.activity.hideLoading();
            this.activity.hideViews();
        }
        return Unit.INSTANCE;
    }
}
