/*
 * Fold step over context elements: the result is true if the accumulated value is already true or
 * the element is a ContextMarker; started from false, it gives true once any element is a
 * ContextMarker.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class TypeCheckCombiner extends Lambda implements Function2 {

    public static final TypeCheckCombiner INSTANCE = new TypeCheckCombiner();

    public TypeCheckCombiner() {
        super(2);
    }

    @Override
    public final Object invoke(Object accumulated, Object element) {
        // The accumulator must be a non-null Boolean, since it is cast and unboxed.
        boolean hasNonStub = (Boolean) accumulated;
        Owner.ContextElement contextElement = (Owner.ContextElement) element;
        return hasNonStub || contextElement instanceof ContextMarker;
    }
}
