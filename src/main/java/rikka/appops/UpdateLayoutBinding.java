/*
 * Holds the views of the update banner, each found beforehand by the caller, so code can set the
 * notes text and the download and ignore buttons without searching the layout again.
 */
package rikka.appops;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The update banner (layout update_banner): the notes and the download and ignore buttons.
 */
public final class UpdateLayoutBinding implements ViewBinding {
    public final LinearLayout root;
    public final Button positiveButton;
    public final Button ignoreButton;
    public final TextView messageView;

    /**
     * The constructor neither looks up nor checks the views; any null passed in stays in the
     * field.
     */
    public UpdateLayoutBinding(LinearLayout root, Button positiveButton, Button ignoreButton, TextView messageView) {
        this.root = root;
        this.positiveButton = positiveButton;
        this.ignoreButton = ignoreButton;
        this.messageView = messageView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
