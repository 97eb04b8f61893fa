/*
 * Turns popup menu choices on a list row into local broadcasts that carry the row's position. The
 * menu item id picks the broadcast action.
 */
package rikka.appops;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class MenuItemClickHandler implements
        PopupMenu.OnMenuItemClickListener {
    public final MenuViewHolder viewHolder;

    public MenuItemClickHandler(MenuViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean onMenuItemClick(MenuItem i) {
        Context context = viewHolder.itemView.getContext();
        // Every action carries the row's position under this extra key.
        Intent intent = new Intent().putExtra("rikka.appops.extra.INDEX", viewHolder.getBindingAdapterPosition());
        switch (i.getItemId()) {
            case R.id.action_create_copy:
                intent.setAction(IntentActions.CREATE_COPY);
                break;
            case R.id.action_delete:
                intent.setAction(IntentActions.DELETE);
                break;
            case R.id.action_set_as_default:
                intent.setAction(IntentActions.SET_AS_DEFAULT);
                break;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Returns true for every item, so the popup treats each click as consumed.
        return true;
    }
}
