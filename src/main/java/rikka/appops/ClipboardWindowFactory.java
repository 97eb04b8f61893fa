/*
 * Builds the clipboard overlay's view binding. It picks a dark or light Material theme from the
 * app's night-mode bit, applies ThemeUtils to that theme, inflates the layout with no parent and
 * then looks up the button and message views. The button gets the allow-for label, with
 * ClipboardMonitor.delayMillis in seconds, and starts hidden. If either view is absent, a
 * NullPointerException names its ID.
 */
package rikka.appops;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class ClipboardWindowFactory extends Lambda implements Function0 {
    public static final ClipboardWindowFactory INSTANCE = new ClipboardWindowFactory();

    public ClipboardWindowFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        ConfigurationContextHolder holder = ConfigurationContextHolder.INSTANCE;
        // Masking uiMode with UI_MODE_NIGHT_YES keeps only that bit, so any other night setting
        // counts as light.
        int flags = holder.getLightContext().getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES;
        boolean isDark = flags == Configuration.UI_MODE_NIGHT_YES;
        ContextThemeWrapper context = new ContextThemeWrapper(holder.getLightContext(), isDark ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light);
        Resources.Theme theme = context.getTheme();
        ThemeUtils.apply(context.getResources(), theme);
        // Inflated with a null parent so the root can later go to the window manager as a
        // standalone view.
        View root = context.getSystemService(LayoutInflater.class).inflate(R.layout.clipboard_usage_window, null, false);
        // id tracks whichever view is being looked up, so the error message names the one that was
        // missing.
        int id = android.R.id.button1;
        TextView button = (TextView) root.findViewById(android.R.id.button1);
        if (button != null) {
            id = android.R.id.message;
            TextView textView = (TextView) root.findViewById(android.R.id.message);
            if (textView != null) {
                ClipboardUsageBinding bnd = new ClipboardUsageBinding((FrameLayout) root, button, textView);
                // Integer division of milliseconds: 5000 gives 5, and a value such as 5500 would
                // also show 5.
                button.setText(holder.getLightContext().getString(R.string.clipboard_monitor_allow_for, ClipboardMonitor.delayMillis / 1000));
                button.setVisibility(View.GONE);
                return bnd;
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
