package rikka.appops;

import android.content.SharedPreferences;
import android.view.View;

public final class PreferenceItemHolder extends BaseViewHolder2<Integer> implements View.OnClickListener {

    public static final int NO_POSITION = 0;

    public final DismissibleInfoBinding holder;
    public final SharedPreferences preferences;
    public final String preferenceKey;

    public PreferenceItemHolder(DismissibleInfoBinding holder,
            SharedPreferences preferences, String preferenceKey, boolean enabled) {
        super(holder.getRoot());
        this.holder = holder;
        this.preferences = preferences;
        this.preferenceKey = preferenceKey;

        OptionClickListener listener = new OptionClickListener(enabled, this);
        holder.dismissButton.setOnClickListener(listener);
    }

    @Override
    public final void bindData() {
        holder.textView.setText(data);
    }

    @Override
    public final void onClick(View v) {
    }

    /**
     * Marks the key false in preferences, then drops the row at this holder's position from the
     * presenter's creator ids, items and item ids, which must stay parallel in length and order.
     */
    public final void removeItem() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceKey, false);
        editor.apply();

        OpsPresenter node = (OpsPresenter) getBinding();

        int position = getBindingAdapterPosition();
        node.creators.ids.remove(position);
        node.items.remove(position);
        node.itemIds.remove(position);

        node.notifyItemRemoved(position);
    }
}
