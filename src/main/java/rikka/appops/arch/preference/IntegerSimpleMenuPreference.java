/*
 * An integer-valued list preference that shows its entries in a SimpleMenuPopup anchored on the
 * bound row instead of a dialog. The constructor reads the entry labels, the int values, the
 * summary format and the popup style and theme. onBindViewHolder records the row and its empty
 * view, and onClick needs both to place the popup, so a click needs a prior bind. setValue
 * persists and notifies. getSummary formats the label whose value matches selectedValue into
 * summaryFormat. Instance state carries the value only when the preference is not persistent,
 * through SavedState and SavedStateCreator.
 */
package rikka.appops.arch.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import rikka.appops.PopupItemListener;
import rikka.appops.R;
import rikka.appops.SimpleMenuPopup;

/**
 * A {@link Preference} like {@link androidx.preference.ListPreference} that displays a {@link SimpleMenuPopup}
 * instead of a {@link android.app.Dialog}.
 *
 * <p>The list of entries and entry values must be specified in the
 * {@code SimpleMenuPreference} XML declaration.
 *
 */
@SuppressLint("RestrictedApi")
public class IntegerSimpleMenuPreference extends Preference {

    /**
     * Labels shown in the popup. Index i here pairs with entryValues[i].
     */
    public final CharSequence[] entries;
    public final int[] entryValues;
    /**
     * Built once in the constructor, with a PopupItemListener holding this preference. onClick
     * refreshes its entries and selectedIndex before each show.
     */
    public final SimpleMenuPopup popupMenu;

    /**
     * Both are null until the first bind and are replaced on every rebind. onClick uses itemView
     * as the anchor, its parent as the container, and emptyView's x position as an offset.
     */
    public View itemView;
    public View emptyView;
    /**
     * Passed to String.format with the selected label as its only argument, so a "%s" in it
     * receives the label.
     */
    public String summaryFormat;

    public int selectedValue;
    /**
     * Stays false until the first setValue, so that call persists even when the value equals the
     * initial 0.
     */
    public boolean valueSet;

    public IntegerSimpleMenuPreference(Context context) {
        this(context, null);
    }

    public IntegerSimpleMenuPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.simpleMenuPreferenceStyle);
    }

    public IntegerSimpleMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Preference_SimpleMenuPreference);
    }

    public IntegerSimpleMenuPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.ListPreference,
                defStyleAttr, defStyleRes);
        // Reads the app's entries attribute, falling back to android:entries.
        entries = TypedArrayUtils.getTextArray(a, androidx.preference.R.styleable.ListPreference_entries,
                androidx.preference.R.styleable.ListPreference_android_entries);
        // The app's entryValues array takes precedence over android:entryValues; position i of it
        // pairs with entries[i], so both arrays must share length and order.
        int[] entryValArray = a.getResources().getIntArray(
                a.getResourceId(
                        androidx.preference.R.styleable.ListPreference_entryValues,
                        a.getResourceId(androidx.preference.R.styleable.ListPreference_android_entryValues, 0)
                )
        );
        entryValues = entryValArray;
        a.recycle();

        a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.Preference, defStyleAttr, defStyleRes);
        // Summary format reads summary, falling back to android:summary.
        summaryFormat = TypedArrayUtils.getString(a, androidx.preference.R.styleable.Preference_summary,
                androidx.preference.R.styleable.Preference_android_summary);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.SimpleMenuPreference, defStyleAttr, defStyleRes);

        int popupMenuStyle = a.getResourceId(R.styleable.SimpleMenuPreference_android_popupMenuStyle, R.style.Widget_Preference_SimpleMenuPreference_PopupMenu);
        int popupMenuContext = a.getResourceId(R.styleable.SimpleMenuPreference_android_popupTheme, R.style.ThemeOverlay_Preference_SimpleMenuPreference_PopupMenu);

        // The themed wrapper replaces context only for building the popup; super has already
        // received the original context.
        if (popupMenuContext != 0) {
            context = new ContextThemeWrapper(context, popupMenuContext);
        }
        popupMenu = new SimpleMenuPopup(context, attrs, 0, popupMenuStyle);
        popupMenu.listener = new PopupItemListener(this);

        a.recycle();
    }

    @Override
    protected final void onClick() {
        // With no entries there is nothing to show, so the click is ignored.
        if (entries == null || entries.length == 0) {
            return;
        }

        if (popupMenu == null) {
            return;
        }

        popupMenu.entries = entries;

        // Example: entryValues {0, 1, 1} with selectedValue 1 gives position 2. A value not in the
        // array leaves -1 as the popup's selectedIndex.
        int selectedMenuPosition = -1;
        int selectedValue = this.selectedValue;
        int[] entryValues = this.entryValues;
        if (entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i] == selectedValue) {
                    selectedMenuPosition = i;
                    break;
                }
            }
        }

        popupMenu.selectedIndex = selectedMenuPosition;
        // itemView must already be set by onBindViewHolder, and the popup is laid out relative to
        // the row's parent.
        View parent = (View) itemView.getParent();
        // The empty view's x is truncated to int before it is passed.
        popupMenu.show(itemView, parent, (int) emptyView.getX());
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        itemView = holder.itemView;
        emptyView = itemView.findViewById(android.R.id.empty);

        // The check runs at bind time, so a layout without the view fails here instead of on the
        // first click.
        if (emptyView == null) {
            throw new IllegalStateException("SimpleMenuPreference item layout must contain" +
                    "a view id is android.R.id.empty" +
                    " to support iconSpaceReserved");
        }
    }

    @Override
    protected final void onSetInitialValue(Object defaultValue) {
        // A null default is taken as 0 before going through getPersistedInt; a non-Integer default
        // fails the cast.
        setValue(getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue));
    }

    @Override
    protected final Object onGetDefaultValue(TypedArray a, int index) {
        // The fallback 1 applies only when the attribute at index has no value.
        return a.getInt(index, 1);
    }

    @Override
    public final void setSummary(CharSequence summary) {
        super.setSummary(summary);
        // Keeps summaryFormat in step with the summary set, so getSummary formats the selected entry into
        // it; clearing the summary clears the format.
        if (summary == null && summaryFormat != null) {
            summaryFormat = null;
        } else if (summary != null && !summary.equals(summaryFormat)) {
            summaryFormat = summary.toString();
        }
    }

    @Override
    public final CharSequence getSummary() {
        int selectedMenuPosition = -1;
        int selectedValue = this.selectedValue;
        int[] entryValues = this.entryValues;
        if (entryValues != null) {
            // Same lookup as in onClick: last matching position wins, -1 when none matches.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i] == selectedValue) {
                    selectedMenuPosition = i;
                    break;
                }
            }
        }

        // entry is null when no value matches or there are no entries. The format then receives an
        // empty string.
        CharSequence entry = selectedMenuPosition >= 0 && entries != null
                ? entries[selectedMenuPosition] : null;
        if (summaryFormat == null) {
            return super.getSummary();
        } else {
            // Example: format "Mode: %s", entries {"Off", "On"}, values {0, 1}, selectedValue 1
            // gives "Mode: On". An unmatched value gives "Mode: ".
            return String.format(summaryFormat, entry == null ? "" : entry);
        }
    }

    public final void setValue(int value) {
        // persistInt runs on the first call or any change; notifyChanged runs only when the value
        // actually differs.
        boolean changed = selectedValue != value;
        // Example: a fresh preference calling setValue(0) has changed false and valueSet false, so
        // it persists 0 without notifying.
        if (changed || !valueSet) {
            selectedValue = value;
            valueSet = true;
            persistInt(value);
            if (changed) {
                notifyChanged();
            }
        }
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference keeps its value in the preferences, so only the base state is
        // returned and the selected value is not saved.
        if (isPersistent()) {
            return superState;
        }

        // A non-persistent preference wraps the base state and adds the current value.
        final SavedState myState = new SavedState(superState);
        myState.savedValue = selectedValue;
        return myState;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // Any state other than SavedState, such as the base state returned when persistent, goes
        // to the superclass untouched.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restoring goes through setValue, so the value is also persisted, and listeners are
        // notified if it differs.
        setValue(myState.savedValue);
    }

    /**
     * The parcel constructor reads the base state and then one int, matching the order
     * writeToParcel writes them.
     */
    public static final class SavedState extends Preference.BaseSavedState {

        /**
         * Instances are created by the separate SavedStateCreator class.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new SavedStateCreator();

        public int savedValue;

        public SavedState(Parcel parcel) {
            super(parcel);
            savedValue = parcel.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedValue);
        }

    }
}
