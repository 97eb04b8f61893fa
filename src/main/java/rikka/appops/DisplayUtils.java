package rikka.appops;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Display helpers for styled text.
 */
public final class DisplayUtils {

    /**
     * Images in HTML text: an img's src names one of the app's drawables, drawn at its own size;
     * an unknown name draws nothing.
     */
    public static Html.ImageGetter getImageGetter(Context context) {
        return source -> {
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        };
    }
}
