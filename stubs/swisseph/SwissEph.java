/*
 * Stand-in for the Swiss Ephemeris Java port (package swisseph), which no registry serves.
 * It holds only the members this app calls and hands each one on to Debian's C library
 * libswe (package libswe2.0) through JNA.
 */
package swisseph;

import com.sun.jna.Library;
import com.sun.jna.Native;

public class SwissEph {

    /** The C functions of libswe that the stand-in calls. */
    interface Swe extends Library {
        Swe LIB = Native.load("swe", Swe.class);

        void swe_set_ephe_path(String path);

        int swe_calc(double tjdEt, int ipl, int iflag, double[] xx, byte[] serr);

        int swe_calc_ut(double tjdUt, int ipl, int iflag, double[] xx, byte[] serr);

        double swe_julday(int year, int month, int day, double hour, int gregflag);

        double swe_deltat(double tjd);

        double swe_sidtime0(double tjdUt, double eps, double nut);

        double swe_degnorm(double x);

        int swe_houses_armc(double armc, double geolat, double eps, int hsys, double[] cusps, double[] ascmc);
    }

    public SwissData data = new SwissData();
    public SwissLib lib = new SwissLib();
    public SweHouse houses;

    /** Sets the folder of the ephemeris files; null keeps the library's default. */
    public void swe_set_ephe_path(String path) {
        data.ephePath = path;
        Swe.LIB.swe_set_ephe_path(path);
    }

    /** Body ipl at the UT Julian day tjdUt into xx; a negative result and serr on failure. */
    public int swe_calc_ut(double tjdUt, int ipl, int iflag, double[] xx, StringBuffer serr) {
        byte[] err = new byte[256];
        int rc = Swe.LIB.swe_calc_ut(tjdUt, ipl, iflag, xx, err);
        if (rc < 0) serr.append(Native.toString(err));
        return rc;
    }
}
