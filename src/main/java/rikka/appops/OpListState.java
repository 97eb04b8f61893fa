package rikka.appops;

import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of checkable op items shown by a RecyclerView; in choice mode 1 one item at a time is
 * checked. A changed check is rebound with CHECK_PAYLOAD.
 */
public abstract class OpListState extends RecyclerView.Adapter<OpListState.ItemHolder> {
    public static final Object CHECK_PAYLOAD = new Object();

    public int choiceMode;
    public final List<OpItemState> items = new ArrayList<>();

    public final void notifyChanged(int index, Object payload) {
        notifyItemChanged(index, payload);
    }

    /** One item's row: its check toggle and the item it shows. */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public static int marker;
        public final CompoundButton toggle;
        public OpItemState item;

        public ItemHolder(View itemView, CompoundButton toggle) {
            super(itemView);
            this.toggle = toggle;
        }
    }
}
