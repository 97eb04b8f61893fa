/*
 * Predicate, passed as a Kotlin Function1, that decides whether a usage action concerns the
 * observer's app. It returns true only when all three hold: the action's activated collection is
 * non-null and non-empty, its package name equals the observer's, and its user id equals the
 * observer's.
 */
package rikka.appops;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Collection;

public final class MountDirsMatcher extends Lambda implements Function1 {

    public final UsageObserver filter;

    public MountDirsMatcher(UsageObserver filter) {
        super(1);
        this.filter = filter;
    }

    @Override
    public final Object invoke(Object p) {
        UsageMonitor.Action action = (UsageMonitor.Action) p;
        Collection entries = action.activated;
        boolean matches = false;
        if (entries != null && !entries.isEmpty()) {
            UsageObserver observer = filter;
            String name = observer.packageName;
            // Intrinsics.areEqual is a null-safe equality check, so two null package names count
            // as equal.
            if (Intrinsics.areEqual(action.packageName, name)) {
                int id = observer.userId;
                if (action.userId == id) {
                    matches = true;
                }
            }
        }
        return matches;
    }

}
