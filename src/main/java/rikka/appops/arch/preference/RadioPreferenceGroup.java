/*
 * A group that holds only RadioPreference children. Each child is registered while being inflated
 * and receives the shared ChangeListener. On a tap, the listener offers the child's value to the
 * group's own change listener. If accepted, it writes the value under the group's key through a
 * SharedPreferences editor, records it in checkedValue and unchecks the other children.
 * onSetInitialValue loads the persisted value according to valueType, and onBindViewHolder makes
 * each child's checked flag follow checkedValue.
 */
package rikka.appops.arch.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.io.Serializable;
import java.util.ArrayList;

import androidx.preference.PreferenceViewHolder;

import rikka.appops.R;
import rikka.appops.SharedPrefsStore;

/**
 * Accepts only RadioPreference children and stores the chosen child's value under the group's own
 * key.
 */
public class RadioPreferenceGroup extends PreferenceGroup {

    /**
     * Uses the same codes as RadioPreference: 0 String, 1 Boolean, 2 Integer, 3 Float.
     */
    public final int valueType;
    public final ChangeListener changeListener;
    /**
     * Children in inflation order; the listener and the bind step both search this list.
     */
    public final ArrayList<RadioPreference> radioPreferences;

    /**
     * Matched with equals, so the type must match each child's value: Integer 2 does not equal
     * Float 2.0f.
     */
    public Object checkedValue;

    public RadioPreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, R.attr.radioPreferenceGroupStyle, R.style.Preference_RadioPreferenceGroup);

        changeListener = new ChangeListener();
        radioPreferences = new ArrayList<>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioPreferenceGroup, R.attr.radioPreferenceGroupStyle, R.style.Preference_RadioPreferenceGroup);
        valueType = a.getInt(R.styleable.RadioPreferenceGroup_valueType, 0);
        a.recycle();
    }

    @Override
    public final boolean isEnabled() {
        // The group row always binds as disabled and so cannot be clicked.
        return false;
    }

    @Override
    public final boolean shouldDisableDependents() {
        // Children and dependents consult this, not isEnabled, so they follow the group's real
        // enabled flag instead of the forced false.
        return !super.isEnabled();
    }

    @Override
    public final void addItemFromInflater(Preference preference) {
        super.addItemFromInflater(preference);

        if (!(preference instanceof RadioPreference)) {
            throw new IllegalArgumentException(
                    "You can't add a " + preference.getClass().getSimpleName()
                            + " into a RadioPreferenceGroup." +
                            " Only RadioPreference is allowed.");
        }

        RadioPreference radioPreference = (RadioPreference) preference;

        // All children share this one listener, which replaces any listener set on a child
        // earlier.
        radioPreference.setOnPreferenceChangeListener(changeListener);

        radioPreferences.add(radioPreference);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Preference's constructor asks for this before valueType is read, so the type is taken
        // from the value as written (a number, a boolean or a string).
        TypedValue value = a.peekValue(index);
        int type = valueType;
        // Example: a default written as "2" yields Integer 2 and "true" yields Boolean. A plain
        // string falls to valueType, which is still 0 at this point, so getString is used.
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            type = 1;
        } else if (value != null && value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
            type = 2;
        } else if (value != null && value.type == TypedValue.TYPE_FLOAT) {
            type = 3;
        }
        switch (type) {
            case 3:
                return a.getFloat(index, 0.0f);
            case 2:
                return a.getInt(index, 0);
            case 1:
                return a.getBoolean(index, false);
            case 0:
                return a.getString(index);
            default:
                // Reached only when the type code lies outside 0-3.
                return null;
        }
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        Object value = null;
        // The default's type must match valueType. An Integer default read while valueType is 3
        // fails the float cast.
        switch (valueType) {
            case 3: {
                float floatDefaultValue = (defaultValue != null) ? (float) defaultValue : 0;
                value = getPersistedFloat(floatDefaultValue);
                break;
            }
            case 2: {
                // A null default becomes 0 here (and for float) and false for boolean; the string
                // case passes null through.
                int intDefaultValue = (defaultValue != null) ? (int) defaultValue : 0;
                value = getPersistedInt(intDefaultValue);
                break;
            }
            case 1: {
                boolean boolDefaultValue = (defaultValue != null) ? (boolean) defaultValue : false;
                value = getPersistedBoolean(boolDefaultValue);
                break;
            }
            case 0: {
                value = getPersistedString((String) defaultValue);
                break;
            }
        }

        checkedValue = value;
        // Triggers a rebind, so onBindViewHolder moves the checks to the loaded value.
        notifyChanged();
    }


    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        for (RadioPreference preference : radioPreferences) {
            // Runs on every bind, so the checked state follows checkedValue even after outside
            // changes.
            if (preference.value.equals(checkedValue)) {
                preference.checked = true;
                if (preference.radioView != null) {
                    preference.radioView.setSelected(true);
                }
            } else {
                preference.checked = false;
                if (preference.radioView != null) {
                    preference.radioView.setSelected(false);
                }
            }
        }
    }

    public final class ChangeListener implements OnPreferenceChangeListener {
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            RadioPreferenceGroup radioPreferenceGroup = RadioPreferenceGroup.this;

            RadioPreference selectedPreference = null;

            for (RadioPreference item : radioPreferenceGroup.radioPreferences) {
                if (item.equals(preference)) {
                    selectedPreference = item;
                }
            }

            // A preference not added through addItemFromInflater is rejected.
            if (selectedPreference == null) {
                throw new IllegalArgumentException("Unexpected selected preference: " + preference.getKey() + ", except: " + radioPreferenceGroup.radioPreferences.toString());
            }

            Object selectedValue = selectedPreference.value;

            // The group's listener receives the child's value, not newValue, which RadioPreference
            // always sends as true.
            boolean result = radioPreferenceGroup.callChangeListener((Serializable) selectedValue);

            if (result) {
                SharedPreferences.Editor editor = null;

                // The editor comes from getSharedPreferences() when non-null, otherwise from a SharedPrefsStore
                // data store.
                if (radioPreferenceGroup.getSharedPreferences() != null) {
                    editor = radioPreferenceGroup.getSharedPreferences().edit();
                } else if (radioPreferenceGroup.getPreferenceDataStore() instanceof SharedPrefsStore) {
                    SharedPreferences preferences = ((SharedPrefsStore) radioPreferenceGroup.getPreferenceDataStore()).sharedPreferences;
                    editor = preferences.edit();
                }

                // The runtime type of the child's value decides which put method is used,
                // independently of the group's valueType.
                if (selectedValue instanceof String) {
                    editor.putString(radioPreferenceGroup.getKey(), (String) selectedValue);
                } else if (selectedValue instanceof Boolean) {
                    boolean b = (boolean) selectedValue;
                    editor.putBoolean(radioPreferenceGroup.getKey(), b);
                } else if (selectedValue instanceof Integer) {
                    int i = (int) selectedValue;
                    editor.putInt(radioPreferenceGroup.getKey(), i);
                } else if (selectedValue instanceof Float) {
                    float v = (float) selectedValue;
                    editor.putFloat(radioPreferenceGroup.getKey(), v);
                } else {
                    throw new IllegalArgumentException("Unsupported type, expect: String, boolean, int, float");
                }
                // apply writes asynchronously. checkedValue is updated right after, without
                // waiting for the write.
                editor.apply();
                radioPreferenceGroup.checkedValue = selectedValue;

                // The chosen child is skipped here; returning true lets its own click handler mark
                // it checked.
                for (RadioPreference item : radioPreferenceGroup.radioPreferences) {
                    if (!item.equals(selectedPreference)) {
                        item.checked = false;
                        if (item.radioView != null) {
                            item.radioView.setSelected(false);
                        }
                    }
                }
            }

            // On false, nothing is written and no child changes its checked state.
            return result;
        }
    }
}
