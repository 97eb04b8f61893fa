package rikka.appops;

import java.util.ArrayList;

/**
 * The rows of one op group's app list: an optional text header, then one row per app of the
 * group. opRule is the group whose ops the rows show; selection holds the apps picked for a
 * multi-select set, and itemClickListener is told of a tap with the app's ops of the group.
 */
public final class AppListAdapter2 extends IndexedItemAdapter {

    /** Told of a tap on an app row, with the app's ops of the group (never empty). */
    public interface OnItemClickListener {
        void onItemClick(AppEntry app, ArrayList opEntries);
    }

    public OnItemClickListener itemClickListener;
    public final SelectionTracker<AppEntry> selection = new SelectionTracker<>(this);
    public OpRule opRule;
    public AppEntryItem.EntryStyle style = AppEntryItem.DEFAULT;
    /** The apps of the rows, in row order. */
    public final ArrayList<AppEntry> entries = new ArrayList<>();

    public void clearEntries() {
        clear();
        entries.clear();
    }

    public void addApp(AppEntryItem.EntryStyle style, AppEntry app, long id) {
        this.style = style;
        addItem(SelectableAppHolder.CREATOR, app, id);
        entries.add(app);
    }

    public void notifyEntriesChanged() {
        commit();
    }
}
