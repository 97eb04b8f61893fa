/*
 * Callable that returns the dialog item's content converted to a String each time it is called.
 */
package rikka.appops;

import java.util.concurrent.Callable;

public final class ToStringCallable implements Callable {
    public final ItemListDialog.DialogItem holder;
    public ToStringCallable(ItemListDialog.DialogItem holder) {
        this.holder = holder;
    }

    @Override
    public final Object call() {
        return holder.content.toString();
    }
}
