/*
 * Keeps UsageMonitor.activePackages in step with op activity. When an op starts or stops, each
 * group in UsageMonitor.usageGroups that contains the op gets its entry for that package and user
 * rebuilt, with the op added to or removed from the active set. UsageMonitor.register is then
 * called once, after the lock is released.
 */
package rikka.appops;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Watches the ops of UsageMonitor.usageGroups: each change adds or removes the op in the set of
 * active ops of its group for that package and user, then schedules the notification refresh.
 */
public final class UsageCallback extends AppOpsActiveCallback {

    @Override
    public void onOpActiveChanged(int op, int uid, String packageName, String tag, boolean active) {
        // The user comes from dividing the uid by 100000; for example, uid 1010123 gives user 10.
        int userId = uid / 100000;
        // The list's lock covers the whole merge, so code that locks the same list, such as
        // UsageService, can't interleave with it.
        synchronized (UsageMonitor.activePackages) {
            for (UsageMonitor.ActionInfo info : UsageMonitor.usageGroups) {
                boolean inGroup = false;
                for (int groupOp : info.opIds) {
                    if (groupOp == op) {
                        inGroup = true;
                        break;
                    }
                }
                if (!inGroup) {
                    continue;
                }
                // Every entry matching this group, user and package is merged into one set and
                // removed, so only one entry remains afterwards, even when there were duplicates.
                // A null set counts as empty.
                Set<Integer> activated = new HashSet<>();
                Iterator<UsageMonitor.Action> it = UsageMonitor.activePackages.iterator();
                while (it.hasNext()) {
                    UsageMonitor.Action action = it.next();
                    if (action.info == info && action.userId == userId && action.packageName.equals(packageName)) {
                        if (action.activated != null) {
                            activated.addAll(action.activated);
                        }
                        it.remove();
                    }
                }
                if (active) {
                    activated.add(op);
                } else {
                    activated.remove(op);
                }
                // The entry is added back even when the set is now empty after a stop.
                UsageMonitor.activePackages.add(new UsageMonitor.Action(info, userId, packageName, activated));
            }
        }
        UsageMonitor.register();
    }
}
