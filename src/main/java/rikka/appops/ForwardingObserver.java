/*
 * Adapts AppDetailDataObserver, a Kotlin Function1, to LiveData's Observer: each change is passed
 * to invoke and the result is dropped.
 */
package rikka.appops;

import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.functions.Function1;

import androidx.lifecycle.Observer;

public final class ForwardingObserver implements Observer, FunctionAdapter {

    public final Function1 observer;

    public ForwardingObserver(AppDetailDataObserver func) {
        this.observer = func;
    }


    @Override
    public final void onChanged(Object value) {
        observer.invoke(value);
    }

    @Override
    public final boolean equals(Object other) {
        Object otherFunction;

        boolean result;

        label31:
        {
            // Equality goes by delegate: another Observer that is also a FunctionAdapter equals
            // this one when their functions are equal, and hashCode agrees by using the delegate's
            // hash.
            if (other instanceof Observer) {
                if (other instanceof FunctionAdapter) {
                    otherFunction = ((FunctionAdapter) other).getFunctionDelegate();

                    result = ViewUtils.isEqual(observer, otherFunction);
                    break label31;
                }
            }

            result = false;
        }

        return result;
    }

    @Override
    public final int hashCode() {
        return observer.hashCode();
    }

    @Override
    public final Function1 getFunctionDelegate() {
        return observer;
    }


}
