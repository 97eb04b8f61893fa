package rikka.appops;

import java.util.Iterator;
import java.util.List;

public final class SharedItems {
    /**
     * Built once when the class initialises; every reader shares this same list.
     */
    public static final List items;

    static {
        Iterator iterator = StringUtils2.getIterator();
        // The iterator is taken once here, so its elements feed only this one list.
        IteratorSequence sequence = new IteratorSequence(iterator);
        LazySequence source = sequence;
        // Wrap so the iterator-backed sequence can only be consumed once
        items = ArrayUtils.asUnmodifiable(ListHelper.asList(!(source instanceof OnceOnlySequence) ? new OnceOnlySequence<>(sequence) : source));
    }
}
