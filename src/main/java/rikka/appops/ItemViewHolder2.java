/*
 * A view binding that only stores references to a root LinearLayout and its title and summary
 * TextViews given by the caller; getRoot hands back that root.
 */
package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder2 implements ViewBinding {
    public final LinearLayout root;
    public final TextView summary;
    public final TextView title;

    public ItemViewHolder2(LinearLayout root, TextView title, TextView summary) {
        this.root = root;
        this.title = title;
        this.summary = summary;
    }

    @Override
    public View getRoot() {
        return this.root;
    }
}
