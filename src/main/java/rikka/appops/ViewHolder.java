/*
 * A RecyclerView holder that only wraps the given item view and adds no state.
 */
package rikka.appops;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
