/*
 * Read-only Collection view over a fixed array. Every mutator throws
 * UnsupportedOperationException, while the query methods read the array directly: size and isEmpty
 * use its length, contains uses a linear index search, and iteration walks it with an
 * ArrayIterator. The shareArray flag decides whether toArray may return the backing array itself
 * or must copy it.
 */
package rikka.appops;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class ReadOnlyCollection<T> implements Collection<T>, CollectionMarker {

    public final T[] elements;
    public final boolean shareArray;

    public ReadOnlyCollection(T[] elements, boolean shareArray) {
        this.elements = elements;
        this.shareArray = shareArray;
    }

    @Override
    public final boolean add(T t) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(Collection<? extends T> collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final void clear() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean contains(Object obj) {
        // An element counts as present when its index is 0 or more.
        return ArrayHelpers.indexOf(this.elements, obj) >= 0;
    }

    @Override
    public final boolean containsAll(Collection<? extends Object> collection) {
        // An empty argument is always contained, even when this collection is empty.
        if (collection.isEmpty()) {
            return true;
        }
        Iterator<? extends Object> it = collection.iterator();
        // The loop stops at the first element not found; e.g. with elements [a, b], the query [a,
        // c] finds a, misses c and returns false, while [b, a] runs out and returns true.
        do {
            if (!it.hasNext()) {
                return true;
            }
        } while (contains(it.next()));
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return this.elements.length == 0;
    }

    @Override
    public final Iterator<T> iterator() {
        return new ArrayIterator<>(this.elements);
    }

    @Override
    public final boolean remove(Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean removeAll(Collection<? extends Object> collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean retainAll(Collection<? extends Object> collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final int size() {
        return this.elements.length;
    }

    @Override
    public final Object[] toArray() {
        Object[] array = this.elements;
        // The backing array is returned as is only when sharing is allowed and its runtime type is
        // exactly Object[]; e.g. a shared String[] is still copied, because toArray must return an
        // Object[] that accepts any element.
        if (!this.shareArray || !ViewUtils.equal(array.getClass(), Object[].class)) {
            array = Arrays.copyOf(array, array.length, Object[].class);
        }
        return array;
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        return (T[]) Host.toArray(this, array);
    }
}
