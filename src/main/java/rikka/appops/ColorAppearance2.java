/*
 * Converts colors between packed ARGB ints and CAM16 appearance values: hue in degrees, chroma and
 * lightness J, plus CAM16-UCS coordinates kept in the brightness, redGreen and yellowBlue fields.
 * fromColor runs a color forward under ColorAppearance.DEFAULT: linearization, two 3×3 matrices,
 * per-channel adaptation and nonlinear compression. fromJch builds the same kind of object from J,
 * chroma and hue without any color. toArgb reads only hue, chroma and lightness and reverses the
 * forward steps under whatever conditions it is given. Passing it DEFAULT therefore undoes
 * fromColor up to rounding.
 */
package rikka.appops;

import android.graphics.Color;

public final class ColorAppearance2 {
    /**
     * fromColor and fromJch store 1.7·J/(1 + 0.007·J) here, the CAM16-UCS lightness. For example,
     * J = 50 gives 85/1.35 ≈ 62.96.
     */
    public final float brightness;
    public final float chroma;
    public final float hue;
    public final float lightness;
    /**
     * redGreen and yellowBlue hold M*·cos(hue) and M*·sin(hue), where M* = ln(1 + 0.0228·M)/0.0228
     * and M is chroma times the conditions' whitePoint.
     */
    public final float redGreen;
    public final float yellowBlue;

    public ColorAppearance2(float hue, float chroma, float lightness, float brightness, float redGreen, float yellowBlue) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.redGreen = redGreen;
        this.yellowBlue = yellowBlue;
    }

    public final int toArgb(ColorAppearance colorAppearance) {
        float alpha;
        // Zero chroma or zero lightness skips the division by √(J/100) and gives alpha 0. That
        // makes t and gamma 0, so all three channels equal 460·p2/1403, a neutral gray. With
        // lightness 0 as well, p2 is 0 and every XYZ input is 0.
        if (this.chroma != 0.0 && this.lightness != 0.0) {
            alpha = this.chroma / (float) Math.sqrt(this.lightness / 100.0);
        } else {
            alpha = 0.0f;
        }
        // Inverts fromColor's alpha = (1.64 − 0.29^adaptingLuminance)^0.73 · t^0.9 by raising to
        // 1/0.9.
        float t = (float) Math.pow(alpha / Math.pow(1.64d - Math.pow(0.29d, colorAppearance.adaptingLuminance), 0.73d), 1.1111111111111112d);
        double d = this.hue * 3.1415927f / 180.0f;
        float eccentricity = (float) (Math.cos(2.0d + d) + 3.8d) * 0.25f;
        // Achromatic response A = brightness·(J/100)^(1/(hueComposition·backgroundInduction)), the
        // inverse of fromColor's J formula.
        float pow3 = (float) Math.pow(this.lightness / 100.0d, 1.0d / colorAppearance.hueComposition / colorAppearance.backgroundInduction);
        float ac = colorAppearance.brightness * pow3;
        float p1 = eccentricity * 3846.1538f * colorAppearance.discountingFactor * colorAppearance.surroundFactor;
        float p2 = ac / colorAppearance.chromaScale;
        float sin = (float) Math.sin(d);
        float cos = (float) Math.cos(d);
        float gamma = (0.305f + p2) * 23.0f * t / (t * 108.0f * sin + (11.0f * t * cos + p1 * 23.0f));
        float cos2 = cos * gamma;
        float sin2 = gamma * sin;
        // The divisions by 1403 below recover the compressed red, green and blue from p2 and the
        // a, b pair (gamma·cos h, gamma·sin h).
        float f3 = p2 * 460.0f;
        float f4 = (288.0f * sin2 + (451.0f * cos2 + f3)) / 1403.0f;
        float f5 = (f3 - 891.0f * cos2 - 261.0f * sin2) / 1403.0f;
        float f7 = (f3 - cos2 * 220.0f - sin2 * 6300.0f) / 1403.0f;
        // Undoes the 400·x/(x + 27.13) compression: x = 27.13·|v|/(400 − |v|), raised to 1/0.42
        // and scaled by 100/baseLuminance, with the sign restored. For |v| above 400 the ratio
        // turns negative, and Math.max makes it 0.
        float max = (float) Math.max(0.0d, Math.abs(f4) * 27.13d / (400.0d - Math.abs(f4)));
        float signum = Math.signum(f4);
        float f8 = 100.0f / colorAppearance.baseLuminance;
        float pow4 = signum * f8 * (float) Math.pow(max, 2.380952380952381d);
        float max2 = (float) Math.max(0.0d, Math.abs(f5) * 27.13d / (400.0d - Math.abs(f5)));
        float signum2 = Math.signum(f5) * f8 * (float) Math.pow(max2, 2.380952380952381d);
        float max3 = (float) Math.max(0.0d, Math.abs(f7) * 27.13d / (400.0d - Math.abs(f7)));
        float signum3 = Math.signum(f7) * f8 * (float) Math.pow(max3, 2.380952380952381d);
        float[] fArr = colorAppearance.adaptedRgb;
        // Dividing by adaptedRgb removes the adaptation that fromColor multiplied in, before CAM16
        // RGB goes back to XYZ.
        float f9 = pow4 / fArr[0];
        float f10 = signum2 / fArr[1];
        float f11 = signum3 / fArr[2];
        float[][] fArr2 = ViewUtils.CAM16RGB_TO_XYZ;
        float[] fArr3 = fArr2[0];
        float f12 = fArr3[0] * f9 + fArr3[1] * f10 + fArr3[2] * f11;
        float[] fArr4 = fArr2[1];
        float f13 = fArr4[0] * f9 + fArr4[1] * f10 + fArr4[2] * f11;
        float[] fArr5 = fArr2[2];
        return ColorUtils.argbFromXyz(f12, f13, fArr5[0] * f9 + fArr5[1] * f10 + fArr5[2] * f11);
    }

    public static ColorAppearance2 fromColor(int argb) {
        ColorAppearance colorAppearance = ColorAppearance.DEFAULT;
        // The 0–255 channels are linearized first, because the sRGB-to-XYZ matrix applies to
        // linear light.
        float red = ViewUtils.linearized(Color.red(argb));
        float green = ViewUtils.linearized(Color.green(argb));
        float blue = ViewUtils.linearized(Color.blue(argb));
        float[][] fArr = ViewUtils.SRGB_TO_XYZ;
        float[] fArr2 = fArr[0];
        float f2 = fArr2[0] * red + fArr2[1] * green + fArr2[2] * blue;
        float[] fArr3 = fArr[1];
        float f3 = fArr3[0] * red + fArr3[1] * green + fArr3[2] * blue;
        float[] fArr4 = fArr[2];
        float f4 = red * fArr4[0] + green * fArr4[1] + blue * fArr4[2];
        float[][] fArr5 = ViewUtils.XYZ_TO_CAM16RGB;
        float[] fArr6 = fArr5[0];
        float f5 = fArr6[0] * f2 + fArr6[1] * f3 + fArr6[2] * f4;
        float[] fArr7 = fArr5[1];
        float f6 = fArr7[0] * f2 + fArr7[1] * f3 + fArr7[2] * f4;
        float[] fArr8 = fArr5[2];
        float f7 = f2 * fArr8[0] + f3 * fArr8[1] + f4 * fArr8[2];
        float[] fArr9 = colorAppearance.adaptedRgb;
        float rD = fArr9[0] * f5;
        float gD = fArr9[1] * f6;
        float bD = fArr9[2] * f7;
        float baseLuminance = colorAppearance.baseLuminance;
        // Each response becomes sign(v)·400·x/(x + 27.13) with x = (|v|·baseLuminance/100)^0.42,
        // so its magnitude stays below 400.
        float abs = (float) Math.pow(Math.abs(rD) * baseLuminance / 100.0d, 0.42d);
        float abs2 = (float) Math.pow(Math.abs(gD) * baseLuminance / 100.0d, 0.42d);
        float abs3 = (float) Math.pow(Math.abs(bD) * baseLuminance / 100.0d, 0.42d);
        float signum = Math.signum(rD) * 400.0f * abs / (abs + 27.13f);
        float signum2 = Math.signum(gD) * 400.0f * abs2 / (abs2 + 27.13f);
        float signum3 = Math.signum(bD) * 400.0f * abs3 / (abs3 + 27.13f);
        // a = (11R − 12G + B)/11 and b = (R + G − 2B)/9. f10 is the weighted sum used in the
        // chroma denominator, and f11 is the achromatic sum later scaled by chromaScale.
        float f8 = (float) (signum2 * -12.0d + signum * 11.0d + signum3) / 11.0f;
        float f9 = (float) (signum + signum2 - signum3 * 2.0d) / 9.0f;
        float green20 = signum2 * 20.0f;
        float f10 = (21.0f * signum3 + (signum * 20.0f + green20)) / 20.0f;
        float f11 = (signum * 40.0f + green20 + signum3) / 20.0f;
        float atan2 = (float) Math.atan2(f9, f8) * 180.0f / 3.1415927f;
        // atan2 yields degrees in [−180, 180], so negative hues get 360 added. For example, a = 0
        // with b < 0 gives −90, which is stored as 270.
        if (atan2 < 0.0f) {
            atan2 += 360.0f;
        } else if (atan2 >= 360.0f) {
            atan2 -= 360.0f;
        }
        float f13 = 3.1415927f * atan2 / 180.0f;
        float ac = f11 * colorAppearance.chromaScale;
        float aw = colorAppearance.brightness;
        float c = colorAppearance.hueComposition;
        // J = 100·(A/brightness)^(backgroundInduction·hueComposition). When A equals the
        // conditions' brightness, J is exactly 100.
        float f14 = (float) Math.pow(ac / aw, colorAppearance.backgroundInduction * c) * 100.0f;
        // result unused
        Math.sqrt(f14 / 100.0f);
        float awPlusFour = aw + 4.0f;
        float pow2 = (float) (Math.cos((atan2 < 20.14 ? 360.0f + atan2 : atan2) * 3.141592653589793d / 180.0d + 2.0d) + 3.8d)
                * 0.25f * 3846.1538f * colorAppearance.discountingFactor * colorAppearance.surroundFactor
                * (float) Math.sqrt(f9 * f9 + f8 * f8) / (f10 + 0.305f);
        // alpha = (1.64 − 0.29^adaptingLuminance)^0.73·t^0.9, and chroma = alpha·√(J/100) below;
        // toArgb inverts this pair.
        float pow5 = (float) Math.pow(1.64d - Math.pow(0.29d, colorAppearance.adaptingLuminance), 0.73d) * (float) Math.pow(pow2, 0.9d);
        float f21 = pow5 * (float) Math.sqrt(f14 / 100.0d);
        float colorfulness = colorAppearance.whitePoint * f21;
        // result unused
        Math.sqrt(pow5 * c / awPlusFour);
        float pow6 = (float) Math.log(colorfulness * 0.0228f + 1.0f) * 43.85965f;
        return new ColorAppearance2(atan2, f21, f14, 1.7f * f14 / (0.007f * f14 + 1.0f), pow6 * (float) Math.cos(f13), pow6 * (float) Math.sin(f13));
    }

    /**
     * Works under DEFAULT and derives the same fields as fromColor. Inputs are stored as given, so
     * a hue of 370 stays 370 and nothing is clamped.
     */
    public static ColorAppearance2 fromJch(float j, float chroma, float hue) {
        ColorAppearance colorAppearance = ColorAppearance.DEFAULT;
        float c = colorAppearance.hueComposition;
        double jRatio = j / 100.0d;
        // result unused
        Math.sqrt(jRatio);
        float awPlusFour = colorAppearance.brightness + 4.0f;
        float colorfulness = colorAppearance.whitePoint * chroma;
        // result unused
        Math.sqrt(chroma / (float) Math.sqrt(jRatio) * c / awPlusFour);
        float pow4 = (float) Math.log(colorfulness * 0.0228d + 1.0d) * 43.85965f;
        double d = 3.1415927f * hue / 180.0f;
        return new ColorAppearance2(hue, chroma, j, 1.7f * j / (0.007f * j + 1.0f), pow4 * (float) Math.cos(d), pow4 * (float) Math.sin(d));
    }
}
