/*
 * A single shared hook that runs after each view is inflated. For every Toolbar it sets the
 * content inset used when a navigation button is shown to the AppCompat dimension
 * abc_action_bar_content_inset_with_nav; all other views are left untouched.
 */
package rikka.appops;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarInflateListener implements ViewInflaterHooks.OnPostCreateViewListener {
    public static final ToolbarInflateListener INSTANCE = new ToolbarInflateListener();

    @Override
    public final void onPostCreateView(View view, Context context, AttributeSet attributeSet) {
        if (view instanceof Toolbar) {
            ((Toolbar) view).setContentInsetStartWithNavigation(context.getResources().getDimensionPixelSize(AppCompatDimens.abc_action_bar_content_inset_with_nav));
        }
    }
}
