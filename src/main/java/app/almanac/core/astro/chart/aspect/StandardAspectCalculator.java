/*
 * Finds natal aspects by testing every pair of natalEquatorial angles once, lower index first, and
 * naming the first aspect, in AspectType order, whose exact angle the separation falls within its
 * orb.
 */
package app.almanac.core.astro.chart.aspect;

import app.almanac.chart.ChartData;

import java.util.ArrayList;
import java.util.List;

/** Aspects by degree: 合 0°, 冲 180°, 刑 90°, 拱 120°, 六合 60°, each within its orb. */
public class StandardAspectCalculator implements AspectCalculator {
    public static final double[] ANGLES = {0, 180, 90, 120, 60};
    public static final double[] ORBS = {8, 8, 6, 6, 4};

    @Override
    public List<AspectEntry> calculate(ChartData data) {
        List<AspectEntry> out = new ArrayList<>();
        double[] pos = data.natalEquatorial;
        for (int i = 0; i < pos.length; i++) {
            for (int j = i + 1; j < pos.length; j++) {
                AspectType type = typeOf(pos[i], pos[j]);
                if (type != null) out.add(new AspectEntry(type, i, j));
            }
        }
        return out;
    }

    public AspectType typeOf(double a, double b) {
        // Brings the difference into [0, 360) and folds it onto the shorter arc, 0 to 180; e.g.
        // 350 and 10 give d 340, sep 20.
        double d = ((a - b) % 360 + 360) % 360;
        double sep = Math.min(d, 360 - d);
        for (AspectType t : AspectType.values()) {
            if (Math.abs(sep - ANGLES[t.ordinal()]) <= ORBS[t.ordinal()]) return t;
        }
        return null;
    }
}
