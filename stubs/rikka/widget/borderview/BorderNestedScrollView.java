/*
 * Stand-in for the maker's BorderNestedScrollView (rikka.widget.borderview), a NestedScrollView
 * that draws a divider border while its content is scrolled. Here it is a plain NestedScrollView;
 * the border is not drawn.
 */
package rikka.widget.borderview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

public class BorderNestedScrollView extends NestedScrollView {

    public BorderNestedScrollView(Context context) {
        super(context);
    }

    public BorderNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
