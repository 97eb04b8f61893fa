package rikka.appops;

import android.content.Context;
import android.widget.Button;

import java.util.List;

public final class DialogHelper {

    /** Where the help entries come from: the app database's store, the backend, the bundled file. */
    public interface Helper {
        OpEntryStore getStore(Context context);

        void loadAllAsync(Context context);

        List<HelpEntry> load(Context context);
    }

    public static Helper loader = HelpLoader.Companion.getINSTANCE();

    /** Fetches the help entries from the backend into the store, in the background. */
    public static void update(Context context) {
        loader.loadAllAsync(context);
    }

    /**
     * The bundled entries, loaded at most once per process.
     */
    public static List<HelpEntry> cachedEntries;

    /**
     * The help topic of an appops-client://help/&lt;id&gt; link: the entry loaded from the backend
     * into the database, else the bundled one.
     */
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

    /**
     * Holds the button back for the given seconds: it is disabled and its text counts down
     * ("text (3)", "text (2)"...), then it shows the text and is enabled.
     */
    public static void setButtonAction(Button button, int seconds, CharSequence text) {
        if (seconds <= 0) {
            button.setText(text);
            button.setEnabled(true);
            return;
        }
        button.setEnabled(false);
        button.setText(text + " (" + seconds + ")");
        button.postDelayed(() -> setButtonAction(button, seconds - 1, text), 1000);
    }
}
