package rikka.appops;

import android.content.DialogInterface;

/**
 * OK of the delete confirmation on the templates page: removes the row's template and saves.
 */
public final class DeleteTemplateClickListener implements DialogInterface.OnClickListener {
    public final IntentActions actions;
    public final int index;

    public DeleteTemplateClickListener(IntentActions actions, int index) {
        this.actions = actions;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ListStateHolder adapter = actions.adapter;
        ((IndexedLookupTable) adapter.creators).ids.remove(index);
        adapter.items.remove(index);
        adapter.timestamps.remove(index);
        actions.refresh();
    }
}
