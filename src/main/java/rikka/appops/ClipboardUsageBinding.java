package rikka.appops;

import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Views of R.layout.clipboard_usage_window: the "allow for" button and the message.
 */
public final class ClipboardUsageBinding {
    public final FrameLayout root;
    public final TextView button;
    public final TextView message;

    public ClipboardUsageBinding(FrameLayout root, TextView button, TextView message) {
        this.root = root;
        this.button = button;
        this.message = message;
    }
}
