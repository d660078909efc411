package app.almanac.chart.ming;

import app.almanac.chart.MansionConst;

/** The Ming static mansion bounds that a chart carries: the starts of MansionConst and their ends. */
public class MansionData {
    public static final double[] starts = MansionConst.START_LONG;
    public static final double[] ends = new double[28];

    static {
        for (int i = 0; i < 28; i++) ends[i] = starts[i] + MansionConst.DEGREES[i];
    }
}
