/*
 * Forwards touches from a source view to a DropDownSpinner's popup and reports the selection
 * listener as the popup target.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.view.View;

public final class DropDownForwardingListener extends ForwardingListener {

    public final DropDownSpinner popup;
    public final DropDownSpinner.SelectionListener listener;

    public DropDownForwardingListener(DropDownSpinner popup, View source, DropDownSpinner.SelectionListener listener) {
        super(source);
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public final PopupTarget getPopupTarget() {
        return this.listener;
    }

    @SuppressLint("SyntheticAccessor")
    @Override
    public final boolean onForwardTouch() {
        DropDownSpinner s = this.popup;
        if (!s.getInternalPopup().isShowing()) {
            s.listener.show(DropDownSpinner.Helper.getX(s), DropDownSpinner.Helper.getY(s));
        }
        return true;
    }
}
