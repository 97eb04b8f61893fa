/*
 * Delivers one restore-state update: run walks the service's listeners and gives each to
 * ResultCallback, which calls onRestoreStateChanged. ResultNotifier.dispatch runs it directly on
 * the main thread or posts it there.
 */
package rikka.appops.backup;

import java.util.Iterator;

public final class ResultRunnable implements Runnable {
    public final BackupRestoreService service;
    public final BackupRestoreService.ResultNotifier notifier;

    public ResultRunnable(BackupRestoreService service, BackupRestoreService.ResultNotifier notifier) {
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
