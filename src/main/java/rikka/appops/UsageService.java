package rikka.appops;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Uid observer (registered for UID_OBSERVER_GONE): when a process of a watched app is gone, its
 * ops are no longer in use, so its usage notifications are cleared at the next refresh.
 */
public final class UsageService extends UidChangeObserver {

    @Override
    public void onUidGone(int uid, boolean disabled) {
        String[] packages;
        try {
            packages = AppOpsServiceHolder.PACKAGE_MANAGER.get().getPackagesForUid(uid);
        } catch (RemoteException e) {
            return;
        }
        if (packages == null) {
            return;
        }
        int userId = uid / 100000;
        synchronized (UsageMonitor.activePackages) {
            List<UsageMonitor.Action> gone = new ArrayList<>();
            Iterator<UsageMonitor.Action> it = UsageMonitor.activePackages.iterator();
            while (it.hasNext()) {
                UsageMonitor.Action action = it.next();
                for (String packageName : packages) {
                    if (action.userId == userId && action.packageName.equals(packageName)) {
                        it.remove();
                        gone.add(new UsageMonitor.Action(action.info, userId, packageName, null));
                        break;
                    }
                }
            }
            UsageMonitor.activePackages.addAll(gone);
        }
        UsageMonitor.register();
    }
}
