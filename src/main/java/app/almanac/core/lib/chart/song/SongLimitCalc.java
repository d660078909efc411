/*
 * Adds nothing to LimitCalc; the Song limits, year pillars and small limit all come from it.
 */
package app.almanac.core.lib.chart.song;

import app.almanac.chart.ChartData;
import app.almanac.core.lib.chart.LimitCalc;

/** 宋版限度：与其他两版共用 LimitCalc 的算法。 */
public class SongLimitCalc extends LimitCalc {
    public SongLimitCalc(ChartData chartData, int birthYear) {
        super(chartData, birthYear);
    }
}
