/*
 * Pans a ChartView by dragging: each scroll step shifts its translation and redraws.
 */
package app.almanac.chart;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.example.mls.mdspaipan.qizheng.ChartView;

/** Drag pans the chart. */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ChartView view;

    public GestureListener(ChartView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX and distanceY are the old position minus the new one, so subtracting moves the
        // chart with the finger.
        view.translateX -= distanceX;
        view.translateY -= distanceY;
        view.invalidate();
        return true;
    }
}
