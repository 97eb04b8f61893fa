/*
 * Shows a Template as one list row: its title, a plural summary counting its op entries and, for
 * checkable items, the two buttons and a check box. The check box state comes from the bound
 * AppItem's model ids and the holder's current adapter position. Row and action-button clicks go
 * to listeners that are given this holder.
 */
package rikka.appops;

import android.os.Build;
import android.view.View;

import java.util.List;

public final class AppItemViewHolder extends BaseViewHolder2<Template> {

    /**
     * Inflates an ItemBinding into the parent and wraps it in a new holder.
     */
    public static final BaseViewHolder2.ViewHolderFactory<Template> factory =
            (inflater, parent) -> new AppItemViewHolder(ItemBinding.inflate(inflater, parent));
    public final ItemBinding binding;

    public AppItemViewHolder(ItemBinding binding) {
        super(binding.root);
        this.binding = binding;

        ClickHandler2 clickListener = new ClickHandler2(3, this);
        binding.container.setOnClickListener(clickListener);

        ActionClickListener actionListener = new ActionClickListener(3, this);
        binding.actionButton.setOnClickListener(actionListener);
    }

    @Override
    public final AppItem getBinding() {
        return (AppItem) super.binding;
    }

    @Override
    public final void bindData() {
        binding.titleText.setText(data.getTitle());
        // Both buttons are shown together, and only for checkable items.
        binding.actionButton.setVisibility(getBinding().checkable ? View.VISIBLE : View.GONE);
        binding.secondaryButton.setVisibility(
                !getBinding().checkable ? View.GONE : View.VISIBLE);

        updateCheckedState();

        // On Android P and later the RUN_ANY_IN_BACKGROUND op is left out of the count: 4 entries
        // including it produce the plural for 3.
        int count = data.getEntries().size();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            List<Template.GroupOpEntry> groupOps = data.getEntries();
            boolean containsOp = PackageOps.containsOp(PermissionOps.getOpCode("RUN_ANY_IN_BACKGROUND"), groupOps);
            if (containsOp) {
                count--;
            }
        }
        String summary = getItemContext().getResources().getQuantityString(R.plurals.template_item_summary, count, count);
        binding.summaryText.setText(summary);
    }

    /**
     * Reads the current adapter position, so calling it again after the model ids change refreshes
     * the box without rebinding; non-checkable rows are left untouched.
     */
    public final void updateCheckedState() {
        AppItem current = getBinding();
        if (!current.checkable) {
            return;
        }

        // Checked means the template's index is absent from the templates left out.
        binding.checkBox.setChecked(!current.model.ids.contains(getBindingAdapterPosition()));
    }
}
