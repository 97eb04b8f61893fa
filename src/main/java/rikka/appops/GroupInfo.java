package rikka.appops;

import java.util.List;

/**
 * One op group of the permission view: its rule and the apps that have one of the rule's ops.
 */
public final class GroupInfo {
    public final OpRule rule;
    public final List<AppEntry> apps;

    public GroupInfo(OpRule rule, List<AppEntry> apps) {
        this.rule = rule;
        this.apps = apps;
    }
}
