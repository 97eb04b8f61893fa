/*
 * Shows a note row that is not tappable itself. The title is hidden when empty, links in the
 * summary respond to taps, and a button is labelled with noteText. showButton is read at
 * construction and forced off when the note text is empty. Each bind clears the row's click
 * listener, so only the button leads to performClick and through it to the preference's normal
 * click handling.
 */
package rikka.appops.arch.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import rikka.appops.R;

public class NotePreference extends Preference {
    /**
     * The button's label. It is read once from the NotePreference styleable and is also the only
     * switch for the forced hiding.
     */
    public final CharSequence noteText;
    /**
     * Public and mutable. It is read on every bind, so a change shows after the next rebind.
     */
    public boolean showButton;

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

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotePreference, defStyleAttr, defStyleRes);
        noteText = a.getText(R.styleable.NotePreference_noteText);
        showButton = a.getBoolean(R.styleable.NotePreference_showButton, true);
        // An empty note text always hides the button, whatever showButton says; that attribute
        // defaults to shown.
        if (TextUtils.isEmpty(noteText)) {
            showButton = false;
        }
        a.recycle();
    }

    @Override public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Clears the click listener that the base bind puts on the row, so tapping the note itself
        // does nothing.
        holder.itemView.setOnClickListener(null);

        // title
        holder.findViewById(android.R.id.title).setVisibility(TextUtils.isEmpty(getTitle()) ? View.GONE : View.VISIBLE);

        // summary
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // Lets links in summary text respond to taps; a plain TextView would ignore them.
        summary.setMovementMethod(LinkMovementMethod.getInstance());

        // button
        Button button = (Button) holder.findViewById(android.R.id.button1);
        button.setText(noteText);
        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // Routes the button through onNoteClick, which subclasses can override.
        button.setOnClickListener(this::onNoteClick);
    }

    /**
     * The note's button acts as a tap on the preference: its click listener, else its intent.
     */
    public void onNoteClick(View view) {
        performClick();
    }
}
