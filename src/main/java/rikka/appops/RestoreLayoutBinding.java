package rikka.appops;

import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Views of backup_restore_layout: the rows' container and the progress panel.
 */
public final class RestoreLayoutBinding {
    public final ScrollView root;
    public final LinearLayout container;
    public final LoadingBinding loading;

    public RestoreLayoutBinding(ScrollView root, LinearLayout container, LoadingBinding loading) {
        this.root = root;
        this.container = container;
        this.loading = loading;
    }
}
