package app.almanac.core.lib.chart.qing;

/** 流年星离本命位置走过的圈数比例。 */
public class QingPeriodCalc {
    /** Per star: (transit - natal) mod 360, as a fraction of the circle. */
    public double[] compute(double[] transitLongitudes, double[] natalLongitudes) {
        double[] out = new double[Math.min(transitLongitudes.length, natalLongitudes.length)];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((transitLongitudes[i] - natalLongitudes[i]) % 360.0 + 360.0) % 360.0 / 360.0;
        }
        return out;
    }
}
