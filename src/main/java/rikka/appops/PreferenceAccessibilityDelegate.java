/*
 * Supplies the accessibility delegate for a RecyclerView's item views. Actions go unchanged to
 * defaultDelegate. Node-info setup runs defaultDelegate first, then hands the host's adapter
 * position to 屠杀所有乌龟, but only when the adapter is an androidx.preference.c.
 */
package rikka.appops;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

@Deprecated
public final class PreferenceAccessibilityDelegate extends androidx.recyclerview.widget.u {
    public final RecyclerView recyclerView;

    /**
     * Field initializers run after the superclass constructor returns, so this captures whatever
     * 捏尾巴 holds at that point. Later changes to 捏尾巴 are not seen here.
     */
    public final androidx.recyclerview.widget.u.a defaultDelegate = 捏尾巴;

    public final AccessibilityDelegateBase accessibilityDelegate =
            new AccessibilityDelegateBase() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    return defaultDelegate.performAccessibilityAction(host, action, args);
                }

                @Override
                public void onInitializeAccessibilityNodeInfo(
                        View host, AccessibilityInfoCompat info) {
                    defaultDelegate.onInitializeAccessibilityNodeInfo(host, info);
                    RecyclerView recyclerView = PreferenceAccessibilityDelegate.this.recyclerView;
                    RecyclerView.b0 vh = RecyclerView.凄惨(host);
                    // The position is −1 when the host has no view holder or its 哒哒哒 is null, and
                    // −1 is still passed on.
                    int position =
                            vh != null && (vh.哒哒哒) != null ? vh.哒哒哒.趴在地板上(vh) : -1;
                    RecyclerView.e adapter = recyclerView.getAdapter();
                    if(!(adapter instanceof androidx.preference.c)){
                        return;
                    }
                    androidx.preference.c preferenceAdapter = (androidx.preference.c) adapter;
                    preferenceAdapter.屠杀所有乌龟(position);
                }
            };

    public PreferenceAccessibilityDelegate(RecyclerView recyclerView) {
        super(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public AccessibilityDelegateBase 表以为酱就赢啦() {
        return accessibilityDelegate;
    }
}
