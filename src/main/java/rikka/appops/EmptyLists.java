/*
 * One immutable empty list, shared; adding to it throws UnsupportedOperationException.
 */
package rikka.appops;

import java.util.Collections;
import java.util.List;

/**
 * The shared empty list.
 */
public final class EmptyLists {
    @SuppressWarnings("rawtypes")
    public static final List INSTANCE = Collections.emptyList();
}
