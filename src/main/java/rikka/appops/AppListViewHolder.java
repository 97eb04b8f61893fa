/*
 * Binds one AppEntry into an app row and forwards the row's gestures to the page kept as the
 * binding's tag, which it also asks for each app's selection. A full bind loads icon and texts; a
 * bind with payloads refreshes only the check, so a selection change leaves icon and labels as
 * they are.
 */
package rikka.appops;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * One app row: icon, label and package name, and a check while the list is in multi-select
 * mode. A tap goes to the page's onAppClick, a long press to onItemLongClick and a tap on the
 * icon to onItemClick.
 */
public final class AppListViewHolder extends BaseViewHolder2<AppEntry> {

    public static final ViewHolderFactory<AppEntry> CREATOR = (inflater, parent) ->
            new AppListViewHolder(inflater.inflate(R.layout.app_list_item, parent, false));

    public final ImageView icon;
    public final TextView title;
    public final TextView summary;
    public final CheckBox checkbox;

    public AppListViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(android.R.id.icon);
        title = itemView.findViewById(android.R.id.title);
        summary = itemView.findViewById(android.R.id.summary);
        checkbox = itemView.findViewById(android.R.id.checkbox);
        // Listeners are set once per holder and read data only when fired, so a recycled holder
        // reports the app it shows now.
        itemView.setOnClickListener(v -> getListener().onAppClick(data));
        itemView.setOnLongClickListener(v -> {
            getListener().onItemLongClick(data);
            // Returning true consumes the long press, so no tap follows it.
            return true;
        });
        icon.setOnClickListener(v -> getListener().onItemClick(data));
    }

    public AppListAdapter.AppListCallback getListener() {
        // The tag is read at each event rather than kept; a tag that is not an AppListCallback
        // throws ClassCastException.
        return (AppListAdapter.AppListCallback) binding.tag;
    }

    @Override
    public void bindData() {
        // The icon is loaded through the package manager on every full bind, on the thread doing
        // the bind.
        icon.setImageDrawable(data.packageInfo.applicationInfo.loadIcon(itemView.getContext().getPackageManager()));
        title.setText(data.label);
        summary.setText(data.packageName);
        bindSelection();
    }

    @Override
    public void bindPayloads(List<Object> payloads) {
        bindSelection();
    }

    private void bindSelection() {
        boolean selected = getListener().isAppSelected(data);
        // Only a selected app shows the check; other rows hide it rather than show it empty.
        checkbox.setVisibility(selected ? View.VISIBLE : View.GONE);
        checkbox.setChecked(selected);
    }
}
