/*
 * Abstract store of HelpEntry items; subclasses provide adding, lookup by group name, listing and
 * refresh.
 */
package rikka.appops;

import java.util.ArrayList;

public abstract class OpEntryStore {
    public abstract void addEntries(HelpEntry... entries);

    public abstract HelpEntry findEntry(String groupName);

    public abstract ArrayList getEntries();

    public abstract void refresh();
}
