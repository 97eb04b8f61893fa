package rikka.appops;

import java.util.Collection;
import java.util.LinkedHashSet;

/** A set of permission names (or of packages that share them), in the order added. */
public final class PermissionSet<T> extends LinkedHashSet<T> {

    public PermissionSet() {
    }

    public PermissionSet(Collection<T> items) {
        super(items);
    }
}
