/*
 * Stand-in for the maker's BorderRecyclerView (rikka.widget.borderview), a RecyclerView that
 * draws a divider border while its content is scrolled. Here it is a plain RecyclerView; the
 * border is not drawn.
 */
package rikka.widget.borderview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class BorderRecyclerView extends RecyclerView {

    public BorderRecyclerView(Context context) {
        super(context);
    }

    public BorderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
