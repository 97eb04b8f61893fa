package rikka.appops;

import java.util.ArrayList;
import java.util.List;

/**
 * One op group of the permission view: its rule and the apps whose loaded ops hold one of the
 * rule's ops.
 */
public final class GroupInfo {
    public final OpRule rule;
    public final List<AppEntry> apps = new ArrayList<>();

    public GroupInfo(OpRule rule, List<AppEntry> candidates) {
        this.rule = rule;
        for (AppEntry app : candidates) {
            Resource resource = (Resource) InstanceCache.INSTANCE.getOrCreate(app.uid, app.packageName).getValue();
            PackageOps ops = resource != null ? (PackageOps) resource.data : null;
            if (ops == null) continue;
            for (int op : rule.opIds) {
                if (ops.getOp(op) != null) {
                    apps.add(app);
                    break;
                }
            }
        }
    }
}
