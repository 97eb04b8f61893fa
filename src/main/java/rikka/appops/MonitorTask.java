package rikka.appops;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * The usage-monitor refresh (kind 0): posts one notification per app and op group that is in use,
 * on the "usage_monitor" channel, and cancels those whose ops are no longer in use, that are
 * excluded, or all of them while the monitor notification is turned off.
 */
public final class MonitorTask implements Runnable {

    public final int kind;

    public MonitorTask(int kind) {
        this.kind = kind;
    }

    /** One notification per group, package and user; the package name is its tag. */
    public static int getNotificationId(UsageMonitor.Action action) {
        return Objects.hash(action.info.nameResId, action.userId, action.packageName);
    }

    @Override
    public void run() {
        NotificationManager manager = (NotificationManager) UsageMonitor.notificationManager.getValue();
        Context context = ConfigurationContextHolder.INSTANCE.getLightContext();
        List<UsageMonitor.Action> actions;
        synchronized (UsageMonitor.activePackages) {
            actions = new ArrayList<>(UsageMonitor.activePackages);
            // Actions with nothing in use are dropped once their notification is cancelled below.
            Iterator<UsageMonitor.Action> it = UsageMonitor.activePackages.iterator();
            while (it.hasNext()) {
                UsageMonitor.Action action = it.next();
                if (action.activated == null || action.activated.isEmpty()) {
                    it.remove();
                }
            }
        }
        List<? extends UsageObserver> excluded = UsageMonitor.observers;
        for (UsageMonitor.Action action : actions) {
            int id = getNotificationId(action);
            boolean isExcluded = false;
            if (excluded != null) {
                for (UsageObserver observer : excluded) {
                    if (observer.userId == action.userId && observer.packageName.equals(action.packageName)) {
                        isExcluded = true;
                        break;
                    }
                }
            }
            if (!UsageMonitor.enabled || isExcluded || action.activated == null || action.activated.isEmpty()) {
                manager.cancel(action.packageName, id);
                continue;
            }
            CharSequence label = action.packageName;
            try {
                PackageManager pm = context.getPackageManager();
                label = pm.getApplicationInfo(action.packageName, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            List<String> opNames = new ArrayList<>();
            for (Integer op : action.activated) {
                Integer nameRes = UsageMonitor.opNameResIds.get(op);
                if (nameRes != null) {
                    opNames.add(context.getString(nameRes));
                }
            }
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                    ? NotificationHelper.createUsageMonitorBuilder(context)
                    : new Notification.Builder(context);
            builder.setSmallIcon(action.info.iconResId)
                    .setContentTitle(label)
                    .setContentText(context.getString(action.info.nameResId))
                    .setSubText(String.join(context.getString(R.string.comma), opNames))
                    .setOngoing(true)
                    .setShowWhen(true);
            manager.notify(action.packageName, id, builder.build());
        }
    }
}
