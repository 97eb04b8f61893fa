package rikka.appops;

/**
 * The AppOpsHistoryStore tasks run on its handler: kind 7 writes the buffered ops, kind 8 deletes
 * outdated records. Both hold the store's lock.
 */
public final class HideRunnable implements Runnable {

    public final int kind;
    public final AppOpsHistoryStore store;

    public HideRunnable(int kind, AppOpsHistoryStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public void run() {
        synchronized (store.lock) {
            if (kind == 7) {
                store.flushPending();
            } else {
                store.pruneOutdated();
            }
        }
    }
}
