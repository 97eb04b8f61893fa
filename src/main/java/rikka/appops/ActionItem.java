/*
 * Immutable state for one list row: its position, its checked flag, a MutableState model and the
 * listener that receives the row's actions. getTag hands back that listener, so the listener is
 * what tags the row.
 */
package rikka.appops;

public final class ActionItem extends ListStateHolder {
	public final int index;
    public final boolean checked;

	public final MutableState model;
	public final ActionListener listener;

	public ActionItem(int index, boolean checked, MutableState model, ActionListener listener) {
		super();
		this.index = index;
        this.checked = checked;
		this.model = model;
		this.listener = listener;
		// Rows keep their ids (addEntry's id) across changes.
		setHasStableIds(true);
	}

	@Override
	public Object getTag() {
		return listener;
	}

	public interface ActionListener {
        void onAction(int index, String p);
	}
}
