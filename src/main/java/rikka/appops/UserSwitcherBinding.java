package rikka.appops;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The drawer header's user switcher: the arrow icon and the summary (user and working mode).
 */
public final class UserSwitcherBinding implements ViewBinding {
    public final FrameLayout root;
    public final ImageView icon;
    public final TextView summary;

    public UserSwitcherBinding(FrameLayout root, ImageView icon, TextView summary) {
        this.root = root;
        this.icon = icon;
        this.summary = summary;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
