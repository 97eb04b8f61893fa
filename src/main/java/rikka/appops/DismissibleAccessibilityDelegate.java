/*
 * Adds accessibility dismiss support for the wrapped dialog, gated by its 没收感叹号 flag. When the
 * flag is set, the node advertises the dismiss action and is marked dismissable, and performing
 * that action cancels the dialog; otherwise the node is not dismissable and every action falls
 * through to the base delegate.
 */
package rikka.appops;

import android.os.Bundle;
import android.view.View;

public final class DismissibleAccessibilityDelegate extends AccessibilityDelegateBase {

    public final com.google.android.material.bottomsheet.b dialog;

    public DismissibleAccessibilityDelegate(com.google.android.material.bottomsheet.b dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final boolean performAccessibilityAction(View view, int i, Bundle bundle) {
        // 1048576 is the dismiss action
        if (i == 1048576) {
            com.google.android.material.bottomsheet.b sheetDialog = this.dialog;
            if (sheetDialog.没收感叹号) {
                // Returning true reports the action handled, so the base class never sees it.
                sheetDialog.cancel();
                return true;
            }
        }
        return super.performAccessibilityAction(view, i, bundle);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityInfoCompat accessibilityInfoCompat) {
        this.delegate.onInitializeAccessibilityNodeInfo(view, accessibilityInfoCompat.info);
        if (this.dialog.没收感叹号) {
            accessibilityInfoCompat.addAction(1048576);
            accessibilityInfoCompat.info.setDismissable(true);
            return;
        }
        accessibilityInfoCompat.info.setDismissable(false);
    }
}
