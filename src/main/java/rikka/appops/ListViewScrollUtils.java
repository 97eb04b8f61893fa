/*
 * Static helpers that call ListView.scrollListBy and ListView.canScrollList directly, with nothing
 * added.
 */
package rikka.appops;

import android.widget.ListView;

public final class ListViewScrollUtils {

    public static void scrollListBy(ListView obj, int i2) {
        obj.scrollListBy(i2);
    }

    public static boolean canScrollList(ListView obj, int i) {
        return obj.canScrollList(i);
    }
}
