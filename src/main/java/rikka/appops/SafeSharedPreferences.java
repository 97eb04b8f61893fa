/*
 * Wraps a SharedPreferences so that typed getters do not throw ClassCastException on a value of
 * the wrong type. In that case the key is removed and the caller's default is returned. Edits,
 * contains, getAll and listener registration go straight to the delegate.
 */
package rikka.appops;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public final class SafeSharedPreferences implements SharedPreferences {

    public final SharedPreferences delegate;

    public SafeSharedPreferences(SharedPreferences preferences) {
        this.delegate = preferences;
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        try {
            return this.delegate.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            // Removing the mismatched entry lets later reads of this key return the default
            // without throwing. For example, if the key holds the String "1", getInt(key, 0)
            // returns 0 and deletes the key. apply() commits asynchronously, and registered
            // listeners are told about the removal.
            this.edit().remove(key).apply();
            return defaultValue;
        }

    }

    @Override
    public final boolean contains(String key) {
        return this.delegate.contains(key);
    }

    @Override
    public final Editor edit() {
        // The delegate's editor is returned as is, so a caller can write a type that a later typed
        // read will reject and delete.
        return this.delegate.edit();
    }

    @Override
    public final float getFloat(String key, float defaultValue) {
        try {
            return this.delegate.getFloat(key, defaultValue);
        } catch (ClassCastException e) {
            this.edit().remove(key).apply();
            return defaultValue;
        }

    }

    @Override
    public final Map<String, ?> getAll() {
        // getAll returns stored values of any type without checking them.
        return this.delegate.getAll();
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        try {
            return this.delegate.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            this.edit().remove(key).apply();
            return defaultValue;
        }

    }

    @Override
    public final long getLong(String key, long defaultValue) {
        try {
            return this.delegate.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            this.edit().remove(key).apply();
            return defaultValue;
        }

    }

    @Override
    public final String getString(String key, String defaultValue) {
        try {
            return this.delegate.getString(key, defaultValue);
        } catch (ClassCastException e) {
            this.edit().remove(key).apply();
            return defaultValue;
        }

    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defaultValues) {
        try {
            // Uses the same recovery as the other getters and returns the caller's default set.
            return this.delegate.getStringSet(key, defaultValues);
        } catch (ClassCastException e) {
            this.edit().remove(key).apply();
            return defaultValues;
        }

    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
