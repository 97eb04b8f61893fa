/*
 * Binds one AppUsage report entry to a card row: an icon chosen by the rule's mode, the package
 * name as the title, a pluralised access count, and a nested list of up to four user usages with a
 * "more" line for the rest. The constructor sets up the nested list's spacing and a rounded ripple
 * background, and registers itself as the row's click listener. A tap is passed to a
 * UsageAdapter.Listener kept as the tag of the binding. CREATOR builds holders with no payload
 * handler.
 */
package rikka.appops;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class UsageHistoryViewHolder extends BaseViewHolder2<UsageReport.AppUsage> implements View.OnClickListener {
    public static final int ITEM_TYPE = 0;
    public static final BaseViewHolder2.ViewHolderFactory CREATOR =
            (inflater, parent) -> new UsageHistoryViewHolder(UsageHistoryItemBinding.inflate(inflater, parent), null);
    public final UsageHistoryItemBinding binding;
    public final AppUsageAdapter adapter = new AppUsageAdapter();

    public UsageHistoryViewHolder(UsageHistoryItemBinding binding, IndexedLookupTable payloadHandler) {
        super(binding.root);
        this.binding = binding;
        RecyclerView recyclerView = this.binding.recyclerView;
        DisplayMetrics displayMetrics = recyclerView.getContext().getResources().getDisplayMetrics();
        // Only the third padding value is non-zero: 4dp converted to pixels and rounded, for
        // example 8px at a density of 2.
        recyclerView.addItemDecoration(new PaddingItemDecoration(
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, displayMetrics)),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, displayMetrics)),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, displayMetrics)),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, displayMetrics))));
        LinearLayout layout = this.binding.root;
        layout.setOnClickListener(this);
        Context context = layout.getContext();
        // The corner radius is 28dp in pixels, for example 56px at a density of 2.0.
        float radius = context.getResources().getDisplayMetrics().density * 28.0f;
        Drawable cardButtonBackgroundRipple = RippleUtils.createRipple(context, context.getColorStateList(R.color.card_button_background_color), radius, null, 44);
        layout.setBackground(cardButtonBackgroundRipple);
    }

    @Override
    public final void bindData() {
        int count = data.count;
        binding.icon.setImageDrawable(getItemContext().getDrawable(data.rule.mode));
        binding.title.setText(data.rule.packageName);

        Resources res = getItemContext().getResources();
        // count serves as both the plural quantity and the format argument, so for example 1 and 5
        // can pick different plural forms.
        binding.count.setText(res.getQuantityString(R.plurals.usage_history_access_times, count, count));

        if (!data.users.isEmpty()) {
            binding.divider.setVisibility(View.VISIBLE);
            binding.recyclerView.setAdapter(adapter);
            List<UsageReport.UserUsage> usages = data.users;

            // Holders are reused across rows, so the adapter is cleared before the new items are
            // added, and commit runs once after all the adds.
            adapter.clear();
            // Only the first four apps are listed
            int position = 0;
            for (UsageReport.UserUsage item : usages) {
                if (position == 4) {
                    break;
                }
                adapter.addItem(UsageAppIconViewHolder.FACTORY, item, position);
                position++;
            }
            adapter.commit();

            // For example, six users give more = 2 and the line is shown; with four or fewer
            // users, more is zero or negative and the line is hidden.
            int more = data.users.size() - 4;
            boolean showVisible = more > 0;
            binding.moreText.setVisibility(showVisible ? View.VISIBLE : View.GONE);
            binding.moreText.setText(getItemContext().getResources().getQuantityString(R.plurals.usage_history_and_more_apps, more, more));
        } else {
            binding.divider.setVisibility(View.GONE);
            binding.moreText.setVisibility(View.GONE);
        }

        // A zero count disables the row, so it does not react to taps.
        itemView.setEnabled(count > 0);
    }

    @Override
    public final void onClick(View view) {
        UsageAdapter.Listener currentListener = (UsageAdapter.Listener) getBinding().getTag();
        // With no listener set, the click is ignored. The row's id is the group's index in the
        // report, which the timeline opens.
        if (currentListener != null) {
            currentListener.openTimeline((int) getItemId());
        }
    }
}
