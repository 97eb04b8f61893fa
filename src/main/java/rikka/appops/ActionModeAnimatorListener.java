/*
 * Animation callbacks for the host object `host`: at the start they make 没收门 visible, and at the
 * end they restore its full opacity and release 没收尾巴.
 */
package rikka.appops;

import android.view.View;

public final class ActionModeAnimatorListener extends ViewUtils {
    public final androidx.appcompat.app.i host;

    public ActionModeAnimatorListener(androidx.appcompat.app.i delegate) {
        this.host = delegate;
    }

    @Override // rikka.appops.ViewUtils
    public final void onAnimationEnd() {
        androidx.appcompat.app.i delegate = this.host;
        delegate.没收门.setAlpha(1.0f);
        // The listener is cleared before 没收尾巴 is set to null, so afterwards this object is no
        // longer attached to it.
        delegate.没收尾巴.setListener(null);
        delegate.没收尾巴 = null;
    }

    @Override // rikka.appops.ViewUtils
    public final void onAnimationStart() {
        androidx.appcompat.app.i delegate = this.host;
        delegate.没收门.setVisibility(View.VISIBLE);
        // Insets are requested on the parent only when it is a View; any other kind of parent is
        // skipped.
        if (delegate.没收门.getParent() instanceof View) {
            ViewTags.compat.requestApplyInsets((View) delegate.没收门.getParent());
        }
    }
}
