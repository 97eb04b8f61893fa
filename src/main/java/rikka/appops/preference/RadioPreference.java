/*
 * Single radio option holding a typed value and a checked flag. The value's type (String, boolean,
 * int or float) is chosen by a styled attribute. The checked flag is kept in a field and mirrored
 * onto the radio view's selected state whenever it changes or the row is rebound. Row clicks go to
 * RadioClickListener.
 */
package rikka.appops.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceViewHolder;

import rikka.appops.R;
import rikka.appops.StyleableAttrs;

public class RadioPreference extends Preference {

    private Object value;
    private boolean checked;
    private View radioView;

    public RadioPreference(Context context) {
        this(context, null);
    }

    public RadioPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.radioPreferenceStyle);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_RadioPreference);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RadioPreference, defStyleAttr, defStyleRes);

        // 0: String, 1: boolean, 2: int, 3: float
        int type = a.getInt(34, 0);

        switch (type) {
            case 0:
                // With an unknown type code, no case matches and the value stays null.
                value = a.getString(1);
                break;
            case 1:
                value = a.getBoolean(1, false);
                break;
            case 2:
                value = a.getInt(1, 0);
                break;
            case 3:
                value = a.getFloat(1, 0f);
                break;
        }

        a.recycle();
    }

    private void updateChecked() {
        // Before binding there is no view, so the flag is kept and applied in onBindViewHolder.
        if (radioView != null) {
            radioView.setSelected(checked);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateChecked();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout must contain a view with id R.id.radio for the checked state to show.
        radioView = holder.findViewById(R.id.radio);

        holder.itemView.setOnClickListener(new RadioClickListener(this));

        // Recycled rows are reset to this preference's checked state.
        updateChecked();
    }
}
