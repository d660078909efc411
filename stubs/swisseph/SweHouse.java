/*
 * Stand-in for the Swiss Ephemeris Java port's house class (see SwissEph): house cusps from the
 * ARMC, handed on to libswe.
 */
package swisseph;

public class SweHouse {
    public final SwissData data;
    public final SwissEph eph;
    public final SwissLib lib;

    public SweHouse(SwissData data, SwissEph eph, SwissLib lib) {
        this.data = data;
        this.eph = eph;
        this.lib = lib;
    }

    /** Cusps and ascmc for house system hsys; 0 or -1 on failure. aOffs is not used by libswe. */
    public int housesArmc(double armc, double geolat, double eps, int hsys, double[] cusps, double[] ascmc, int aOffs) {
        return SwissEph.Swe.LIB.swe_houses_armc(armc, geolat, eps, hsys, cusps, ascmc);
    }
}
