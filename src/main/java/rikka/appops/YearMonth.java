/*
 * Represents one calendar month as a normalized Calendar pinned to day 1, and caches year, month,
 * day bounds and epoch millis. Ordering follows the calendars, while equality and hashing use only
 * year and month. A parcel carries just year and month, which YearMonthCreator feeds back into
 * ofYearMonth. The month title is formatted lazily.
 */
package rikka.appops;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class YearMonth implements Comparable, Parcelable {

    public static final Parcelable.Creator<YearMonth> CREATOR = new YearMonthCreator();
    public final Calendar calendar;
    public final int month;
    public final long timeMillis;
    public final int year;
    public final int maxDayOfWeek;
    public final int maxDayOfMonth;
    public String monthTitle;

    public YearMonth(Calendar calendar) {
        // This changes the caller's calendar: its day of month becomes 1 before normalize runs.
        calendar.set(Calendar.DATE, 1);
        this.calendar = CalendarUtils.normalize(calendar);
        this.month = this.calendar.get(Calendar.MONTH);
        this.year = this.calendar.get(Calendar.YEAR);
        this.maxDayOfWeek = this.calendar.getMaximum(Calendar.DAY_OF_WEEK);
        // Actual maximum for this month, for example 29 for a leap-year February, unlike
        // maxDayOfWeek, which is the field's overall maximum.
        this.maxDayOfMonth = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.timeMillis = this.calendar.getTimeInMillis();
    }

    public static YearMonth ofYearMonth(int year, int month) {
        Calendar calendar = CalendarUtils.getInstance(null);
        calendar.set(Calendar.YEAR, year);
        // Month is the zero-based Calendar.MONTH value, so month 0 is January.
        calendar.set(Calendar.MONTH, month);
        return new YearMonth(calendar);
    }

    public static YearMonth ofMillis(long timeMillis) {
        Calendar calendar = CalendarUtils.getInstance(null);
        calendar.setTimeInMillis(timeMillis);
        return new YearMonth(calendar);
    }

    @Override
    public final int compareTo(Object object) {
        return this.calendar.compareTo(((YearMonth) object).calendar);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof YearMonth)) {
            return false;
        } else {
            YearMonth yearMonth = (YearMonth) object;
            // Only year and month are compared, matching hashCode; other calendar fields are
            // ignored.
            if (this.month != yearMonth.month || this.year != yearMonth.year) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.month, this.year});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Year is written before month, and createFromParcel reads them in that same order.
        parcel.writeInt(this.year);
        parcel.writeInt(this.month);
    }

    public final String getMonthTitle() {
        // Built with the default locale on first call and then reused, so a later locale change
        // does not update it.
        if (this.monthTitle == null) {
            long l = this.calendar.getTimeInMillis();
            this.monthTitle = CalendarUtils.getDateFormat("yMMMM", Locale.getDefault()).format(new Date(l));
        }
        return this.monthTitle;
    }
}
