/*
 * Fold step that tallies ItemPresenter elements and ignores the rest. From 0, the first presenter
 * becomes the accumulator itself, a second makes it 2 and a third 3, so the result is 0, the lone
 * presenter, or the count.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class CountAll extends Lambda implements Function2 {
    public static final CountAll INSTANCE = new CountAll();

    public CountAll() {
        super(2);
    }

    @Override
    public final Object invoke(Object a, Object b) {
        int intValue;
        final ContextElement element = (ContextElement) b;
        if (element instanceof ItemPresenter) {
            Integer i = a instanceof Integer ? (Integer) a : null;
            intValue = i != null ? i.intValue() : 1;
            a = intValue == 0 ? element : intValue + 1;
        }
        return a;
    }
}
