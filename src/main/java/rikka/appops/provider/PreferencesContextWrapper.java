/*
 * Context wrapper whose getSharedPreferences wraps the base context's preferences in
 * SafeSharedPreferences, or hands back an InMemoryPreferences when the base call throws
 * IllegalStateException.
 */
package rikka.appops.provider;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import rikka.appops.InMemoryPreferences;
import rikka.appops.SafeSharedPreferences;

public final class PreferencesContextWrapper extends ContextWrapper {

    protected PreferencesContextWrapper(Context base) {
        super(base);
    }

    @Override
    public final SharedPreferences getSharedPreferences(String name, int mode) {
        SharedPreferences sharedPreferences;
        try {
            // Only IllegalStateException is caught; other exceptions from the base context
            // propagate. Each failing call builds a new InMemoryPreferences.
            sharedPreferences = new SafeSharedPreferences(super.getSharedPreferences(name, mode));
        } catch (IllegalStateException e) {
            // Fall back when the preferences file cannot be opened
            sharedPreferences = new InMemoryPreferences();
        }
        return sharedPreferences;
    }

}
