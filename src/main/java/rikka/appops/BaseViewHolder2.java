/*
 * A generic RecyclerView holder that keeps one item of type T and an ItemAdapter reference, with
 * empty bind, payload and recycle hooks for subclasses to override. ViewHolderFactory builds
 * holders from an inflater and a parent list.
 */
package rikka.appops;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class BaseViewHolder2<T> extends RecyclerView.ViewHolder {
    public T data;
    public ItemAdapter binding;

    public final Context getItemContext() {
        Context context = itemView.getContext();
        return context;
    }

    public ItemAdapter getBinding() {
        return binding;
    }

    public void bindData() {
    }

    public void onRecycled() {
    }

    public void bindPayloads(List<Object> payloads) {
    }

    public interface ViewHolderFactory<T> {
        BaseViewHolder2 create(LayoutInflater inflater, RecyclerView parent);
    }

    public BaseViewHolder2(View itemView) {
        super(itemView);
    }
}
