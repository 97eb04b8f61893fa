package rikka.appops;

import android.os.Build;
import android.view.View;

import java.util.List;

public final class AppItemViewHolder extends BaseViewHolder<Template, AppItem.Data> {

    public static final ItemFactory factory = new ItemFactory(1);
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
    public final ItemAdapter getItemData() {
        return (AppItem) item;
    }

    @Override
    public final void bindData() {
        binding.titleText.setText(template.getTitle());
        // The action and secondary buttons are both visible only for checkable items.
        binding.actionButton.setVisibility(((AppItem) item).checkable ? View.VISIBLE : View.GONE);
        binding.secondaryButton.setVisibility(
                !((AppItem) item).checkable ? View.GONE : View.VISIBLE);

        updateCheckedState();

        // On Android P and later, a RUN_ANY_IN_BACKGROUND entry is left out of the count. For
        // example, 4 group ops including it give a summary for 3.
        int count = template.getGroupOps().size();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            List<Template.GroupOpEntry> groupOps = template.getGroupOps();
            boolean containsOp = PackageOps.containsOp(PermissionOps.getOpCodeByName("RUN_ANY_IN_BACKGROUND"), groupOps);
            if (containsOp) {
                count--;
            }
        }
        String summary = getContext().getResources().getQuantityString(R.plurals.template_item_summary, count, count);
        binding.summaryText.setText(summary);
    }

    public final void updateCheckedState() {
        ItemAdapter current = item;
        // Non-checkable items leave the checkbox untouched.
        if (!((AppItem) current).checkable) {
            return;
        }

        // Checked means the op code is absent from opsState.ops.
        binding.checkBox.setChecked(!((AppItem) current).opsState.ops.contains(getOpCode()));
    }
}
