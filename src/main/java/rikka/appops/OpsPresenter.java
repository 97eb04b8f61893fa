package rikka.appops;

import android.content.Context;

import rikka.appops.app.OpEntryCompat;

/**
 * The app-detail list: its rows (app, notes, tip, group headers, ops), the app and its ops, the
 * op selection and what a tap on an op does.
 */
public final class OpsPresenter extends IndexedItemAdapter {

    public Context context;
    public OpsActions listener;
    public AppEntry entry;
    public PackageOps packageOps;
    public final SelectionTracker<OpEntryCompat> selectionTracker = new SelectionTracker<>(this);

    /** The multi-select tip's row, shown until it is dismissed. */
    public final SynchronizedLazy tipLazy = new SynchronizedLazy(() -> new DismissibleInfoFactory(Prefs.getPreferences()));

    /** What a tap on an op row does: open its mode editor. */
    public interface OpsActions {
        void onItemClick(AppEntry entry, OpEntryCompat op);
    }
}
