/*
 * Radio preference that may carry an extra button whose label comes from styled attributes. The
 * label is read once in the constructor. Binding either wires the button to launch the
 * preference's intent or hides it when no label is set. Launch failures become short toasts
 * instead of crashes.
 */
package rikka.appops.preference;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import moe.shizuku.preference.PreferenceViewHolder;

import rikka.appops.ErrorReporter;
import rikka.appops.R;
import rikka.appops.StyleableAttrs;

public class ActionRadioPreference extends RadioPreference {

    /**
     * Null when the styled attribute is absent; in that case the button is hidden at bind time.
     */
    private CharSequence buttonText;

    public ActionRadioPreference(Context context) {
        this(context, null);
    }

    public ActionRadioPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.actionRadioPreferenceStyle);
    }

    public ActionRadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_ActionRadioPreference);
    }

    public ActionRadioPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ActionRadioPreference, defStyleAttr, defStyleRes);
        // The TypedArray is read before recycle() because it must not be used afterwards.
        buttonText = a.getText(16);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The row layout must provide a Button with id android.R.id.button1, or the cast and the
        // calls below fail.
        Button button = (Button) holder.findViewById(android.R.id.button1);

        if (buttonText != null) {
            button.setText(buttonText);

            button.setOnClickListener(v -> {
                Intent i = getIntent();
                // With no intent set, a click does nothing.
                if (i != null) {
                    try {
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), R.string.chooser_no_apps, Toast.LENGTH_SHORT).show();
                    } catch (Throwable e) {
                        Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        ErrorReporter.report(e);
                    }
                }
            });
        } else {
            // Hiding the parent also collapses any container around the button; the button alone
            // is hidden only when it has no parent.
            ViewGroup parent = ((ViewGroup) button.getParent());
            if (parent != null) {
                parent.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
}
