package rikka.appops;

import android.content.Context;

import java.util.List;

/**
 * The help topics: the entries loaded from the backend into the database (loader.getStore), else
 * the bundled ones (loader.load), looked up by id for appops-client://help/&lt;id&gt; links.
 */
public final class DialogHelper {

    public static final DialogHelper INSTANCE = new DialogHelper();

    public static Helper loader = HelpLoader.Companion.getINSTANCE();

    /**
     * The bundled entries, loaded at most once per process.
     */
    public static List<HelpEntry> cachedEntries;

    public interface Helper {
        OpEntryStore getStore(Context context);

        void loadAllAsync(Context context);

        List<HelpEntry> load(Context context);
    }

    /**
     * Loads the help entries from the backend in the background.
     */
    public void update(Context context) {
        loader.loadAllAsync(context);
    }

    public static HelpEntry findEntry(Context context, String id) {
        HelpEntry entry = loader.getStore(context).findEntry(id);
        if (entry != null) {
            return entry;
        }
        if (cachedEntries == null) {
            cachedEntries = loader.load(context);
        }
        if (cachedEntries != null) {
            for (HelpEntry cached : cachedEntries) {
                if (id.equals(cached.entryId)) {
                    return cached;
                }
            }
        }
        return null;
    }
}
