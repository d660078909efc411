package app.almanac.chart;

import swisseph.SweDate;

/** 紫炁: goes round the circle once in 28 years, one mansion a year. */
public class SunPosition {
    /** The year at whose start 紫炁 stands at 0°. */
    public static final int EPOCH_YEAR = 1984;

    public static double longitude(double jd, int year) {
        double years = year - EPOCH_YEAR + (jd - new SweDate(year, 1, 1, 0).julianDay) / 365.2422;
        return (years * 360.0 / 28.0 % 360.0 + 360.0) % 360.0;
    }
}
