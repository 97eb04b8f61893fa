package rikka.appops.backup;

import rikka.appops.BackupFile;
import rikka.appops.Lambda;
import rikka.appops.UnaryFunction;
import rikka.appops.UnitSingleton;

/**
 * Calls onStart on one listener. Unlike the status and result callbacks, each ProgressNotifier
 * gets its own instance bound to it.
 */
public final class ProgressCallback extends Lambda implements UnaryFunction {
    public final BackupRestoreService.ProgressNotifier notifier;
    
    public ProgressCallback(BackupRestoreService.ProgressNotifier progressNotifier) {
        super(1);
        this.notifier = progressNotifier;
    }
    
    @Override
    public final Object invoke(Object obj) {
        BackupRestoreService.Listener listener = (BackupRestoreService.Listener) obj;
        
        BackupFile backupFile = notifier.file;
        
        listener.onStart();
        return UnitSingleton.INSTANCE;
    }
}
