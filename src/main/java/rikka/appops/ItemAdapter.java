/*
 * Base RecyclerView adapter that keeps its items in a plain list and hands view types and holder
 * creation to a creator lookup supplied by the subclass. getItemViewType asks the lookup for a
 * creator index, and onCreateViewHolder builds a holder from that index. Each bind method gives
 * the holder this adapter and its item before asking it to bind. Recycling clears those references
 * again.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<CP extends ValueLookup> extends RecyclerView.Adapter {
    public final CP creators;
    public List items;
    public Object tag;

    public ItemAdapter() {
        items = new ArrayList();
        // createCreators is abstract and runs inside this constructor, so subclass fields are not
        // yet initialized when it is called.
        this.creators = this.createCreators();
    }

    public Object getTag() {
        return this.tag;
    }

    public abstract CP createCreators();

    @Override
    public final int getItemViewType(int position) {
        Object object = this.getItem(position);
        int viewType = this.creators.findCreatorIndex(this, position);
        // A negative index means no creator matched; the item's class and position go into the
        // exception message.
        if (viewType < 0) {
            throw new IllegalStateException("Can't find Creator for " + object.getClass() + ", position: " + position);
        } else {
            return viewType;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BaseViewHolder2 viewHolder2 = (BaseViewHolder2) viewHolder;
        Object object = this.getItem(position);
        viewHolder2.binding = this;
        viewHolder2.data = object;
        // binding and data are set before bindData is called, so the holder gets the new item
        // first.
        viewHolder2.bindData();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        BaseViewHolder2 viewHolder2 = (BaseViewHolder2) viewHolder;
        // onRecycled runs before data and binding are cleared, so the holder can still reach its
        // last item there.
        viewHolder2.onRecycled();
        viewHolder2.data = null;
        viewHolder2.binding = null;
    }

    public final <T> T getItem(int position) {
        // Unchecked cast: the caller's expected type is only checked when the returned value is
        // used.
        return (T) this.items.get(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        return this.creators.getCreator(viewType).create(LayoutInflater.from(recyclerView.getContext()), (RecyclerView) recyclerView);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        // Nothing to do on attach.
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
        // Nothing to do on detach.
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List list) {
        BaseViewHolder2 viewHolder2 = (BaseViewHolder2) viewHolder;
        // A non-empty payload list gives a partial update through bindPayloads. An empty list
        // falls back to a full bindData, the same as the two-argument overload.
        if (!list.isEmpty()) {
            Object object = this.getItem(position);
            viewHolder2.binding = this;
            viewHolder2.data = object;
            viewHolder2.bindPayloads(list);
        } else {
            Object object = this.getItem(position);
            viewHolder2.binding = this;
            viewHolder2.data = object;
            viewHolder2.bindData();
        }
    }
}
