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

import androidx.preference.Preference;

import rikka.appops.PreferenceHolder;
import rikka.appops.PopupItemListener;
import rikka.appops.R;
import rikka.appops.SimpleMenuPopup;
import rikka.appops.Styleable;
import rikka.appops.TypedArrayUtils;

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

    public final CharSequence[] entries;
    public final int[] entryValues;
    public final SimpleMenuPopup popupMenu;

    public View itemView;
    public View emptyView;
    public String summaryFormat;

    /**
     * Starts at 0; valueSet lets the first setValue store and report a value even when it equals
     * this initial 0.
     */
    public int selectedValue;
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

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.ListPreference,
                defStyleAttr, defStyleRes);
        entries = TypedArrayUtils.getTextArray(a, 2, 0);
        // The values array at index 3 takes precedence over index 1; position i of it pairs with
        // entries[i], so both arrays must share length and order.
        int[] entryValArray = a.getResources().getIntArray(
                a.getResourceId(
                        3,
                        a.getResourceId(1, 0)
                )
        );
        entryValues = entryValArray;
        a.recycle();

        a = context.obtainStyledAttributes(attrs, Styleable.Preference, defStyleAttr, defStyleRes);
        // Summary format reads index 35, falling back to index 7.
        summaryFormat = TypedArrayUtils.getString(a, 35, 7);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, Styleable.SimpleMenuPreference, defStyleAttr, defStyleRes);

        int popupMenuStyle = a.getResourceId(0, R.style.Widget_Preference_SimpleMenuPreference_PopupMenu);
        int popupMenuContext = a.getResourceId(1, R.style.ThemeOverlay_Preference_SimpleMenuPreference_PopupMenu);

        // The themed context is used only for the popup, so its overlay does not restyle the
        // preference row.
        if (popupMenuContext != 0) {
            context = new ContextThemeWrapper(context, popupMenuContext);
        }
        popupMenu = new SimpleMenuPopup(context, attrs, 0, popupMenuStyle);
        popupMenu.listener = new PopupItemListener(this);

        a.recycle();
    }

    @Override
    public final void 呜呜呜() {
        // With no entries the popup is never opened.
        if (entries == null || entries.length == 0) {
            return;
        }

        if (popupMenu == null) {
            return;
        }

        popupMenu.entries = entries;

        int selectedMenuPosition = -1;
        int selectedValue = this.selectedValue;
        int[] entryValues = this.entryValues;
        if (entryValues != null) {
            // Scanning from the end means a value listed twice selects its last position; -1 marks
            // no match.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i] == selectedValue) {
                    selectedMenuPosition = i;
                    break;
                }
            }
        }

        popupMenu.selectedIndex = selectedMenuPosition;
        // Requires a prior bind, which sets itemView and emptyView; the empty view's x offset
        // lines the popup up with the row's text.
        View parent = (View) itemView.getParent();
        popupMenu.show(itemView, parent, (int) emptyView.getX());
    }

    @Override
    public final void onBindViewHolder(PreferenceHolder holder) {
        super.onBindViewHolder(holder);

        itemView = holder.itemView;
        emptyView = itemView.findViewById(android.R.id.empty);

        // The popup is positioned from this view, so a layout without it is refused at bind time.
        if (emptyView == null) {
            throw new IllegalStateException("SimpleMenuPreference item layout must contain" +
                    "a view id is android.R.id.empty" +
                    " to support iconSpaceReserved");
        }
    }

    @Override
    public final void 只是路过的魔法少女(Object defaultValue) {
        // A null default is taken as 0 before going through 摸鱼儿; a non-Integer default fails the
        // cast.
        setValue(摸鱼儿(defaultValue == null ? 0 : (Integer) defaultValue));
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // 1 is used when the default attribute holds no integer.
        return a.getInt(index, 1);
    }

    @Override
    public final void 嘟嘟噜(CharSequence summary) {
        super.嘟嘟噜(summary);
        // Keeps summaryFormat in step with the summary set, so 砰砰砰 formats the selected entry into
        // it; clearing the summary clears the format.
        if (summary == null && summaryFormat != null) {
            summaryFormat = null;
        } else if (summary != null && !summary.equals(summaryFormat)) {
            summaryFormat = summary.toString();
        }
    }

    @Override
    public final CharSequence 砰砰砰() {
        int selectedMenuPosition = -1;
        int selectedValue = this.selectedValue;
        int[] entryValues = this.entryValues;
        if (entryValues != null) {
            // Same lookup as in 呜呜呜: last matching position wins, -1 when none matches.
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i] == selectedValue) {
                    selectedMenuPosition = i;
                    break;
                }
            }
        }

        CharSequence entry = selectedMenuPosition >= 0 && entries != null
                ? entries[selectedMenuPosition] : null;
        if (summaryFormat == null) {
            return super.砰砰砰();
        } else {
            // Example: format "Mode: %s" with entry "Auto" gives "Mode: Auto"; with no matching
            // entry it gives "Mode: ".
            return String.format(summaryFormat, entry == null ? "" : entry);
        }
    }

    public final void setValue(int value) {
        // 没收尾巴球 runs on the first call or any change; 没收感叹号 runs only when the value actually
        // differs.
        boolean changed = selectedValue != value;
        if (changed || !valueSet) {
            selectedValue = value;
            valueSet = true;
            没收尾巴球(value);
            if (changed) {
                没收感叹号();
            }
        }
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        吐舌头 = true;
        final AbsSavedState superState = AbsSavedState.EMPTY_STATE;
        // When 哒哒哒 is set only the empty base state is returned and the selected value is not
        // saved.
        if (哒哒哒) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.savedValue = selectedValue;
        return myState;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Exact class match: any other state type, subclasses included, goes to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.savedValue);
    }

    public static final class SavedState extends Preference.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new SavedStateCreator();

        public int savedValue;

        /**
         * Reads in the order writeToParcel writes: superclass data first, then the int.
         */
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
