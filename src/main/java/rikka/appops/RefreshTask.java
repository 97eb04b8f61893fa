/*
 * Copies the host's current value into its registry. If the registry is active, it dispatches to
 * each entry whose state matches the registry's marker. Finally it hands the host's pending value
 * to the registry's update.
 */
package rikka.appops;

import java.util.Iterator;

public final class RefreshTask implements Runnable {

    public final MainThreadHost owner;

    public RefreshTask(MainThreadHost owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MainThreadHost host = this.owner;
        ObserverRegistry tracker = host.registry;
        tracker.current = host.current;
        if (tracker.active) {
            Iterator<ObserverRegistry.Entry> iterator = tracker.entries.values().iterator();
            while (iterator.hasNext()) {
                ObserverRegistry.Entry item = iterator.next();
                if (item.state == tracker.marker) {
                    tracker.dispatch(item);
                }
            }
        }
        host.registry.update(this.owner.pending);
    }
}
