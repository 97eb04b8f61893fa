/*
 * Groups RadioPreference children so that one value is selected and persisted under the group's
 * key. Each child added gets the group's shared SelectionListener. When a child reports a change,
 * its value is offered to the group's change listener. If accepted, the value is written through a
 * SharedPreferences editor, kept as selectedValue, and every other child is unchecked. Binding
 * re-checks the children by comparing their values with selectedValue. valueType decides which
 * type the default and persisted values are read as.
 */
package rikka.appops.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceGroup;
import moe.shizuku.preference.PreferenceViewHolder;

import rikka.appops.PreferenceStorageProvider;
import rikka.appops.R;
import rikka.appops.StyleableAttrs;

public class RadioPreferenceGroup extends PreferenceGroup {

    /**
     * Holds the children in the order added; the listener and binding loop over it.
     */
    private List<RadioPreference> radioPreferences = new ArrayList<>();
    private Object selectedValue;
    /**
     * Type code read from attributes: 0 String, 1 boolean, 2 int, 3 float.
     */
    private int valueType;
    private SelectionListener listener = new SelectionListener();

    private class SelectionListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            RadioPreference selected = null;

            // Matching uses equals, and a child that appears twice still resolves to the same
            // object.
            for (RadioPreference p : radioPreferences) {
                if (p.equals(preference)) {
                    selected = p;
                }
            }

            // Only children registered through onPrepareAddPreference are expected; anything else
            // throws.
            if (selected == null) {
                throw new IllegalArgumentException("Unexpected selected preference: " + preference.getKey() + ", except: " + radioPreferences.toString());
            }

            Object value = selected.getValue();

            // The group's own change listener can veto the choice, and then nothing is stored or
            // unchecked.
            boolean result = callChangeListener(value);

            if (result) {
                SharedPreferences.Editor editor;

                // Uses the group's own preferences when available, or else the storage from
                // 趴在地板上() if it is a PreferenceStorageProvider.
                if (getSharedPreferences() != null) {
                    editor = getSharedPreferences().edit();
                } else if (趴在地板上() instanceof PreferenceStorageProvider) {
                    editor = ((PreferenceStorageProvider) 趴在地板上()).getSharedPreferences().edit();
                } else {
                    editor = null;
                }

                // Stored under the group's key, not the child's.
                putValue(editor, getKey(), value);
                editor.apply();

                selectedValue = value;

                // update ui
                for (RadioPreference p : radioPreferences) {
                    if (!p.equals(selected)) {
                        p.setChecked(false);
                    }
                }
            }

            return result;
        }
    }

    public RadioPreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioPreferenceGroupStyle);
    }

    public RadioPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_RadioPreferenceGroup);
    }

    public RadioPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RadioPreferenceGroup, defStyleAttr, defStyleRes);
        valueType = a.getInt(34, 0);
        a.recycle();
    }

    @Override
    protected boolean onPrepareAddPreference(Preference preference) {
        super.onPrepareAddPreference(preference);

        // Adding any other preference type throws, so the group holds only RadioPreference
        // children.
        if (preference instanceof RadioPreference) {
            RadioPreference radioPreference = (RadioPreference) preference;

            radioPreference.setOnPreferenceChangeListener(listener);

            radioPreferences.add(radioPreference);
        } else {
            throw new IllegalArgumentException("You can't add a "
                    + preference.getClass().getSimpleName()
                    + " into a RadioPreferenceGroup. Only "
                    + "RadioPreference is allowed.");
        }

        return true;
    }

    @Override
    public boolean 没收门() {
        return !super.P酱();
    }

    @Override
    public boolean P酱() {
        return false;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An unknown valueType gives a null default.
        switch (valueType) {
            case 0:
                return a.getString(index);
            case 1:
                return a.getBoolean(index, false);
            case 2:
                return a.getInt(index, 0);
            case 3:
                return a.getFloat(index, 0f);
            default:
                return null;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The superclass runs first, then the value is resolved, so the group's selection comes
        // from the persisted value when restoring.
        super.onSetInitialValue(restorePersistedValue, defaultValue);

        if (restorePersistedValue) {
            switch (valueType) {
                case 0:
                    // The cast and fallback must match valueType: with valueType 2, a default of 5
                    // becomes the stored int, or 5 when nothing is stored.
                    defaultValue = getPersistedString((String) defaultValue);
                    break;
                case 1:
                    defaultValue = getPersistedBoolean(defaultValue != null ? (boolean) defaultValue : false);
                    break;
                case 2:
                    defaultValue = getPersistedInt(defaultValue != null ? (int) defaultValue : 0);
                    break;
                case 3:
                    defaultValue = getPersistedFloat(defaultValue != null ? (float) defaultValue : 0f);
                    break;
                default:
                    defaultValue = null;
                    break;
            }
        }

        setSelectedValue(defaultValue);
    }

    private void putValue(SharedPreferences.Editor editor, String key, Object value) {
        // Dispatch goes by the runtime type of the child's value, not by valueType, so a child
        // value of another type is stored as that type.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            throw new IllegalArgumentException("Unsupported type, expect: String, boolean, int, float");
        }
    }

    public void setSelectedValue(Object value) {
        this.selectedValue = value;

        // notifyChanged leads to a rebind, where onBindViewHolder checks the matching child.
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        for (RadioPreference p : radioPreferences) {
            // equals on boxed values is type-sensitive: with valueType 2 and a stored 3, a child
            // whose value is the String "3" stays unchecked. Children with a null value are never
            // checked.
            if (p.getValue() != null && p.getValue().equals(selectedValue)) {
                p.setChecked(true);
            } else {
                p.setChecked(false);
            }
        }
    }
}
