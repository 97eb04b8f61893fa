package rikka.appops;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row holding the item it shows.
 */
public abstract class BindingHolder extends RecyclerView.ViewHolder {

    public Object item;

    public BindingHolder(View itemView) {
        super(itemView);
    }
}
