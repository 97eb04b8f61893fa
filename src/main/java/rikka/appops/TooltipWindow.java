/*
 * Prepares a tooltip view and the window parameters used to show it as a sub-panel of an app
 * window. The constructor inflates the layout, finds the message TextView and fills in params. It
 * also preallocates a Rect and two int[2] arrays for position work.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public final class TooltipWindow {

    public final Context context;
    public final View view;
    public final TextView message;

    public final WindowManager.LayoutParams params;
    public final Rect bounds = new Rect();
    public final int[] anchorLocation = new int[2];
    public final int[] screenLocation = new int[2];

    public TooltipWindow(Context context) {
        this.context = context;
        params = new WindowManager.LayoutParams();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the view becomes the root of its own window, not
        // part of an existing hierarchy.
        view = inflater.inflate(R.layout.abc_tooltip, null);
        message = (TextView) view.findViewById(R.id.message);

        params.setTitle(TooltipWindow.class.getSimpleName());
        params.packageName = context.getPackageName();
        // A sub-panel is attached to a parent app window, so a token for that window must be put
        // into params before the view is added.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // A translucent format allows the tooltip background to have transparent areas.
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_AppCompat_Tooltip;
        // The window never takes focus or receives touches, so input goes to the windows beneath
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

    }

}
