/*
 * Abstract set whose size() reports count(), which concrete subclasses must implement.
 */
package rikka.appops;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountedSet<E> extends AbstractSet<E> implements Set<E>, CollectionMarker {
    @Override
    public final int size() {
        return this.count();
    }

    public abstract int count();
}
