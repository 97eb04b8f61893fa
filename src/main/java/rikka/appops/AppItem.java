package rikka.appops;

/**
 * The adapter of a backup's template list (TemplateFragment). checkable: the backup was opened to
 * be restored, so each row has a check box kept in the restore options (model.ids: indexes of the
 * templates left out); a row's tap goes to the listener.
 */
public final class AppItem extends ListStateHolder {
    public final boolean checkable;
    public final MutableState model;
    public final Listener listener;

    public AppItem(boolean checkable, MutableState model, Listener listener) {
        this.checkable = checkable;
        this.model = model;
        this.listener = listener;
        setHasStableIds(true);
    }

    public interface Listener {
        void showTemplate(int index);
    }
}
