/*
 * Preference that stores one int picked from a popup list of labelled entries. The constructor
 * reads the entry labels, a parallel int array of values, an optional summary format and the popup
 * theme. Clicking opens the popup at the row last bound, and a choice flows back through
 * PopupMenuListener. setValue persists the int and refreshes the row. getSummary formats the label
 * of the current value into summaryFormat. When the preference is not persistent, the value is
 * kept across instance-state saves in SavedState.
 */
package rikka.appops.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceViewHolder;
import moe.shizuku.preference.widget.g;

import rikka.appops.AttributeReader;
import rikka.appops.R;
import rikka.appops.StyleableAttrs;

public class IntegerSimpleMenuPreference extends Preference {

    /**
     * Built once in the constructor with the popup theme and listener; onClick refreshes its
     * entries and selection on every open.
     */
    private final g popupMenu;
    private CharSequence[] entries;
    /**
     * Parallel to entries: entryValues[i] is the stored int for the label entries[i].
     */
    private int[] entryValues;
    private String summaryFormat;
    /**
     * Set in onBindViewHolder; onClick reads its x position, so a click depends on a prior bind.
     */
    private View emptyView;
    private View itemView;
    private int value;
    /**
     * Records that setValue has run once, so the first call persists even a value equal to the
     * field's default of 0.
     */
    private boolean valueSet;

    public IntegerSimpleMenuPreference(Context context) {
        this(context, null);
    }

    public IntegerSimpleMenuPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.simpleMenuPreferenceStyle);
    }

    public IntegerSimpleMenuPreference(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_SimpleMenuPreference);
    }

    @SuppressLint("RestrictedApi")
    public IntegerSimpleMenuPreference(Context context, AttributeSet attrs,
                                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.ListPreference, defStyleAttr, defStyleRes);
        entries = AttributeReader.getTextArray(a, 2, 0);
        entryValues = getIntArrayFromAttr(a, 3, 1);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, StyleableAttrs.Preference, defStyleAttr, defStyleRes);
        summaryFormat = AttributeReader.getString(a, 32, 7);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, StyleableAttrs.SimpleMenuPreference, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0,
                R.style.Preference_SimpleMenuPreference_Popup);
        a.recycle();

        popupMenu = new g(context, attrs, 0, themeId);
        popupMenu.诶诶诶(new PopupMenuListener(this));
    }

    private int getSelectedIndex() {
        return indexOfValue(value);
    }

    @SuppressLint("RestrictedApi")
    private static int[] getIntArrayFromAttr(TypedArray a, int attr2, int attr1) {
        // The first index's resource wins, with the second as fallback and 0 when neither is set.
        int res = a.getResourceId(attr2, a.getResourceId(attr1, 0));
        Resources r = a.getResources();

        return r.getIntArray(res);
    }

    public int[] getEntryValues() {
        return entryValues;
    }

    public int getValue() {
        return value;
    }

    public CharSequence getSelectedEntry() {
        int index = getSelectedIndex();
        // Returns null when the value matches no entry. The bounds are not checked, so entries
        // must be at least as long as entryValues.
        return index >= 0 && entries != null ? entries[index] : null;
    }

    public int indexOfValue(int value) {
        if (entryValues != null) {
            // The scan runs from the end, so duplicate values resolve to the last one: with values
            // {0, 1, 1}, indexOfValue(1) returns 2.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setValue(int value) {
        final boolean changed = this.value != value;
        // Equal values skip persisting after the first call; notifyChanged runs only when the
        // value really differs.
        if (changed || !this.valueSet) {
            this.value = value;
            valueSet = true;
            persistInt(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    // Shows the popup menu with the entries, anchored at the bound item view
    @Override
    protected void onClick() {
        if (getEntries() == null || getEntries().length == 0 || popupMenu == null) {
            return;
        }

        popupMenu.诶诶诶(getEntries());
        // Passes the index of the current value, which is -1 when no entry matches.
        popupMenu.诶诶诶(indexOfValue(getValue()));

        // The row's parent is passed along with the row and the empty view's x offset.
        View root = (View) itemView.getParent();
        popupMenu.诶诶诶(itemView, root, (int) emptyView.getX());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent value is reloaded from storage, so only the parent state is saved.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.savedValue = getValue();
        return myState;
    }

    @Override
    public CharSequence getSummary() {
        final CharSequence entry = getSelectedEntry();
        if (summaryFormat == null) {
            return super.getSummary();
        } else {
            // Every use of the format gets the label, or an empty string when none matches. With
            // format "Mode: %s" and label "Fast", the summary reads "Mode: Fast".
            return String.format(summaryFormat, entry == null ? "" : entry);
        }
    }

    @Override
    public void setSummary(CharSequence s) {
        super.setSummary(s);
        // A new summary replaces the format, so later getSummary calls format with it. A null
        // summary clears it and falls back to the plain summary.
        if (s == null && summaryFormat != null) {
            summaryFormat = null;
        } else if (s != null && !s.equals(summaryFormat)) {
            summaryFormat = s.toString();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // With no int in the attribute, the default value is 1.
        return a.getInt(index, 1);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Restoring falls back to the current field value when nothing is stored. Otherwise the
        // default must be an Integer, as produced by onGetDefaultValue.
        setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Exact class comparison: only this SavedState type is unpacked, and any other state goes
        // to the superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.savedValue);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        emptyView = itemView.findViewById(android.R.id.empty);
        // The empty view's x position anchors the popup horizontally, so a layout without it fails
        // at bind time rather than on click.
        if (emptyView == null) {
            throw new IllegalStateException("SimpleMenuPreference item layout must contain" +
                    "a view id is android.R.id.empty to support iconSpaceReserved");
        }
    }

    /**
     * Carries the int value for non-persistent preferences; the parcel constructor must read
     * fields in the same order writeToParcel writes them.
     */
    static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new SavedStateCreator();
        int savedValue;

        public SavedState(Parcel source) {
            super(source);
            savedValue = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedValue);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }
    }
}
