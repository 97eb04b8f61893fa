/*
 * Accessibility delegate for one menu list row that reports collection-item info with the row
 * index corrected for entries that are not rows. The constructor fixes the adapter, the position
 * and the selected flag. On node initialization it lets the default delegate fill the node first,
 * then replaces the item info.
 */
package rikka.appops;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class MenuItemAccessibilityDelegate extends AccessibilityDelegateBase {
    public final MenuListPresenter.ItemAdapter adapter;
    public final boolean selected;
    public final int position;

    public MenuItemAccessibilityDelegate(MenuListPresenter.ItemAdapter adapter, int i, boolean z) {
        super();
        this.adapter = adapter;
        this.position = i;
        this.selected = z;
    }

    @Override
    public final void onInitializeNodeInfo(View view, AccessibilityInfoCompat nodeInfo) {
        AccessibilityNodeInfo nodeInfoDelegate = nodeInfo.info;
        // Filling the default info first keeps the standard node attributes; only the item info is
        // overwritten afterwards.
        defaultDelegate.onInitializeAccessibilityNodeInfo(view, nodeInfoDelegate);
        int adjustedIndex = this.position;
        MenuListPresenter presenter = adapter.this$0;
        // Items of view type 2 before this one are not counted as rows.
        for (int i = 0; i < this.position; i++) {
            if (presenter.adapter.getItemType(i) == 2) {
                adjustedIndex--;
            }
        }
        // With no header views the index drops by one more; for example position 5 with two type-2
        // items before it and an empty header gives 5 - 2 - 1 = 2.
        if (presenter.headerContainer.getChildCount() == 0) {
            --adjustedIndex;
        }
        // Passes both the selected flag fixed at construction and the view's current selection
        // state.
        AccessibilityInfoCompat.ItemInfo itemInfo = AccessibilityInfoCompat.ItemInfo.obtain(adjustedIndex, 1, 1, 1, this.selected, view.isSelected());
        nodeInfo.setItemInfo(itemInfo);
    }
}
