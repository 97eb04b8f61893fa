package rikka.appops;

import android.content.SharedPreferences;

import androidx.preference.PreferenceDataStore;

/**
 * A preference data store over a SharedPreferences file; RadioPreferenceGroup writes its choice
 * through {@link #sharedPreferences} when a page gives it this store.
 */
public class SharedPrefsStore extends PreferenceDataStore {
    public final SharedPreferences sharedPreferences;

    public SharedPrefsStore(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }
}
