/*
 * Binds one AppEntry row and subscribes it to that app's PackageOpsLiveData, so the summary is
 * rebuilt from the group's op modes whenever that data changes. The observer is registered with
 * observeForever, so its life is managed by hand: bindData moves it to the new app, window detach
 * and attach pause and resume it, and onRecycled drops it. Selection state lives in the adapter's
 * selection. A tap goes either into that selection or into the adapter's item click listener,
 * together with the group's entries.
 */
package rikka.appops;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import rikka.appops.app.OpEntryCompat;

/**
 * An app row of one op group's list: icon, label, and the modes of the app's ops of the group,
 * kept up to date from the app's shared ops (InstanceCache) while the row is bound and shown
 * (a page that goes away stops observing with its detached rows). A tap opens
 * the mode dialog, or while apps are selected toggles this one; a long press toggles it.
 */
public final class SelectableAppHolder extends BaseViewHolder2<AppEntry> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Inflated with the parent for layout params but not attached; RecyclerView attaches the row
     * itself.
     */
    public static final ViewHolderFactory<AppEntry> CREATOR = (inflater, parent) ->
            new SelectableAppHolder(inflater.inflate(R.layout.app_list_item, parent, false));

    public final ImageView icon;
    public final TextView title;
    public final TextView summary;
    public final CheckBox checkbox;
    public PackageOpsLiveData ops;
    /**
     * The emitted value is ignored; bindModes rereads ops.getValue() through groupEntries.
     */
    public final Observer<Object> opsObserver = value -> bindModes();

    public SelectableAppHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(android.R.id.icon);
        title = itemView.findViewById(android.R.id.title);
        summary = itemView.findViewById(android.R.id.summary);
        checkbox = itemView.findViewById(android.R.id.checkbox);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // observeForever has no lifecycle owner, so window attachment stands in for one: detached
        // rows stop getting updates, and reattached rows resume.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (ops != null) {
                    ops.observeForever(opsObserver);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (ops != null) {
                    ops.removeObserver(opsObserver);
                }
            }
        });
    }

    public AppListAdapter2 getAdapter() {
        return (AppListAdapter2) binding;
    }

    @Override
    public void bindData() {
        icon.setImageDrawable(data.packageInfo.applicationInfo.loadIcon(itemView.getContext().getPackageManager()));
        title.setText(data.label);
        // A null typeface resets the default for holders reused from the CHANGED style.
        summary.setTypeface(getAdapter().style == AppEntryItem.CHANGED ? TypefaceHolder.sansSerifMedium : null);
        // The observer leaves the previous app's ops before switching; otherwise a rebound holder
        // would also repaint from its old app.
        if (ops != null) {
            ops.removeObserver(opsObserver);
        }
        ops = InstanceCache.INSTANCE.getOrCreate(data.uid, data.packageName);
        ops.observeForever(opsObserver);
        bindSelection();
    }

    /**
     * Payload updates only refresh the selection, so the icon and label are not reloaded.
     */
    @Override
    public void bindPayloads(List<Object> payloads) {
        bindSelection();
    }

    @Override
    public void onRecycled() {
        if (ops != null) {
            ops.removeObserver(opsObserver);
            ops = null;
        }
    }

    /** The app's ops that belong to the group, as last read; empty while they load. */
    public ArrayList<OpEntryCompat> groupEntries() {
        ArrayList<OpEntryCompat> entries = new ArrayList<>();
        Resource resource = ops != null ? (Resource) ops.getValue() : null;
        if (resource != null && resource.data != null) {
            for (OpEntryCompat entry : ((PackageOps) resource.data).getEntries()) {
                // Only ops in the adapter's op rule are kept: if opIds holds two ops and the app
                // reports five entries, at most those two are returned.
                if (getAdapter().opRule.opIds.contains(entry.getOp())) {
                    entries.add(entry);
                }
            }
        }
        return entries;
    }

    public void bindModes() {
        // The observer can fire after the holder has left its adapter; with binding null there is
        // no op rule to read.
        if (binding == null) {
            return;
        }
        // Repeated labels collapse in first-seen order: entries labelled A, B, A give "A, B".
        LinkedHashSet<String> labels = new LinkedHashSet<>();
        for (OpEntryCompat entry : groupEntries()) {
            labels.add(OpIconMap.getModeLabel(entry.getMode(), itemView.getContext()));
        }
        // With no entries, for example while loading, the summary is empty.
        summary.setText(String.join(", ", labels));
    }

    public void bindSelection() {
        boolean selected = getAdapter().selection.isSelected(data);
        itemView.setSelected(selected);
        checkbox.setVisibility(selected ? View.VISIBLE : View.GONE);
        checkbox.setChecked(selected);
    }

    @Override
    public void onClick(View view) {
        AppListAdapter2 adapter = getAdapter();
        // While any app is selected, a tap toggles this row instead of opening the dialog.
        if (adapter.selection.hasSelection()) {
            adapter.selection.toggleSelection(data, this);
            bindSelection();
            return;
        }
        ArrayList<OpEntryCompat> entries = groupEntries();
        // Nothing opens while the ops are loading or when the app has none of the group's ops.
        if (!entries.isEmpty() && adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(data, entries);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        getAdapter().selection.toggleSelection(data, this);
        bindSelection();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
