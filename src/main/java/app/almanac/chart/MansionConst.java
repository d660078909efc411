package app.almanac.chart;

/**
 * The Ming static 二十八宿, listed from 奎. Widths are the 授时历 赤道宿度 scaled from 365.2575
 * Chinese degrees to 360; the circle is right ascension of epoch 1281, fixed by the winter
 * solstice at 箕 10 度 (RA 270).
 */
public class MansionConst {
    public static final String[] NAMES = {"奎木", "娄金", "胃土", "昴日", "毕月", "觜火", "参水",
            "井木", "鬼金", "柳土", "星日", "张月", "翼火", "轸水",
            "角木", "亢金", "氐土", "房日", "心月", "尾火", "箕水",
            "斗木", "牛金", "女土", "虚日", "危月", "室火", "壁水"};

    /** Chinese degrees to degrees of 360. */
    public static final double TO_DEGREES = 360.0 / 365.2575;

    public static final double[] DEGREES = scaled(365.2575, 16.60, 11.80, 15.60, 11.30, 17.40, 0.05, 11.10,
            33.30, 2.20, 13.30, 6.30, 17.25, 18.75, 17.30,
            12.10, 9.20, 16.30, 5.60, 6.50, 19.10, 10.40,
            25.20, 7.20, 11.35, 8.9575, 15.40, 17.10, 8.60);

    public static final double[] START_LONG = starts(DEGREES, 20, 270.0 - 10.0 * TO_DEGREES);

    /** Degrees of a circle of the given size (周天) scaled to degrees of 360. */
    public static double[] scaled(double circle, double... degrees) {
        double[] out = new double[degrees.length];
        for (int i = 0; i < out.length; i++) out[i] = degrees[i] * 360.0 / circle;
        return out;
    }

    /** Cumulative starts, each the previous start plus its width, with start[index] = start. */
    public static double[] starts(double[] widths, int index, double start) {
        double[] out = new double[widths.length];
        for (int i = 1; i < out.length; i++) out[i] = out[i - 1] + widths[i - 1];
        double shift = start - out[index];
        for (int i = 0; i < out.length; i++) out[i] += shift;
        return out;
    }
}
