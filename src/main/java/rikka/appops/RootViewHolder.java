/*
 * Binding that exposes only its root layout; the image view and three text views passed in are not
 * stored.
 */
package rikka.appops;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RootViewHolder implements ViewBinding {

    public final LinearLayout root;

    public RootViewHolder(LinearLayout linearLayout, ImageView imageView, TextView textView, TextView textView2, TextView textView3) {
        this.root = linearLayout;
    }

    @Override
    public final View getRoot() {
        return this.root;
    }
}
