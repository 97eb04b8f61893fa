/*
 * Context wrapper around the context held in a Ref; its getSharedPreferences returns an
 * InMemoryPreferences when the real lookup throws IllegalStateException.
 */
package rikka.appops;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public final class SafeContextWrapper extends ContextWrapper {

    /**
     * The Ref's value is read once here, so later changes to the Ref do not reach the wrapper.
     */
    public SafeContextWrapper(Ref<Context> ref) {
        super(ref.value);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        SharedPreferences preferences;
        try {
            preferences = super.getSharedPreferences(name, mode);

        } catch (IllegalStateException e) {
            // Fall back to in-memory preferences when the real ones cannot be opened.
            preferences = (SharedPreferences) new InMemoryPreferences();
        }

        return preferences;
    }
}
