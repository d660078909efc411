/*
 * Orders ChartView transit stars from lowest to highest normalizedDegree.
 */
package app.almanac.chart;

import com.example.mls.mdspaipan.qizheng.ChartView;

import java.util.Comparator;

/** Orders transit stars by their angle on the chart. */
public class LiuNianStarComparator implements Comparator<ChartView.LiuNianStar> {
    public final ChartView view;

    public LiuNianStarComparator(ChartView view) {
        this.view = view;
    }

    @Override
    public int compare(ChartView.LiuNianStar a, ChartView.LiuNianStar b) {
        // Float.compare gives a total order: NaN sorts last and -0.0 before 0.0.
        return Float.compare(a.normalizedDegree, b.normalizedDegree);
    }
}
