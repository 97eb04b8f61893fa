/*
 * Each call looks up the file through getSharedPreferences and branches on the method name.
 * "getAll" copies every entry into a Bundle through putValue. "edit" gathers the clear flag, the
 * removals and the new values into one editor and commits it, answering with its outcome under
 * "result". The query, insert, update, delete and getType entry points do nothing, so call is the
 * only way to read or change the file. Subclasses supply only the file.
 */
package rikka.appops;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Serves one SharedPreferences file to other processes of the app (the ":monitor" process reads
 * the settings through {@link PreferenceStore}). Method "getAll" returns every value; method
 * "edit" writes the values in the extras and removes the keys listed under "remove" (all keys
 * first when "clear" is set).
 */
public abstract class BasePreferenceProvider extends ContentProvider {

    /**
     * Method names a client passes as call's method argument; any other name gets null back.
     */
    public static final String METHOD_GET_ALL = "getAll";
    public static final String METHOD_EDIT = "edit";
    public static final String EXTRA_REMOVE = "remove";
    public static final String EXTRA_CLEAR = "clear";

    /**
     * Asked again on every call with the provider's context; the subclass decides which file is
     * served.
     */
    public abstract SharedPreferences getSharedPreferences(Context context);

    @Override
    public boolean onCreate() {
        // Nothing to prepare, since the preferences are fetched on each call.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences preferences = getSharedPreferences(getContext());
        if (METHOD_GET_ALL.equals(method)) {
            Bundle result = new Bundle();
            // SharedPreferences holds only the types putValue handles, so no entry is dropped
            // here.
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                putValue(result, entry.getKey(), entry.getValue());
            }
            return result;
        }
        // An "edit" call without extras falls through to the null answer and changes nothing.
        if (METHOD_EDIT.equals(method) && extras != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // The editor applies a clear before any put at commit time, so values in the same call
            // survive it.
            if (extras.getBoolean(EXTRA_CLEAR)) {
                editor.clear();
            }
            ArrayList<String> removed = extras.getStringArrayList(EXTRA_REMOVE);
            if (removed != null) {
                for (String key : removed) {
                    editor.remove(key);
                }
            }
            for (String key : extras.keySet()) {
                // The two control keys steer the edit and must not be stored as preferences
                // themselves.
                if (EXTRA_REMOVE.equals(key) || EXTRA_CLEAR.equals(key)) {
                    continue;
                }
                Object value = extras.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof ArrayList) {
                    editor.putStringSet(key, new HashSet<>((ArrayList<String>) value));
                }
            }
            Bundle result = new Bundle();
            // commit writes before returning, so the caller learns whether the write succeeded.
            result.putBoolean("result", editor.commit());
            return result;
        }
        // Reached for an unknown method name.
        return null;
    }

    /** String sets travel as ArrayList&lt;String&gt;, the other types as themselves. */
    public static void putValue(Bundle bundle, String key, Object value) {
        // A value of any other type is skipped and leaves no key in the Bundle.
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Set) {
            // A Bundle has no string-set type, so the set travels as a list.
            bundle.putStringArrayList(key, new ArrayList<>((Set<String>) value));
        }
    }

    /**
     * These stubs keep the provider data-free outside call: no cursor, type or row counts.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
