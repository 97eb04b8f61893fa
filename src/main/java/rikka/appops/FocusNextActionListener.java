/*
 * An editor-action listener that reacts to the keyboard's Next action by moving focus downward.
 */
package rikka.appops;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class FocusNextActionListener implements TextView.OnEditorActionListener {

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Returns true only for IME_ACTION_NEXT when a view lies below and
        // requestFocus(FOCUS_DOWN) returns false; any other case returns false, which leaves the
        // action to default handling.
        return actionId == EditorInfo.IME_ACTION_NEXT && textView.focusSearch(View.FOCUS_DOWN) != null && !textView.requestFocus(View.FOCUS_DOWN);
    }

}
