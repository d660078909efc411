package app.almanac.chart.tropical;

/** The tropical sign of each branch's palace (0 = 白羊 … 11 = 双鱼), by branch ordinal: 戌 is 白羊. */
public class SignOffsets {
    public static final int[] OFFSETS = {10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 11};
}
