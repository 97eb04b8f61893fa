/*
 * Adapts a List to IterableSource by returning the list's own iterator, cast to Iterator<Object>;
 * each iteration reads the live list.
 */
package rikka.appops;

import java.util.Iterator;
import java.util.List;

public final class IterableWrapper implements IterableSource<Object> {
    public final Iterable source;

    public IterableWrapper(List source) {
        this.source = source;
    }

    @Override
    public Iterator<Object> iterator() {
        return (Iterator) this.source.iterator();
    }
}
