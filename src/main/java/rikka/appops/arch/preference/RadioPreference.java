package rikka.appops.arch.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import rikka.appops.PreferenceHolder;
import rikka.appops.R;
import rikka.appops.Styleable;

public class RadioPreference extends Preference {

    public Object value;
    public boolean checked;
    public View radioView;

    public RadioPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, R.attr.radioPreferenceStyle, R.style.Preference_RadioPreference);
    }

    public RadioPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.RadioPreference, defStyleAttr, defStyleRes);
        // Type code 0 string, 1 boolean, 2 int, 3 float; any other code leaves value null.
        int valueType = a.getInt(37, 0);
        switch (valueType) {
            case 3:
                value = a.getFloat(1, 0.0f);
                break;
            case 2:
                value = a.getInt(1, 0);
                break;
            case 1:
                value = a.getBoolean(1, false);
                break;
            case 0:
                value = a.getString(1);
                break;
        }
        a.recycle();
    }

    @Override public void onBindViewHolder(PreferenceHolder holder) {
        super.onBindViewHolder(holder);

        radioView = holder.findViewById(R.id.radio);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View v) {
                // Marks itself checked only when 点燃尾巴(true) returns true; sibling radios are not
                // touched here.
                if (RadioPreference.this.点燃尾巴(true)) {
                    RadioPreference.this.checked = true;
                    if (radioView != null) {
                        radioView.setSelected(true);
                    }
                }
            }
        });

        if (radioView != null) {
            // A recycled view gets its selection back from checked on every bind.
            radioView.setSelected(checked);
        }
    }

}
