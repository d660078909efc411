/*
 * Zooms a ChartView by pinching, multiplying its scale by each step's factor and redrawing.
 */
package app.almanac.chart;

import android.view.ScaleGestureDetector;

import com.example.mls.mdspaipan.qizheng.ChartView;

/** Pinch zooms the chart. */
public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ChartView view;

    public ScaleGestureListener(ChartView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is relative to the previous event, so the running product gives the total
        // zoom.
        view.scale *= detector.getScaleFactor();
        view.invalidate();
        return true;
    }
}
