/*
 * A ProgressBar exposing its visibility as an int: 1 means visible, 0 anything else.
 */
package rikka.appops.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVisible() {
        // Both INVISIBLE and GONE read as 0.
        return MyProgressBar.this.getVisibility() == View.VISIBLE ? 1 : 0;
    }

    public void setVisible(int visible) {
        // Any value other than 1 uses GONE, so the bar also gives up its layout space.
        MyProgressBar.this.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
    }
}
