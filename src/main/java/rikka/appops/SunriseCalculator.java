/*
 * From a timestamp, a latitude and a longitude, estimates the two moments on that day when the sun
 * crosses a fixed altitude. It stores them as epoch milliseconds, with a status flag, in fields
 * that each call overwrites. The solar anomaly, the ecliptic longitude and the transit give the
 * midpoint of the two crossings, and the hour angle gives half the time between them.
 */
package rikka.appops;

public final class SunriseCalculator {
  public static SunriseCalculator instance;
  public long setTime;
  public int status;
  public long riseTime;

  public final void calculate(long timestamp, double latitude, double longitude) {
    // Days elapsed, with fraction, since the reference instant 946728000000 ms, which is added
    // back at the end. Example: a timestamp exactly one day after it gives 1.0.
    float julianCentury = (float) ((timestamp - 946728000000L) / ((float) 24 * 1000 * 60 * 60));

    float solarAnomaly = (0.01720197F * julianCentury) + 6.24006F;

    double trueAnomaly = Math.sin(solarAnomaly) * 0.03341960161924362 + solarAnomaly
        + Math.sin(2 * solarAnomaly) * 0.00034906598739326
        + Math.sin(3 * solarAnomaly) * 5.236000106378924e-06;

    double tlong = trueAnomaly + 1.796593063 + Math.PI;

    double longitudeOffset = -longitude / 360.0;
    double jstar = julianCentury - 0.0009F - longitudeOffset;
    // Rounding picks the whole day nearest the requested moment, so the transit belongs to that
    // day at this longitude.
    double transit = Math.round(jstar) + 0.0009F + longitudeOffset;
    transit = transit + (0.0053 * Math.sin(solarAnomaly)) + (-0.0069 * Math.sin(2 * tlong));

    double sinDeclination = Math.sin(tlong) * Math.sin(0.4092797040939331);
    double declination = Math.asin(sinDeclination);
    double alpha = -0.10471975803375244;

    // Cosine of the hour angle at which the sun's altitude equals alpha. Values outside -1..1 mean
    // that altitude is never crossed that day, and the early returns below handle them with times
    // of -1.
    double cosHourAngle = (Math.sin(alpha) - Math.sin(declination) * Math.sin(
        0.01745329238474369 * latitude)) / (Math.cos(declination) * Math.cos(
            0.01745329238474369 * latitude));

    if (cosHourAngle >= 1) {
      this.status = 1;
      this.riseTime = -1;
      this.setTime = -1;
      return;
    } else if (cosHourAngle <= -1) {
      this.status = 0;
      this.riseTime = -1;
      this.setTime = -1;
      return;
    } else {
      double hourAngle = (float) (Math.acos(cosHourAngle) / (2 * Math.PI));
      // hourAngle is a fraction of a day. Example: 0.25 puts riseTime 6 hours after the transit
      // and setTime 6 hours before it.
      riseTime = Math.round((transit + hourAngle) * 86_400_000) + 946728000000L;
      setTime = Math.round((transit - hourAngle) * 86_400_000) + 946728000000L;
      // Status is 0 only while the timestamp lies strictly between setTime and riseTime.
      if (setTime < timestamp && riseTime > timestamp) {
        status = 0;
      } else {
        status = 1;
      }
    }
  }
}
