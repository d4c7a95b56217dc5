/*
 * Computes sunrise and sunset times for a moment and a place with the sun-position steps named in
 * its comments. The results are kept in public fields of one shared, lazily created instance.
 * Every call to calculate overwrites all three fields, so callers read them right after calling
 * it. When the sun stays above or below the horizon all day, both times are -1 and only
 * dayNightState tells which.
 */
package app.dialog;

public class SunTimeCalculator {

    public static SunTimeCalculator instance;
    // 0 while the sun is up, 1 while it is down
    public int dayNightState;
    public long sunriseMillis;
    public long sunsetMillis;

    public static SunTimeCalculator getInstance() {
        if (instance == null) {
            instance = new SunTimeCalculator();
        }
        return instance;
    }

    public void calculate(long timestampMillis, double latitude, double longitude) {
        // days since 2000-01-01 12:00 UTC
        float J_date = (timestampMillis - 946728000000L) / 8.64E07F;
        // mean anomaly
        float M = 0.01720197F * J_date + 6.24006F;
        double meanAnomaly = M;
        // ecliptic longitude
        double lamb = Math.sin(meanAnomaly) * 0.03341960161924362 + meanAnomaly + Math.sin(2.0F * M) * 0.00034906598739326
                + Math.sin(M * 3.0F) * 5.236000106378924e-06 + 1.796593063 + Math.PI;
        double lonOffset = -longitude / 360.0;
        // solar transit
        double J_transit = Math.round(J_date - 0.0009F - lonOffset) + 0.0009F + lonOffset + Math.sin(meanAnomaly) * 0.0053
                + Math.sin(2.0 * lamb) * -0.0069;

        // phi - latitude, declination of the sun, horizon at 6 degrees below (civil twilight)
        double declination = Math.asin(Math.sin(lamb) * Math.sin(0.4092797040939331));
        double phi = 0.01745329238474369 * latitude;
        double omega = (Math.sin(-0.10471975803375244) - Math.sin(phi) * Math.sin(declination))
                / (Math.cos(phi) * Math.cos(declination));
        // omega outside (-1, 1) has no arc cosine, which is why these two branches come before the
        // acos below.
        if (omega >= 1.0) {
            // the sun does not rise
            dayNightState = 1;
            sunriseMillis = -1L;
            sunsetMillis = -1L;

        } else {
            if (omega <= -1.0) {
                // the sun does not set
                dayNightState = 0;
                sunriseMillis = -1L;
                sunsetMillis = -1L;

            } else {
                // Example: omega 0 gives acos of half pi, so hourAngle is 0.25 of a day, and
                // sunrise and sunset fall 6 hours before and after transit.
                double hourAngle = (float) (Math.acos(omega) / 6.283185307179586);
                // Day counts are turned back into epoch milliseconds with the same offset and
                // scale used at the top.
                sunsetMillis = Math.round((J_transit + hourAngle) * 8.64E07) + 946728000000L;
                sunriseMillis = Math.round((J_transit - hourAngle) * 8.64E07) + 946728000000L;

                // Both comparisons are strict, so a timestamp exactly at sunrise or sunset counts
                // as 1.
                if (sunriseMillis < timestampMillis && sunsetMillis > timestampMillis) {
                    dayNightState = 0;
                } else {
                    dayNightState = 1;
                }
            }
        }
    }
}
