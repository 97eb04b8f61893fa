/*
 * Wraps a single ImageView as a ViewBinding whose root is that same view, kept as an Object and
 * cast back on each getRoot call.
 */
package rikka.appops;

import android.view.View;
import android.widget.ImageView;

public final class ImageViewWrapper implements ViewBinding {
    public final Object view;

    public ImageViewWrapper(ImageView imageView) {
        this.view = imageView;
    }

    @Override
    public final View getRoot() {
        return (ImageView) this.view;
    }
}
