package rikka.appops;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} that returns the string form of the item's value.
 */
public final class StateToStringCallable implements Callable {
    public final BaseDialogFragment.DialogItem holder;

    public StateToStringCallable(BaseDialogFragment.DialogItem holder) {
        this.holder = holder;
    }

    /**
     * This reads the value each time it is called and throws NullPointerException when the value
     * is null.
     */
    @Override
    public final Object call() {
        return holder.value.toString();
    }
}
