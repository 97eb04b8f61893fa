/*
 * Delivers one backup-state update: run walks the service's listeners and gives each to
 * StatusCallback, which calls onBackupStateChanged. StatusNotifier.dispatch runs it directly on
 * the main thread or posts it there.
 */
package rikka.appops.backup;

import java.util.Iterator;

public final class StatusRunnable implements Runnable {
    public final BackupRestoreService service;
    public final BackupRestoreService.StatusNotifier notifier;

    public StatusRunnable(BackupRestoreService service, BackupRestoreService.StatusNotifier notifier) {
        this.service = service;
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        Iterator it = service.listeners.iterator();
        while (it.hasNext()) {
            notifier.callback.invoke((BackupRestoreService.Listener) it.next());
        }
    }
}
