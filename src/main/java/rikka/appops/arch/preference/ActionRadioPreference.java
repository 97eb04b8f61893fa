/*
 * Adds an optional action button to a RadioPreference row. The constructor reads buttonText once
 * from the ActionRadioPreference styleable. Each bind then either labels the layout's button1 view
 * and gives it an ActionClickListener, or hides the button. The radio behaviour and the row's own
 * click handling come unchanged from RadioPreference.
 */
package rikka.appops.arch.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.PreferenceViewHolder;

import rikka.appops.ActionClickListener;
import rikka.appops.R;

/**
 * Radio preference with an extra action button whose label comes from the buttonText attribute; the
 * button starts the preference's intent.
 */
public class ActionRadioPreference extends RadioPreference {
    public final CharSequence buttonText;

    public ActionRadioPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionRadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, R.attr.actionRadioPreferenceStyle, R.style.Preference_ActionRadioPreference);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionRadioPreference, R.attr.actionRadioPreferenceStyle, R.style.Preference_ActionRadioPreference);
        buttonText = a.getText(R.styleable.ActionRadioPreference_buttonText);
        a.recycle();
    }

    @Override public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
		
        // The item layout must contain a Button with id android.R.id.button1; the cast and the
        // calls below have no null check.
        Button button = (Button) holder.findViewById(android.R.id.button1);
		
        if (buttonText != null) {
            button.setText(buttonText);
            button.setOnClickListener(new ActionClickListener(1, this));
        } else {
            // Without a label, the button's parent container is hidden, not just the button, so
            // the whole action area takes no space. The button itself is hidden only when it has
            // no parent. The parent is cast to ViewGroup, so it must be one.
            View view = (ViewGroup) button.getParent();
            if (view != null) {
                view.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
}
