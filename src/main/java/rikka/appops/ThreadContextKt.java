/*
 * Pairs enterThreadContext and exitThreadContext over the ItemPresenter elements of an Owner:
 * enter saves each presenter's describe result, and exit binds those values back. The value that
 * enter returns must be passed to exit.
 */
package rikka.appops;

public final class ThreadContextKt {

    public static final CountAll countAllFn = CountAll.INSTANCE;
    public static final FindOldState findOldStateFn = FindOldState.INSTANCE;
    public static final UpdateState updateStateFn = UpdateState.INSTANCE;

    public static final Symbol NO_THREAD_ELEMENTS_MARKER = new Symbol("NO_THREAD_ELEMENTS");

    public static final Object enterThreadContext(Owner context, Object value) {
        Object oldState = value;
        if (oldState == null) {
            oldState = context.fold(0, countAllFn);
        }
        // fold returns the boxed 0 untouched when there are no presenters, and Integer.valueOf(0)
        // is cached, so this identity test holds.
        if (oldState == Integer.valueOf(0)) return NO_THREAD_ELEMENTS_MARKER;
        // A count means several presenters, saved into Slots of that size; otherwise CountAll
        // returned the single presenter itself.
        if (oldState instanceof Integer) {
            Slots state = new Slots(context, ((Integer) oldState).intValue());
            return context.fold(state, updateStateFn);
        } else {
            return ((ItemPresenter) oldState).describe(context);
        }
    }

    public static final void exitThreadContext(Owner context, Object value) {
        if (value == NO_THREAD_ELEMENTS_MARKER) return;
        if (value instanceof Slots) {
            Slots state = (Slots) value;
            int i = state.callbacks.length - 1;
            if (i < 0) return;
            // restore in reverse order
            while (true) {
                final int i2 = i - 1;
                state.callbacks[i].bind(state.values[i]);
                if (i2 < 0) return;
                i = i2;
            }
        } else {
            Object element = context.fold(null, findOldStateFn);
            ((ItemPresenter) element).bind(value);
        }
    }
}
