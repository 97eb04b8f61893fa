/*
 * Adapts a Kotlin Function1 to a lifecycle Observer by passing each new value to it. Two wrappers
 * count as equal, and hash alike, when they wrap equal functions, so one handler wrapped twice
 * matches as the same observer.
 */
package rikka.appops.backup;

import androidx.lifecycle.Observer;

import java.util.Objects;

import kotlin.jvm.functions.Function1;

public final class ObserverWrapper implements Observer<Object> {

    public final Function1<Object, ?> function;

    public ObserverWrapper(ProgressVisibilityHandler handler) {
        this.function = handler;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ObserverWrapper) {
            return Objects.equals(this.function, ((ObserverWrapper) obj).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.function.hashCode();
    }

    @Override
    public final void onChanged(Object obj) {
        this.function.invoke(obj);
    }

    public final Function1<Object, ?> getFunctionDelegate() {
        return this.function;
    }
}
