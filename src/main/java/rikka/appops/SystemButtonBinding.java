/*
 * Holds the three views of the system-apps switch row, fixed when the object is built, so callers
 * reach them without lookups.
 */
package rikka.appops;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of backup_restore_allow_system_button: the row, its switch and its summary.
 */
public final class SystemButtonBinding {
    public final LinearLayout root;
    /**
     * Typed as CompoundButton, so any checkable widget fits.
     */
    public final CompoundButton switchView;
    public final TextView summaryView;

    public SystemButtonBinding(LinearLayout root, CompoundButton switchView, TextView summaryView) {
        this.root = root;
        this.switchView = switchView;
        this.summaryView = summaryView;
    }
}
