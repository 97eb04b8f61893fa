package rikka.appops;

import android.view.View;

/**
 * A tappable row of the purchase screen: icon (0 for none), title, summary and what a tap does.
 */
public final class PurchaseItem {
    public final int icon;
    public final CharSequence title;
    public final CharSequence summary;
    public final boolean enabled;
    public final View.OnClickListener listener;

    public PurchaseItem(int icon, CharSequence title, CharSequence summary, boolean enabled, View.OnClickListener listener) {
        this.icon = icon;
        this.title = title;
        this.summary = summary;
        this.enabled = enabled;
        this.listener = listener;
    }

    public PurchaseItem(int icon, CharSequence title, CharSequence summary, View.OnClickListener listener) {
        this(icon, title, summary, true, listener);
    }
}
