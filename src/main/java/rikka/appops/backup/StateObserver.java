package rikka.appops.backup;

import rikka.appops.Lambda;
import rikka.appops.Resource;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

public final class StateObserver extends Lambda implements UnaryFunction {
    public final BackupRestoreActivity activity;

    public StateObserver(BackupRestoreActivity backupRestoreActivity) {
        super(1);
        this.activity = backupRestoreActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only status 1 hides the loading indicator and views; any other status leaves the screen
        // as it is.
        if (((Resource) obj).status == 1) {
            this.activity.hideLoading();
            this.activity.hideViews();
        }
        return UnitSingleton.INSTANCE;
    }
}
