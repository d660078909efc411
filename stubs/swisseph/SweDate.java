/*
 * Stand-in for the Swiss Ephemeris Java port's date class (see SwissEph): the Julian day of a
 * Gregorian date and delta T, handed on to libswe.
 */
package swisseph;

public class SweDate {
    public final double julianDay;

    public SweDate(int year, int month, int day, double hour) {
        julianDay = SwissEph.Swe.LIB.swe_julday(year, month, day, hour, 1);
    }

    /** TT minus UT at the Julian day, in days. */
    public static double deltaT(double tjd) {
        return SwissEph.Swe.LIB.swe_deltat(tjd);
    }
}
