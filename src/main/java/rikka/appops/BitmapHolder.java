/*
 * Wraps one Bitmap in a final field; the nested listener interface supplies a holder and is told
 * when its bitmap is ready.
 */
package rikka.appops;

import android.graphics.Bitmap;

public final class BitmapHolder {
    public final Bitmap bitmap;

    public interface BitmapListener {
        BitmapHolder getHolder();

        void onBitmapReady();
    }

    public BitmapHolder(Bitmap bitmap) {
        super();
        this.bitmap = bitmap;
    }
}
