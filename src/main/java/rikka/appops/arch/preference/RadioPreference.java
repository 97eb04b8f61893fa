/*
 * One selectable option whose typed value comes from android:value. valueType 0 gives a String, 1
 * a Boolean, 2 an Integer and 3 a Float; any other code leaves value null. The checked flag is
 * mirrored onto the view with id radio through setSelected. A row tap offers true to the change
 * listener and marks this option checked only if the listener accepts. When the option sits in a
 * RadioPreferenceGroup, that group's listener stores the value and unchecks the other options.
 */
package rikka.appops.arch.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import rikka.appops.R;

public class RadioPreference extends Preference {

    /**
     * RadioPreferenceGroup compares this with checkedValue using equals, so it must be non-null by
     * the time the group binds.
     */
    public Object value;
    public boolean checked;
    /**
     * Null until bound, or when the layout has no R.id.radio. Each access checks it.
     */
    public View radioView;

    public RadioPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, R.attr.radioPreferenceStyle, R.style.Preference_RadioPreference);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadioPreference, defStyleAttr, defStyleRes);
        int valueType = a.getInt(R.styleable.RadioPreference_valueType, 0);
        switch (valueType) {
            case 3:
                value = a.getFloat(R.styleable.RadioPreference_android_value, 0.0f);
                break;
            case 2:
                value = a.getInt(R.styleable.RadioPreference_android_value, 0);
                break;
            case 1:
                value = a.getBoolean(R.styleable.RadioPreference_android_value, false);
                break;
            case 0:
                value = a.getString(R.styleable.RadioPreference_android_value);
                break;
        }
        a.recycle();
    }

    @Override public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        radioView = holder.findViewById(R.id.radio);

        // Replaces the listener the base bind installed on the row, so a row tap does not go
        // through performClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                // Marks itself checked only when its change listener accepts; sibling radios are not
                // touched here.
                if (RadioPreference.this.callChangeListener(true)) {
                    RadioPreference.this.checked = true;
                    if (radioView != null) {
                        radioView.setSelected(true);
                    }
                }
            }
        });

        // Reapplies the stored flag on every bind, because recycled row views may carry another
        // row's selection.
        if (radioView != null) {
            radioView.setSelected(checked);
        }
    }

}
