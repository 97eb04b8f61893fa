package rikka.appops;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BaseViewHolder2<T> extends RecyclerView.ViewHolder {
    public T data;
    public ItemBinding binding;

    public final Context getItemContext() {
        Context context = itemView.getContext();
        return context;
    }

    public ItemBinding getBinding() {
        return binding;
    }

    /**
     * Empty hooks; subclasses override only the ones they need.
     */
    public void onUnbind() {
    }

    public void onRecycled() {
    }

    /**
     * Receives partial-update payloads; by default they are ignored.
     */
    public void bindPayloads(List<Object> payloads) {
    }

    /**
     * Builds a holder for the given parent from an inflater.
     */
    public interface ViewHolderFactory<T> {
        BaseViewHolder2 create(LayoutInflater inflater, RecyclerView parent);
    }

    protected BaseViewHolder2() {
        super(null);
    }
}
