package rikka.appops;

import android.view.View;

import java.util.Map;

/**
 * A tap on one chooser item picks its working mode (modes maps the item's index to the "impl"
 * value): the item is marked and the continue button enabled.
 */
public final class WorkingModeSelectionListener implements View.OnClickListener {
    public final Integer[] titleRes;
    public final StatusLayoutBinding[] items;
    public final WorkingMode selectedMode;
    public final Map<Integer, Integer> modes;
    public final ScrollViewHolder binding;

    public WorkingModeSelectionListener(Integer[] titleRes, StatusLayoutBinding[] items, WorkingMode selectedMode,
            Map<Integer, Integer> modes, ScrollViewHolder binding) {
        this.titleRes = titleRes;
        this.items = items;
        this.selectedMode = selectedMode;
        this.modes = modes;
        this.binding = binding;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < items.length; i++) {
            StatusLayoutBinding item = items[i];
            if (item == null) {
                continue;
            }
            boolean picked = item.root == view;
            item.root.setActivated(picked);
            if (picked) {
                selectedMode.type = modes.get(i);
            }
        }
        binding.titleView.setEnabled(selectedMode.type != -1);
    }
}
