/*
 * A Runnable that writes a captured value into a ValueStore.Holder, so the write happens only when
 * run is called.
 */
package rikka.appops;

public final class FieldSetter implements Runnable {

    public final ValueStore.Holder holder;
    public final Object value;

    public FieldSetter(ValueStore.Holder holder, Object value) {
        this.holder = holder;
        this.value = value;
    }

    @Override
    public final void run() {
        holder.value = value;
    }
}
