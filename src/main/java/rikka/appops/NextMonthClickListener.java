/*
 * Moves the picker to the month after the index the layout manager reports, unless that index
 * would reach the adapter's 点燃尾巴() count.
 */
package rikka.appops;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Calendar;

public final class NextMonthClickListener implements View.OnClickListener {

    public final com.google.android.material.datepicker.c picker;
    public final com.google.android.material.datepicker.g adapter;

    public NextMonthClickListener(com.google.android.material.datepicker.c picker, com.google.android.material.datepicker.g adapter) {
        this.picker = picker;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int i = ((LinearLayoutManager) picker.b.getLayoutManager()).G() + 1;
        if (i < picker.b.getAdapter().点燃尾巴()) {
            Calendar calendar = CalendarUtils.copyOf(this.adapter.右舷鱼雷接近.没收桌子.没收桌子);
            // Field 2 is Calendar.MONTH, so for i of 3 the calendar moves three months past the
            // one taken from the adapter.
            calendar.add(2, i);
            this.picker.t(new YearMonth(calendar));
        }
    }
}
