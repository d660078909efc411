package app.almanac.core.lib.chart.song;

import app.almanac.chart.tropical.SignOffsets;

/**
 * 宋版: the seven 值日 names, and where each branch's palace starts, in 30° steps, by branch
 * ordinal. The Song circle is the ecliptic of date, so each branch holds its own sign (子 水瓶,
 * 戌 白羊), as in SignOffsets.
 */
public class SongZodiacConst {
    public static final String[] NAMES = {"日", "月", "火", "水", "木", "金", "土"};
    public static final int[] SIGN_START = SignOffsets.OFFSETS;
}
