/*
 * Fold step that returns the first ItemPresenter among the elements: once the accumulator holds
 * one it is kept, and elements that are not presenters leave a null accumulator null.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class FindOldState extends Lambda implements Function2 {
    public static final FindOldState INSTANCE = new FindOldState();

    public FindOldState() {
        super(2);
    }

    @Override
    public final Object invoke(Object a, Object b) {
        a = (ItemPresenter) a;
        b = (ContextElement) b;
        if (a == null) {
            if (b instanceof ItemPresenter) {
                a = (ItemPresenter) b;
            } else {
                a = null;
            }
        }
        return a;
    }
}
