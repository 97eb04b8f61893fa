/*
 * Reports the wrapped CheckableImageButton's checkable and checked state to accessibility
 * services, both on node info and on events, so a toggle is announced with its current state.
 */
package rikka.appops;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.internal.CheckableImageButton;

public final class CheckableAccessibilityDelegate extends AccessibilityDelegateBase {

    public final CheckableImageButton button;

    public CheckableAccessibilityDelegate(CheckableImageButton button) {
        this.button = button;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityInfoCompat info) {
        AccessibilityNodeInfo nodeInfo = info.nodeInfo;
        // The base delegate fills the node first, and the two lines after it then overwrite the
        // checkable and checked flags with the button's live values.
        originalDelegate.onInitializeAccessibilityNodeInfo(host, nodeInfo);
        nodeInfo.setCheckable(button.checkable);
        nodeInfo.setChecked(button.isChecked());
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setChecked(button.isChecked());
    }
}
