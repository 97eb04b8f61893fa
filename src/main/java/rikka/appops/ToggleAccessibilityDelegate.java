/*
 * Adds a hint to the host view's accessibility node, choosing between two picker strings based on
 * the state of the object given to the constructor.
 */
package rikka.appops;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/** Accessibility delegate for the date-picker's year-selection toggle button. */
public final class ToggleAccessibilityDelegate extends AccessibilityDelegateBase {

    public final com.google.android.material.datepicker.c calendar;

    public ToggleAccessibilityDelegate(com.google.android.material.datepicker.c currentDay) {
        super();
        this.calendar = currentDay;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(
            View host, AccessibilityInfoCompat info) {
        AccessibilityNodeInfo wrapped = info.nodeInfo;
        // The wrapped delegate fills the node first, so the hint set below overrides any hint it
        // set.
        originalDelegate.onInitializeAccessibilityNodeInfo(host, wrapped);
        com.google.android.material.datepicker.c calendar = this.calendar;
        // Visibility 0 is View.VISIBLE: while calendar.f is visible the hint is the
        // toggle-to-year-selection string, otherwise the toggle-to-day-selection string.
        String description =
                (calendar.f.getVisibility() == 0)
                        ? calendar.趴在地板上(MaterialStrings.mtrl_picker_toggle_to_year_selection)
                        : calendar.趴在地板上(MaterialStrings.mtrl_picker_toggle_to_day_selection);
        info.setHint(description);
    }
}
