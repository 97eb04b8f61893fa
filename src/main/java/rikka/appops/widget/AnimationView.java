/*
 * A LinearLayout whose y position and elevation follow a fractional position value, scaled by its
 * measured height and a dimension resource.
 */
package rikka.appops.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import rikka.appops.R;

public class AnimationView extends LinearLayout {

    public float position = 0.0f;
    public int height;

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
        setPosition(position);
    }

    public void setPosition(float position) {
        this.position = position;
        // Example: position 0.5 with height 200 gives y = 100; before a size is known y stays 0.
        setY(height > 0 ? position * height : 0);
        setTranslationZ(position * getResources().getDimensionPixelSize(R.dimen.dir_elevation));
    }
}
