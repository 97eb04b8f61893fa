/*
 * When clicked, takes one less than the layout manager's H() result as a month offset, adds it to
 * the first month of the adapter's constraint start and makes that the calendar's current month.
 */
package rikka.appops;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.datepicker.MonthsPagerAdapter;

import java.util.Calendar;

public final class MonthScrollClickListener implements View.OnClickListener {
    public final MaterialCalendar calendar;
    public final MonthsPagerAdapter calendarHolder;

    public MonthScrollClickListener(MaterialCalendar calVar, MonthsPagerAdapter holder) {
        this.calendar = calVar;
        this.calendarHolder = holder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int iH = ((LinearLayoutManager) this.calendar.b.getLayoutManager()).H() - 1;
        // A negative offset makes the click do nothing.
        if (iH >= 0) {
            Calendar calendar = CalendarUtils.copyOf(this.calendarHolder.calendarConstraints.start.firstOfMonth);
            // Field 2 is Calendar.MONTH, so an offset of 3 from January gives April, rolling the
            // year as needed.
            calendar.add(2, iH);
            this.calendar.setCurrentMonth(new YearMonth(calendar));
        }
    }
}
