/*
 * Keeps purchase and trial values in one SharedPreferences. Reads pass straight through, and longs
 * default to 0. Writes go through edit(), whose Editor chains its puts and stores nothing until
 * apply is called.
 */
package rikka.appops;

import android.content.SharedPreferences;

import java.util.Set;

/**
 * The purchase and trial state of this device, kept in the app's local preferences. Longs read as
 * 0 when absent.
 */
public final class LocalPurchaseStore {
    public final SharedPreferences preferences;

    public LocalPurchaseStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Whether anything was ever stored here, that is, whether this isn't the first run.
     */
    public boolean isInitialized() {
        // getAll counts keys of every type, so one stored value of any kind is enough; an empty
        // map means first run.
        return !preferences.getAll().isEmpty();
    }

    /**
     * Reads the same way as getLong: an absent key and a stored 0 both give 0, so a caller can't
     * tell them apart.
     */
    public long get(String key) {
        return preferences.getLong(key, 0);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    public Editor edit() {
        return new Editor(preferences.edit());
    }

    public static final class Editor {
        public final SharedPreferences.Editor editor;

        public Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        /**
         * Commits the chained puts as one batch; apply updates memory at once and writes to disk
         * in the background.
         */
        public void apply() {
            editor.apply();
        }
    }
}
