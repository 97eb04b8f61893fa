package rikka.appops;

import java.util.Collection;

/**
 * Matches actions against the observer's name and id.
 */
public final class MountDirsMatcher extends Lambda implements UnaryFunction {

    public final UsageObserver filter;

    public MountDirsMatcher(UsageObserver filter) {
        super(1);
        this.filter = filter;
    }

    @Override
    public final Object invoke(Object p) {
        UsageMonitor.Action action = (UsageMonitor.Action) p;
        Collection entries = action.entries;
        boolean matches = false;
        if (entries != null && !entries.isEmpty()) {
            UsageObserver observer = filter;
            String name = observer.name;
            if (Checks.areEqual(action.name, name)) {
                int id = observer.id;
                if (action.id == id) {
                    matches = true;
                }
            }
        }
        return matches;
    }

}
