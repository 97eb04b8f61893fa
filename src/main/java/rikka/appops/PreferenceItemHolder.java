package rikka.appops;

import androidx.preference.PreferenceViewHolder;

import android.content.SharedPreferences;
import android.view.View;

public final class PreferenceItemHolder extends BaseHolder<Object> implements View.OnClickListener {

    public static final int NO_POSITION = 0;

    public final PreferenceViewHolder holder;
    public final SharedPreferences preferences;
    public final String preferenceKey;

    public PreferenceItemHolder(PreferenceViewHolder holder,
            SharedPreferences preferences, String preferenceKey, boolean enabled) {
        super(holder.itemView);
        this.holder = holder;
        this.preferences = preferences;
        this.preferenceKey = preferenceKey;

        OptionClickListener listener = new OptionClickListener(enabled, this);
        holder.clickView.setOnClickListener(listener);
    }

    @Override
    public final void update() {
        holder.countView.setText(((Integer) count).intValue());
    }

    @Override
    public final void onClick(View v) {
    }

    /**
     * Marks the key false in preferences, then drops the row at this holder's position from the
     * presenter's ids, labels and items lists, which must stay parallel in length and order.
     */
    public final void removeItem() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceKey, false);
        editor.apply();

        OpsPresenter node = (OpsPresenter) owner;

        int position = getPosition();
        ((IndexedLookupTable) node.lookup).ids.remove(position);
        node.labels.remove(position);
        node.items.remove(position);

        // Position is read again after the removals before the adapter is told that one item
        // changed.
        position = getPosition();
        node.adapter.notifyChanged(position, 1);
    }
}
