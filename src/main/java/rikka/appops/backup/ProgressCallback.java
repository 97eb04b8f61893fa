package rikka.appops.backup;

import rikka.appops.BackupFile;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Calls onOpenStateChanged on one listener. Unlike the status and result callbacks, each ProgressNotifier
 * gets its own instance bound to it.
 */
public final class ProgressCallback implements Function1<BackupRestoreService.Listener, Unit> {
    public final BackupRestoreService.ProgressNotifier notifier;
    
    public ProgressCallback(BackupRestoreService.ProgressNotifier progressNotifier) {
        this.notifier = progressNotifier;
    }
    
    @Override
    public final Unit invoke(BackupRestoreService.Listener listener) {
                
        BackupFile backupFile = notifier.backup;
        
        listener.onOpenStateChanged();
        return Unit.INSTANCE;
    }
}
