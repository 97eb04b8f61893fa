/*
 * Supplies a new, empty, insertion-ordered LinkedHashSet on each call to get.
 */
package rikka.appops;

import java.util.LinkedHashSet;

public final class LinkedHashSetSupplier implements Factory<Object> {
    @Override
    public final Object get() {
        return new LinkedHashSet<>();
    }
}
