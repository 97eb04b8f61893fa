/*
 * Runs one of several actions when called with two arguments, chosen by the kind number given at
 * construction; the payload is cast to the type that kind expects, and only the second argument,
 * an Intent, is read. Kind 0 opens the system settings screen only when the intent's token matches
 * the current entry of an AppDetailFragment. Kind 1 hands a back press to a
 * TemplateEditorActivity. Any other kind duplicates the Template at the intent's index and inserts
 * the copy just below it in the list adapter, then refreshes the view.
 */
package rikka.appops;

import android.content.Intent;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import rikka.appops.template.TemplateEditorActivity;

public final class ActionDispatcher implements BiConsumer {
    public final int kind;
    public final Object payload;

    public ActionDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void accept(Object p0, Object p1) {
        int i = this.kind;
        Object payload = this.payload;
        switch (i) {
            case 0: {
                final AppDetailFragment that = (AppDetailFragment) payload;
                final int arg = AppDetailFragment.DEFAULT_POSITION;
                // The token must equal the string form of the current entry's hashCode, so an
                // intent carrying a token made for a different entry does nothing.
                if (ViewUtils.isEqual(((Intent) p1).getStringExtra("rikka.appops.extra.TOKEN"), String.valueOf(that.getCurrentEntry().hashCode()))) {
                    // Any failure to start the settings activity, such as no activity handling the
                    // action, is swallowed and the call just returns.
                    try {
                        that.startActivity(new Intent("android.settings.SETTINGS"));
                        return;
                    } catch (Throwable ignored) {
                        return;
                    }
                }
                return;
            }
            case 1: {
                final TemplateEditorActivity that = (TemplateEditorActivity) payload;
                TemplateEditorActivity.superOnBackPressed(that);
                return;
            }
            default: {
                final IntentActions that = (IntentActions) payload;
                // A missing index extra gives -1, which fails the bounds check below, so nothing
                // is copied.
                int index = ((Intent) p1).getIntExtra("rikka.appops.extra.INDEX", -1);
                if (index >= 0 && index < that.adapter.getItemCount()) {
                    Object item = that.adapter.getItem(index);
                    if (item instanceof Template) {
                        final Template template = (Template) item;
                        final Template copy = new Template(template);
                        copy.setTitle(that.getContext().getString(R.string.template_default_title_copy, copy.getTitle()));
                        // Insert the copy right after the original
                        final ListStateHolder adapter = that.adapter;
                        // Because index is below the item count, position is at most that count;
                        // with 3 items and index 2, position 3 appends the copy at the end.
                        final int position = index + 1;
                        if (position >= 0 && position <= adapter.getItemCount()) {
                            final BaseViewHolder2.ViewHolderFactory creator = MenuViewHolder.CREATOR;
                            final IndexedLookupTable pool = (IndexedLookupTable) adapter.creators;
                            ArrayList creators = pool.items;
                            // The creator is added to the shared list only the first time, and
                            // each row stores its index in that list rather than the creator
                            // itself.
                            int creatorIndex = creators.indexOf(creator);
                            if (creatorIndex == -1) {
                                creators.add(creator);
                                creatorIndex = creators.size() - 1;
                            }
                            // The creator ids, items and timestamps are parallel lists. All three must get
                            // the insert at the same position before observers are notified.
                            pool.ids.add(position, Integer.valueOf(creatorIndex));
                            adapter.items.add(position, copy);
                            adapter.timestamps.add(position, Long.valueOf(-1L));
                            adapter.notifyItemRangeInserted(position, 1);
                        }
                        // Refresh runs after any template copy, even if the insert was skipped.
                        that.refresh();
                    }
                }
                return;
            }
        }
    }
}
