/*
 * Stand-in for the Swiss Ephemeris Java port's house class (see SwissEph): house cusps from the
 * ARMC, handed on to libswe.
 */
package swisseph;

public class SweHouse {
    public final SwissLib lib;

    /** data and eph are the settings and the ephemeris it belongs to; libswe keeps both itself. */
    public SweHouse(SwissData data, SwissEph eph, SwissLib lib) {
        this.lib = lib;
    }

    /** Cusps and ascmc for house system hsys; 0 or -1 on failure. aOffs is not used by libswe. */
    public int housesArmc(double armc, double geolat, double eps, int hsys, double[] cusps, double[] ascmc, int aOffs) {
        return SwissEph.Swe.LIB.swe_houses_armc(armc, geolat, eps, hsys, cusps, ascmc);
    }
}
