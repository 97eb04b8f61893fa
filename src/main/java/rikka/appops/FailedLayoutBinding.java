/*
 * Stores views that its caller has already found, without looking anything up itself; getRoot
 * returns the scroll view at the top of the layout.
 */
package rikka.appops;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import rikka.widget.borderview.BorderNestedScrollView;

/**
 * The failure page (layout failed): title, message and up to four buttons in a bar.
 */
public final class FailedLayoutBinding implements ViewBinding {
    public final BorderNestedScrollView root;
    public final TextView button1;
    public final TextView button2;
    public final TextView button3;
    public final TextView button4;
    public final LinearLayout buttonBar;
    public final TextView messageText;
    public final TextView titleView;

    /**
     * No argument is checked for null; each one is stored as given, in field order.
     */
    public FailedLayoutBinding(BorderNestedScrollView root, TextView button1, TextView button2, TextView button3,
            TextView button4, LinearLayout buttonBar, TextView messageText, TextView titleView) {
        this.root = root;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.buttonBar = buttonBar;
        this.messageText = messageText;
        this.titleView = titleView;
    }

    /**
     * The scroll view root holds the whole page, including the title, message and button bar
     * inside it.
     */
    @Override
    public View getRoot() {
        return root;
    }
}
