/*
 * Image button that remembers the visibility last set through the public setVisibility, apart from
 * changes made with fromUser false.
 */
package rikka.appops;

import android.annotation.SuppressLint;
import android.widget.ImageButton;

@SuppressLint({"AppCompatCustomView"})
public class UserVisibilityImageButton extends ImageButton {
    public int userSetVisibility;

    // Always applies the visibility to the view, but records it only when fromUser is true, so
    // internal changes leave getUserSetVisibility unchanged.
    public final void setVisibilityInternal(int v, boolean fromUser) {
        super.setVisibility(v);
        if (fromUser) {
            this.userSetVisibility = v;
        }
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }

    protected UserVisibilityImageButton() {
        super(null);
    }
}
