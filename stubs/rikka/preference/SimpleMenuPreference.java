/*
 * Stand-in for the maker's SimpleMenuPreference (rikka.preference): a list preference that picks
 * its value from a popup menu over the row. Here it is androidx's ListPreference, which picks it
 * from a dialog; entries, values and the stored string are the same.
 */
package rikka.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class SimpleMenuPreference extends ListPreference {

    public SimpleMenuPreference(Context context) {
        super(context);
    }

    public SimpleMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
