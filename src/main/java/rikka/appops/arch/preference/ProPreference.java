/*
 * Shows or hides the row's text1 view at bind time. It is hidden when proOnly is false; otherwise
 * it is visible only while AppGlobals.isEnabled() returns false. The decision is cached in
 * visibility after the first bind.
 */
package rikka.appops.arch.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import androidx.preference.PreferenceViewHolder;

import rikka.appops.AppGlobals;
import rikka.appops.R;

public class ProPreference extends Preference {

    public final boolean proOnly;
    public View textView;
    /**
     * -1 means not yet decided. After the first bind it holds GONE or VISIBLE and is reused on
     * every later bind.
     */
    public int visibility = -1;

    public ProPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, R.attr.proPreferenceStyle, R.style.Preference_ProPreference);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProPreference, R.attr.proPreferenceStyle, R.style.Preference_ProPreference);
        proOnly = a.getBoolean(R.styleable.ProPreference_proOnly, false);
        a.recycle();
    }

    @Override public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        textView = holder.findViewById(android.R.id.text1);

        if (!proOnly) {
            visibility = View.GONE;
        }

        // Example: proOnly true and isEnabled() false on the first bind gives VISIBLE. A later
        // change of isEnabled() is not picked up, because visibility is no longer -1.
        if (visibility == -1) {
            visibility = AppGlobals.isEnabled() ? View.GONE : View.VISIBLE;
        }

        // A layout without text1 skips the visibility update.
        if (textView != null) {
            textView.setVisibility(visibility);
        }
    }

}
