package rikka.appops;

import android.graphics.Canvas;
import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Edge effects for a list that doesn't clip to its padding: each glow is sized and placed inside
 * the padding, as the list would draw it when clipping to padding, rather than at the view's
 * bounds. The canvas is already turned to the edge when draw is called.
 */
public final class StretchEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

    @Override
    public EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
        return new EdgeEffect(view.getContext()) {
            @Override
            public void setSize(int width, int height) {
                if (direction == DIRECTION_TOP || direction == DIRECTION_BOTTOM) {
                    super.setSize(width - view.getPaddingLeft() - view.getPaddingRight(), height);
                } else {
                    super.setSize(width - view.getPaddingTop() - view.getPaddingBottom(), height);
                }
            }

            @Override
            public boolean draw(Canvas canvas) {
                int saveCount = canvas.save();
                switch (direction) {
                    case DIRECTION_TOP:
                        canvas.translate(view.getPaddingLeft(), view.getPaddingTop());
                        break;
                    case DIRECTION_BOTTOM:
                        canvas.translate(view.getPaddingRight(), view.getPaddingBottom());
                        break;
                    case DIRECTION_LEFT:
                        canvas.translate(view.getPaddingTop(), view.getPaddingLeft());
                        break;
                    default:
                        canvas.translate(view.getPaddingTop(), view.getPaddingRight());
                        break;
                }
                boolean result = super.draw(canvas);
                canvas.restoreToCount(saveCount);
                return result;
            }
        };
    }
}
