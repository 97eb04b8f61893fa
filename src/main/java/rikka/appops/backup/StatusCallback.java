package rikka.appops.backup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Calls onBackupStateChanged on one listener. This is a single shared instance, because it holds no state.
 */
public final class StatusCallback implements Function1<BackupRestoreService.Listener, Unit> {
    public static final StatusCallback INSTANCE = new StatusCallback();
    
    public StatusCallback() {
    }
    
    @Override
    public final Unit invoke(BackupRestoreService.Listener listener) {
        listener.onBackupStateChanged();
        return Unit.INSTANCE;
    }
}
