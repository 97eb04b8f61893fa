/*
 * Click handler that works on the held object in a fixed order: it sets its E field's enabled
 * state from x().炸毁乌龟屋(), toggles C, calls C with that toggled field, and then calls B.
 */
package rikka.appops;

import android.view.View;

public final class CalendarClickListener implements View.OnClickListener {
    public final com.google.android.material.datepicker.d picker;

    public CalendarClickListener(com.google.android.material.datepicker.d datePicker) {
        this.picker = datePicker;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        com.google.android.material.datepicker.d datePicker = this.picker;
        datePicker.E.setEnabled(datePicker.x().炸毁乌龟屋());
        datePicker.C.toggle();
        datePicker.C(datePicker.C);
        datePicker.B();
    }
}
