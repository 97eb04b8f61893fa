/*
 * Static helpers that read and set an ImageView's image tint list and tint blending mode by
 * calling the matching ImageView methods directly, with no checks or conversion.
 */
package rikka.appops;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public final class ImageViewTints {
    public static void setTintMode(ImageView imageView, PorterDuff.Mode mode) {
        imageView.setImageTintMode(mode);
    }

    public static PorterDuff.Mode getTintMode(ImageView imageView) {
        return imageView.getImageTintMode();
    }

    public static void setTintList(ImageView imageView, ColorStateList colorStateList) {
        imageView.setImageTintList(colorStateList);
    }

    public static ColorStateList getTintList(ImageView imageView) {
        return imageView.getImageTintList();
    }
}
