/*
 * Holds viewing-condition values for a colour appearance calculation and builds one shared DEFAULT
 * instance at class load from the white point, adaptation matrix and background luminance kept in
 * ViewUtils. The constructor only stores its arguments, and each step of the static block feeds
 * the next.
 */
package rikka.appops;

public final class ColorAppearance {
   public static final ColorAppearance DEFAULT;
   public final float adaptingLuminance;
   public final float[] adaptedRgb;
   public final float backgroundInduction;
   public final float baseLuminance;
   public final float brightness;
   public final float chromaScale;
   public final float discountingFactor;
   public final float hueComposition;
   public final float surroundFactor;
   public final float whitePoint;

   // Default viewing conditions, derived from the shared white point and the background luminance.
   static {
      float[] white = ViewUtils.whitePoint;
      float luminance = (float) (ViewUtils.backgroundY() * 63.66197723675813 / 100.0);
      float[][] matrix = ViewUtils.adaptationMatrix;
      float whiteX = white[0];
      float whiteY = white[1];
      float whiteZ = white[2];
      float rW = matrix[0][0] * whiteX + matrix[0][1] * whiteY + matrix[0][2] * whiteZ;
      float gW = matrix[1][0] * whiteX + matrix[1][1] * whiteY + matrix[1][2] * whiteZ;
      float bW = matrix[2][0] * whiteX + matrix[2][1] * whiteY + matrix[2][2] * whiteZ;
      float cDelta;
      float cBase;
      // Both operands are constants and the test is always true, so c comes to 0.1 + 0.59 ≈ 0.69.
      if (1.0F >= 0.9) {
         cDelta = 0.100000046F;
         cBase = 0.59F;
      } else {
         cDelta = 0.12999998F;
         cBase = 0.525F;
      }
      float c = cDelta + cBase;
      // With luminance 0 the degree is 1 − 0.2778·e^(−42/92) ≈ 0.824, and the checks below clamp
      // any result into 0..1.
      float degree = (1.0F - (float) Math.exp((-luminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
      double degreeValue = degree;
      if (degreeValue > 1.0) {
         degree = 1.0F;
      } else if (degreeValue < 0.0) {
         degree = 0.0F;
      }
      // Each factor mixes 100 divided by the white response with 1, weighted by the degree; with
      // rW = 100 the factor is exactly 1.
      float[] rgbFactors = {
            100.0F / rW * degree + 1.0F - degree,
            100.0F / gW * degree + 1.0F - degree,
            100.0F / bW * degree + 1.0F - degree};
      // For luminance 0, k = 1 and k4 = 1, so fl = 0; for large luminance k4 nears 0 and fl nears
      // 0.1·cbrt(5L).
      float k = 1.0F / (5.0F * luminance + 1.0F);
      float k4 = k * k * k * k;
      float k4F = 1.0F - k4;
      float fl = 0.1F * k4F * k4F * (float) Math.cbrt(luminance * 5.0) + k4 * luminance;
      // n must be positive, because pow(0, 0.2) is 0 and nbb would then be infinite.
      float n = ViewUtils.backgroundY() / white[1];
      double nValue = n;
      float z = (float) Math.sqrt(nValue) + 1.48F;
      float nbb = 0.725F / (float) Math.pow(nValue, 0.2);
      float rA = (float) Math.pow(rgbFactors[0] * fl * rW / 100.0, 0.42);
      float gA = (float) Math.pow(rgbFactors[1] * fl * gW / 100.0, 0.42);
      float bA = (float) Math.pow(rgbFactors[2] * fl * bW / 100.0, 0.42);
      // The second argument maps each adapted response x through 400x/(x+27.13), weights them 2, 1
      // and 0.05, sums them and scales the sum by nbb.
      DEFAULT = new ColorAppearance(n,
            (400.0F * bA / (bA + 27.13F) * 0.05F
                  + (rA * 400.0F / (rA + 27.13F) * 2.0F + gA * 400.0F / (gA + 27.13F))) * nbb,
            nbb, nbb, c, 1.0F, rgbFactors, fl, (float) Math.pow(fl, 0.25), z);
   }

   public ColorAppearance(float var, float var3, float var4, float var5, float hueComposition, float var7, float[] adaptedRgb, float baseLuminance, float whitePoint, float backgroundInduction) {
      this.adaptingLuminance = var;
      this.brightness = var3;
      this.chromaScale = var4;
      this.surroundFactor = var5;
      this.hueComposition = hueComposition;
      this.discountingFactor = var7;
      this.adaptedRgb = adaptedRgb;
      this.baseLuminance = baseLuminance;
      this.whitePoint = whitePoint;
      this.backgroundInduction = backgroundInduction;
   }
}
