/*
 * Adds nothing to LimitCalc; the Qing limits, year pillars and small limit all come from it.
 */
package app.almanac.core.lib.chart.qing;

import app.almanac.chart.ChartData;
import app.almanac.core.lib.chart.LimitCalc;

/** 清版限度：与其他两版共用 LimitCalc 的算法。 */
public class QingLimitCalc extends LimitCalc {
    public QingLimitCalc(ChartData chartData, int birthYear) {
        super(chartData, birthYear);
    }
}
