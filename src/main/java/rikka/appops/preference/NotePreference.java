/*
 * Preference row that shows a note on a button, with the note text and button visibility read from
 * styled attributes. Clicks on the row itself are disabled at bind time, so the button alone
 * triggers the preference's click.
 */
package rikka.appops.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceViewHolder;

import rikka.appops.R;
import rikka.appops.StyleableAttrs;

public class NotePreference extends Preference {

    private CharSequence noteText;
    private boolean buttonVisible;

    public NotePreference(Context context) {
        this(context, null);
    }

    public NotePreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.notePreferenceStyle);
    }

    public NotePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_NotePreference);
    }

    public NotePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.NotePreference, defStyleAttr, defStyleRes);
        noteText = a.getText(16);
        // The button is visible unless the attribute says otherwise.
        buttonVisible = a.getBoolean(17, true);
        a.recycle();
    }

    public void setButtonVisible(boolean visible) {
        if (buttonVisible != visible) {
            buttonVisible = visible;
            // Rebinds the row only when visibility actually changes.
            notifyChanged();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Clearing the row's listener leaves the button as the only click target.
        holder.itemView.setOnClickListener(null);

        Button button = (Button) holder.findViewById(android.R.id.button1);
        button.setText(noteText);
        button.setVisibility(buttonVisible ? View.VISIBLE : View.GONE);
        // Routes the button tap into the normal preference click handling.
        button.setOnClickListener(v -> performClick(v));
    }
}
