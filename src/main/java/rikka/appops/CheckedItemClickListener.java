/*
 * Handles a tap on one row of the mode list shown by a RunInBackgroundModePreference. The row's
 * position is the mode to apply. A row that is unchecked and whose position differs from the
 * current entry's mode is applied, and then the preference is dismissed.
 */
package rikka.appops;

import android.view.View;
import android.widget.CheckedTextView;

public final class CheckedItemClickListener implements View.OnClickListener {
    public final CheckItemHolder checkedTextHolder;

    public final RunInBackgroundModePreference owner;
    public final int position;

    public CheckedItemClickListener(CheckItemHolder checkedTextHolder,
                                    RunInBackgroundModePreference runInBackgroundModePreference,
                                    int position) {
        this.checkedTextHolder = checkedTextHolder;
        this.owner = runInBackgroundModePreference;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        RunInBackgroundModePreference runInBackgroundModePreference = this.owner;
        int[] iArr = RunInBackgroundModePreference.modes;
        CheckItemHolder checkItemHolder = checkedTextHolder;

        // A row that is already checked is ignored, so tapping the current choice neither
        // reapplies it nor dismisses the preference.
        if (((CheckedTextView) checkItemHolder.root).isChecked()) {
            return;
        }
        int position = this.position;
        if (position != runInBackgroundModePreference.getCurrentEntry()
                .getMode()) {
            runInBackgroundModePreference.applyMode(position);

            runInBackgroundModePreference.dismiss();
        }
    }
}
