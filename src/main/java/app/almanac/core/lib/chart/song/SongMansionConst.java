package app.almanac.core.lib.chart.song;

import app.almanac.chart.MansionConst;

/**
 * The Song 二十八宿, listed from 奎: the 古度 widths (周天 365.25) scaled to 360, laid from 角 at
 * the J2000 longitude of its determinative star (角宿一, 203.84°).
 */
public class SongMansionConst {
    public static final String[] NAMES = MansionConst.NAMES;
    public static final double[] DEGREES = MansionConst.scaled(365.25, 16, 12, 14, 11, 16, 2, 9,
            33, 4, 15, 7, 18, 18, 17,
            12, 9, 15, 5, 5, 18, 11,
            26.25, 8, 12, 10, 17, 16, 9);
    public static final double[] START_LONG = MansionConst.starts(DEGREES, 14, 203.84);
}
