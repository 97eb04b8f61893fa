/*
 * Fold step that records each ItemPresenter's describe(owner) result, and the presenter itself, at
 * the next Slots index and then advances the index; other elements pass through.
 */
package rikka.appops;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class UpdateState extends Lambda implements Function2 {

    public static final UpdateState INSTANCE = new UpdateState();

    public UpdateState() {
        super(2);
    }

    @Override
    public final Object invoke(Object state, Object b) {
        final Slots slots = (Slots) state;
        final ContextElement element = (ContextElement) b;

        if (element instanceof ItemPresenter) {
            final ItemPresenter presenter = (ItemPresenter) element;

            String value = presenter.describe(slots.owner);
            int index = slots.index;
            // values and callbacks must be sized to the presenter count from CountAll, or this
            // index runs past their end.
            slots.values[index] = value;
            slots.index = index + 1;
            slots.callbacks[index] = presenter;
        }
        return slots;
    }
}
