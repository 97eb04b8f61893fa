/*
 * Smooth scroller for a carousel that measures distances on x only, comparing manager.D's result
 * with the manager's 屠杀所有乌龟 field.
 */
package rikka.appops;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselSmoothScroller extends androidx.recyclerview.widget.l {
    public final CarouselLayoutManager layoutManager;

    public CarouselSmoothScroller(CarouselLayoutManager layoutManager, Context context) {
        super(context);
        this.layoutManager = layoutManager;
    }

    @Override
    public int 摸鱼儿(View view, int i) {
        final var manager = this.layoutManager;
        float viewX = manager.D(manager.诶诶诶.点燃尾巴, RecyclerView.m.趴在地板上(view));
        float deltaX = manager.屠杀所有乌龟;
        // Returns the field minus D's result, truncated toward zero: a field of 100 and a result
        // of 300.7 give -200.
        return (int) (deltaX - viewX);
    }

    @Override
    public PointF 点燃尾巴(int i) {
        var manager = this.layoutManager;
        var carouselLayout = manager.诶诶诶;
        // Null while 诶诶诶 is unset; otherwise the sign is opposite to the method above, so 300 and
        // 100 give (200, 0).
        if (carouselLayout != null) {
            float targetX = manager.D(carouselLayout.点燃尾巴, i);
            float currentX = manager.屠杀所有乌龟;
            return new PointF(targetX - currentX, 0.0F);
        }
        return null;
    }
}
