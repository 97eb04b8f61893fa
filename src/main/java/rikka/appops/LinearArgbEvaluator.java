/*
 * Animator TypeEvaluator for ARGB colors packed in ints. It unpacks each channel and raises R, G
 * and B to the power 2.2. It blends each channel through MathUtil.interpolate and raises the
 * blended RGB to 1/2.2 before repacking. Alpha is blended without any gamma step. The class holds
 * no state, so the single INSTANCE can be shared.
 */
package rikka.appops;

import android.animation.TypeEvaluator;

public final class LinearArgbEvaluator implements TypeEvaluator {

    public static final LinearArgbEvaluator INSTANCE = new LinearArgbEvaluator();

    // Blends the color channels in linear space (gamma 2.2) and converts the result back.
    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be boxed Integers; anything else throws ClassCastException here.
        int startInt = (int) startValue;
        int endInt = (int) endValue;
        // Alpha only gets scaled to 0..1; unlike the color channels it skips the power curve.
        float startA = (startInt >> 24 & 0xff) / 255.0f;
        float startR = (float) Math.pow((startInt >> 16 & 0xff) / 255.0f, 2.2d);
        float startG = (float) Math.pow((startInt >> 8 & 0xff) / 255.0f, 2.2d);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2d);
        float endA = (endInt >> 24 & 0xff) / 255.0f;
        float endR = (float) Math.pow((endInt >> 16 & 0xff) / 255.0f, 2.2d);
        float endG = (float) Math.pow((endInt >> 8 & 0xff) / 255.0f, 2.2d);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2d);
        float a = MathUtil.interpolate(endA, startA, fraction, startA);
        float r = MathUtil.interpolate(endR, startR, fraction, startR);
        float g = MathUtil.interpolate(endG, startG, fraction, startG);
        float b = MathUtil.interpolate(endB, startB, fraction, startB);
        // 0.4545... equals 1/2.2 and undoes the earlier power: a channel of 128 becomes 0.502,
        // then about 0.2196 linear, and a blend left unchanged returns to 0.502 and rounds back to
        // 128.
        return Math.round(a * 255.0f) << 24 | Math.round((float) Math.pow(r, 0.45454545454545453d) * 255.0f) << 16 | Math.round((float) Math.pow(g, 0.45454545454545453d) * 255.0f) << 8 | Math.round((float) Math.pow(b, 0.45454545454545453d) * 255.0f);
    }
}
