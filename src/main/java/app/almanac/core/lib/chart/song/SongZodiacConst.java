package app.almanac.core.lib.chart.song;

/** 宋版: the seven 值日 names, and where each branch's palace starts, in 30° steps, by branch ordinal. */
public class SongZodiacConst {
    public static final String[] NAMES = {"日", "月", "火", "水", "木", "金", "土"};
    public static final int[] SIGN_START = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
}
