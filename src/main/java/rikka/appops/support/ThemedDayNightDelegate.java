/*
 * Adds no behaviour beyond DayNightDelegate and passes the context straight through.
 */
package rikka.appops.support;

import android.content.Context;

import rikka.appops.DayNightDelegate;

public class ThemedDayNightDelegate extends DayNightDelegate {

    public ThemedDayNightDelegate(Context context) {
        super(context);
    }
}
