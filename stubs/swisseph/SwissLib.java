/*
 * Stand-in for the Swiss Ephemeris Java port's helper library (see SwissEph): obliquity,
 * nutation, sidereal time and degree normalising, handed on to libswe.
 */
package swisseph;

public class SwissLib {

    /** Mean obliquity of the ecliptic at the TT Julian day, in radians. */
    public double epsilon(double tjdEt, int iflag) {
        return eclipticAndNutation(tjdEt, iflag)[1] * Math.PI / 180.0;
    }

    /** Nutation in longitude (nut[0]) and in obliquity (nut[1]) at the TT Julian day, in radians. */
    public void nutation(double tjdEt, int iflag, double[] nut) {
        double[] x = eclipticAndNutation(tjdEt, iflag);
        nut[0] = x[2] * Math.PI / 180.0;
        nut[1] = x[3] * Math.PI / 180.0;
    }

    /** Greenwich sidereal time in hours; eps and nut in degrees. */
    public double siderealTime(double tjdUt, double eps, double nut) {
        return SwissEph.Swe.LIB.swe_sidtime0(tjdUt, eps, nut);
    }

    public double degnorm(double x) {
        return SwissEph.Swe.LIB.swe_degnorm(x);
    }

    // SE_ECL_NUT (-1): true and mean obliquity, nutation in longitude and obliquity, in degrees.
    private double[] eclipticAndNutation(double tjdEt, int iflag) {
        double[] x = new double[6];
        SwissEph.Swe.LIB.swe_calc(tjdEt, -1, iflag, x, new byte[256]);
        return x;
    }
}
