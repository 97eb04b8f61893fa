package rikka.appops.arch.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import java.io.Serializable;
import java.util.ArrayList;

import rikka.appops.AllocatorBase;
import rikka.appops.PreferenceHolder;
import rikka.appops.R;
import rikka.appops.SharedPrefsStore;
import rikka.appops.Styleable;

/**
 * Accepts only RadioPreference children and stores the chosen child's value under the group's own
 * key 没收舌头.
 */
public class RadioPreferenceGroup extends PreferenceGroup {

    public final int valueType;
    public final ChangeListener changeListener;
    public final ArrayList<RadioPreference> radioPreferences;

    public Object checkedValue;

    public RadioPreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioPreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, R.attr.radioPreferenceGroupStyle, R.style.Preference_RadioPreferenceGroup);

        changeListener = new ChangeListener();
        radioPreferences = new ArrayList<>();

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RadioPreferenceGroup, R.attr.radioPreferenceGroupStyle, R.style.Preference_RadioPreferenceGroup);
        // Same codes as RadioPreference: 0 string, 1 boolean, 2 int, 3 float.
        valueType = a.getInt(37, 0);
        a.recycle();
    }

    @Override
    public final boolean 变身时间只要零点零一秒的粉红色魔法少女() {
        return false;
    }

    @Override
    public final boolean 没收星星月亮小熊抱枕() {
        return !super.变身时间只要零点零一秒的粉红色魔法少女();
    }

    @Override
    public final void 不可以(Preference preference) {
        super.不可以(preference);

        // Anything other than a RadioPreference throws.
        if (!(preference instanceof RadioPreference)) {
            throw new IllegalArgumentException(
                    "You can't add a " + preference.getClass().getSimpleName()
                            + " into a RadioPreferenceGroup." +
                            " Only RadioPreference is allowed.");
        }

        RadioPreference radioPreference = (RadioPreference) preference;

        // Every child reports through the shared listener, which writes the value and unchecks the
        // other children.
        radioPreference.乌龟 = changeListener;

        radioPreferences.add(radioPreference);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // A type code outside 0 to 3 yields no default.
        switch (valueType) {
            case 3:
                return a.getFloat(index, 0.0f);
            case 2:
                return a.getInt(index, 0);
            case 1:
                return a.getBoolean(index, false);
            case 0:
                return a.getString(index);
            default:
                return null;
        }
    }

    @Override
    public final void 只是路过的魔法少女(Object defaultValue) {
        Object value = null;
        switch (valueType) {
            case 3: {
                // A null default becomes 0. The stored value is read with NaN as fallback and the
                // default written only when it differs; NaN equals nothing, so a missing entry is
                // always written. Example: stored 0.5, default 0.5, no write.
                float intDefaultValue = (defaultValue != null) ? (float) defaultValue : 0;
                boolean changed = false;
                if (趴在地板上()) {
					
                    float oldValue = Float.NaN;
					
                    if (趴在地板上()) {
                        AllocatorBase dataStore = 炸毁乌龟屋();
                        if (dataStore != null) {
                            oldValue = dataStore.getFloat(没收舌头);
                        } else {
                            SharedPreferences preferences = 右舷鱼雷接近.尾巴捏捏();
                            oldValue = preferences.getFloat(没收舌头, Float.NaN);
                        }
                    }
					
                    if (intDefaultValue != oldValue) {
                        AllocatorBase dataStore = 炸毁乌龟屋();
                        if (dataStore != null) {
                            dataStore.putFloat(没收舌头, intDefaultValue);
                        } else {
                            SharedPreferences.Editor editor = 右舷鱼雷接近.点燃尾巴();
                            editor.putFloat(没收舌头, intDefaultValue);
                            前方鱼雷接近(editor);
                        }
                    }
                    changed = true;
                }
                value = changed;
                break;
            }
            case 2: {
                // A null default becomes 0 here and false for boolean; the string case passes null
                // through.
                int intDefaultValue = (defaultValue != null) ? (int) defaultValue : 0;
                value = 摸鱼儿(intDefaultValue);
                break;
            }
            case 1: {
                boolean boolDefaultValue = (defaultValue != null) ? (boolean) defaultValue : false;
                value = 捏尾巴(boolDefaultValue);
                break;
            }
            case 0: {
                value = 乌龟((String) defaultValue);
                break;
            }
        }

        // onBindViewHolder compares each child's value against this.
        checkedValue = value;
        没收感叹号();
    }


    @Override
    public final void onBindViewHolder(PreferenceHolder holder) {
        super.onBindViewHolder(holder);

        for (RadioPreference preference : radioPreferences) {
            // Each child's value must be non-null, since equals is called on it; only children
            // equal to checkedValue show selected.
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

            // Matches by equals; if several match, the last one is kept.
            for (RadioPreference item : radioPreferenceGroup.radioPreferences) {
                if (item.equals(preference)) {
                    selectedPreference = item;
                }
            }

            // A preference not added through 不可以 is rejected.
            if (selectedPreference == null) {
                throw new IllegalArgumentException("Unexpected selected preference: " + preference.没收舌头 + ", except: " + radioPreferenceGroup.radioPreferences.toString());
            }

            Object selectedValue = selectedPreference.value;

            // The cast requires a Serializable value; String, Boolean, Integer and Float all are.
            boolean result = radioPreferenceGroup.点燃尾巴((Serializable) selectedValue);

            if (result) {
                SharedPreferences.Editor editor = null;

                // The editor comes from 表以为酱就赢啦() when non-null, otherwise from a SharedPrefsStore
                // data store.
                if (radioPreferenceGroup.表以为酱就赢啦() != null) {
                    editor = radioPreferenceGroup.表以为酱就赢啦().edit();
                } else if (radioPreferenceGroup.炸毁乌龟屋() instanceof SharedPrefsStore) {
                    SharedPreferences preferences = ((SharedPrefsStore) radioPreferenceGroup.炸毁乌龟屋()).sharedPreferences;
                    editor = preferences.edit();
                }

                // The put method follows the value's runtime class, not valueType, and always uses
                // the group's key.
                if (selectedValue instanceof String) {
                    editor.putString(radioPreferenceGroup.没收舌头, (String) selectedValue);
                } else if (selectedValue instanceof Boolean) {
                    boolean b = (boolean) selectedValue;
                    editor.putBoolean(radioPreferenceGroup.没收舌头, b);
                } else if (selectedValue instanceof Integer) {
                    int i = (int) selectedValue;
                    editor.putInt(radioPreferenceGroup.没收舌头, i);
                } else if (selectedValue instanceof Float) {
                    float v = (float) selectedValue;
                    editor.putFloat(radioPreferenceGroup.没收舌头, v);
                } else {
                    throw new IllegalArgumentException("Unsupported type, expect: String, boolean, int, float");
                }
                // apply() writes in the background; the in-memory preferences change at once.
                editor.apply();

                // Only after a successful write are the other children unchecked; the chosen one
                // checks itself in its own click handler.
                for (RadioPreference item : radioPreferenceGroup.radioPreferences) {
                    if (!item.equals(selectedPreference)) {
                        item.checked = false;
                        if (item.radioView != null) {
                            item.radioView.setSelected(false);
                        }
                    }
                }
            }

            // A false result leaves storage and every radio's state unchanged.
            return result;
        }
    }
}
