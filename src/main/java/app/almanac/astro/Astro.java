package app.almanac.astro;

import app.almanac.chart.Branch;
import app.almanac.chart.MansionConst;
import app.almanac.chart.Planet;
import app.almanac.chart.Stem;
import app.almanac.chart.ming.MansionData;
import app.almanac.chart.tropical.SolarMansion;

import swisseph.SweDate;
import swisseph.SwissEph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Time, precession and mansion arithmetic shared by the three chart schemes. */
public class Astro {

    /** J2000 ecliptic longitudes of the determinative stars (距星), listed from 奎 as MansionConst. */
    public static final double[] DETERMINATIVE_J2000 = {22.38, 33.97, 46.94, 59.41, 68.47, 83.71, 84.68,
            95.30, 125.73, 130.30, 147.28, 155.69, 173.69, 190.73,
            203.84, 214.49, 225.08, 242.94, 247.80, 256.16, 271.26,
            280.18, 304.05, 311.72, 323.39, 333.35, 353.49, 9.16};

    /** The Ming static mansions as a list, for the lookups. */
    public static final List<SolarMansion> MING = new ArrayList<>();

    static {
        for (int i = 0; i < 28; i++) {
            MING.add(new SolarMansion(MansionConst.NAMES[i], MansionData.starts[i], MansionData.ends[i]));
        }
    }

    /** The stars in the chart's slot order, as Swiss Ephemeris body numbers (-1: 计都, -2: 紫炁). */
    static final int[] BODIES = {0, 1, 5, 4, 6, 3, 2, 11, -1, 12, -2};

    /** 十干化曜: the stars that take the ten names under 甲, in the order of the names. */
    static final Planet[] HUA_YAO_STARS = {Planet.MARS, Planet.MOON_APOGEE, Planet.JUPITER, Planet.VENUS,
            Planet.SATURN, Planet.MOON, Planet.MERCURY, Planet.ZI_QI, Planet.KETU, Planet.RAHU};
    static final String[] HUA_YAO_NAMES = {"天禄", "天暗", "天福", "天耗", "天荫", "天贵", "天刑", "天印", "天囚", "天权"};

    /** UT Julian day of a Beijing-time (UTC+8) date. */
    public static double julianDay(int year, int month, int day, int hour, int minute, int second) {
        return new SweDate(year, month, day, hour - 8.0 + minute / 60.0 + second / 3600.0).julianDay;
    }

    /** General precession in longitude from J2000 to the Julian day, in degrees. */
    public static double precession(double jd) {
        double t = (jd - 2451545.0) / 36525.0;
        return (5028.796195 * t + 1.1054348 * t * t) / 3600.0;
    }

    /** The 28 mansions on the ecliptic of the date, from their determinative stars; starts rise from 奎. */
    public static List<SolarMansion> qingMansions(double jdTT) {
        double first = DETERMINATIVE_J2000[0] + precession(jdTT);
        double[] starts = new double[29];
        for (int i = 0; i < 28; i++) {
            starts[i] = first + ((DETERMINATIVE_J2000[i] - DETERMINATIVE_J2000[0]) % 360.0 + 360.0) % 360.0;
        }
        starts[28] = first + 360.0;
        List<SolarMansion> list = new ArrayList<>();
        for (int i = 0; i < 28; i++) {
            list.add(new SolarMansion(MansionConst.NAMES[i], starts[i], starts[i + 1]));
        }
        return list;
    }

    /** {mansion index, 1-based degree in it} of a longitude; {-1, 0} when no mansion holds it. */
    public static int[] qingMansionOf(double lon, List<? extends SolarMansion> mansions) {
        for (int i = 0; i < mansions.size(); i++) {
            SolarMansion m = mansions.get(i);
            double into = ((lon - m.start) % 360.0 + 360.0) % 360.0;
            if (into < m.end - m.start) return new int[]{i, (int) Math.floor(into) + 1};
        }
        return new int[]{-1, 0};
    }

    /** The Song lookup of a longitude among the Song mansions: the same rule as qingMansionOf. */
    public static int[] songMansionOf(double lon, List<? extends SolarMansion> spans) {
        return qingMansionOf(lon, spans);
    }

    /**
     * The eleven stars at the TT Julian day on the Ming static circle: ecliptic longitudes of the
     * date taken back to the equinox of 1281 and turned into right ascension. 紫炁 comes in as ziQi.
     */
    public static double[] correctedLongitudes(double jdTT, double ziQi) {
        SwissEph eph = new SwissEph();
        eph.swe_set_ephe_path(null);
        double[] xx = new double[6];
        StringBuffer serr = new StringBuffer();
        double[] lon = new double[BODIES.length];
        for (int i = 0; i < BODIES.length; i++) {
            if (BODIES[i] >= 0 && eph.swe_calc_ut(jdTT, BODIES[i], 4, xx, serr) >= 0) lon[i] = xx[0];
        }
        lon[8] = lon[7] + 180.0;
        lon[10] = ziQi;
        double epoch = 2451545.0 + (1281 - 2000) * 365.25;
        double back = precession(jdTT) - precession(epoch);
        double eps = Math.toRadians(23.439291 - 0.0130042 * (1281 - 2000) / 100.0);
        double[] out = new double[lon.length];
        for (int i = 0; i < lon.length; i++) {
            double l = Math.toRadians(lon[i] - back);
            double ra = Math.toDegrees(Math.atan2(Math.sin(l) * Math.cos(eps), Math.cos(l)));
            out[i] = (ra + 360.0) % 360.0;
        }
        return out;
    }

    /** {mansion index, 1-based degree} of each position on the Ming static mansions. */
    public static int[][] mansionPositions(double[] positions) {
        int[][] out = new int[positions.length][];
        for (int i = 0; i < positions.length; i++) out[i] = qingMansionOf(positions[i], MING);
        return out;
    }

    /**
     * 十干化曜 by the year stem, per star in Planet order ("" where none). Under 甲 the stars
     * 火 孛 木 金 土 月 水 炁 计 罗 take 天禄 天暗 天福 天耗 天荫 天贵 天刑 天印 天囚 天权, and each
     * next stem moves the names one star on. Only the stem decides; the branches take no part.
     */
    public static String[] huaYaoOf(Stem yearStem, Branch yearBranch, Branch monthBranch) {
        String[] out = new String[Planet.values().length];
        Arrays.fill(out, "");
        if (yearStem == null) return out;
        for (int i = 0; i < HUA_YAO_STARS.length; i++) {
            out[HUA_YAO_STARS[i].ordinal()] = HUA_YAO_NAMES[(i - yearStem.ordinal() + 10) % 10];
        }
        return out;
    }

    /** The 化曜 name of a star in what huaYaoOf gave, or "". */
    public static String huaYao(String[] info, Planet star) {
        return info == null || info[star.ordinal()] == null ? "" : info[star.ordinal()];
    }

    /**
     * How far each transit star stands from its natal place, counted in palaces (whole palaces
     * plus the part of one) over the twelve 垣 given by their starts and outer ends.
     */
    public static double[] patternData(double[] transit, double[] natal, double[] limitStarts, double[] limitEnds) {
        double[] out = new double[Math.min(transit.length, natal.length)];
        for (int i = 0; i < out.length; i++) {
            double moved = palacePosition(transit[i], limitStarts, limitEnds) - palacePosition(natal[i], limitStarts, limitEnds);
            out[i] = (moved + 12.0) % 12.0;
        }
        return out;
    }

    static double palacePosition(double deg, double[] starts, double[] ends) {
        for (int k = 0; k < starts.length; k++) {
            double into = ((deg - starts[k]) % 360.0 + 360.0) % 360.0;
            if (into < ends[k] - starts[k]) return k + into / (ends[k] - starts[k]);
        }
        return 0;
    }

    /**
     * 流月: the branch of each lunar month of the transit year (正月 first). The year's 命宫 moves on
     * one branch for each year that 太岁 has moved from the birth year branch; 正月 stands back from
     * it by the birth month, and each month moves one branch on.
     */
    public static Branch[] computeMonthFlow(Branch lifeBranch, Branch yearBranch, Branch taiSui, int lunarMonth) {
        int yearLife = lifeBranch.ordinal() + taiSui.ordinal() - yearBranch.ordinal();
        Branch[] out = new Branch[12];
        for (int m = 0; m < 12; m++) {
            out[m] = Branch.values()[((yearLife - (lunarMonth - 1) + m) % 12 + 24) % 12];
        }
        return out;
    }
}
