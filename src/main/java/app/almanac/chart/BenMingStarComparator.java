/*
 * Sorts ChartView natal stars by ascending normalizedDegree.
 */
package app.almanac.chart;

import com.example.mls.mdspaipan.qizheng.ChartView;

import java.util.Comparator;

/** Orders natal stars by their angle on the chart. */
public class BenMingStarComparator implements Comparator<ChartView.BenMingStar> {
    public final ChartView view;

    public BenMingStarComparator(ChartView view) {
        this.view = view;
    }

    @Override
    public int compare(ChartView.BenMingStar a, ChartView.BenMingStar b) {
        // Float.compare orders NaN after every number and -0.0 before 0.0, unlike the < operator.
        return Float.compare(a.normalizedDegree, b.normalizedDegree);
    }
}
