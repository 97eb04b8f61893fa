package rikka.appops;

import java.util.function.Predicate;

/**
 * Matches the permission-result holders of one listener (kind 1), to take them off the list.
 */
public final class ListenerPredicate implements Predicate<OsSupport.ListenerHolder> {
    public final int kind;
    public final OsSupport.PermissionResultListener listener;

    public ListenerPredicate(int kind, OsSupport.PermissionResultListener listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public boolean test(OsSupport.ListenerHolder holder) {
        return holder.listener == listener;
    }
}
