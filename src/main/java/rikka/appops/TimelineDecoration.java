package rikka.appops;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The lines between the rows of the usage timeline.
 */
public final class TimelineDecoration extends DividerItemDecoration {
    public TimelineDecoration(Context context) {
        super(context, VERTICAL);
    }
}
