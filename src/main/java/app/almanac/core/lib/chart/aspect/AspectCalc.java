/*
 * Finds the aspects for a transit year. Each pair of transit positions is tested once (i < j) and
 * kept in primary, and every transit-to-natal pair is kept in secondary, both judged by
 * StandardAspectCalculator.typeOf. A negative entry in either array is skipped, and a pair whose
 * typeOf is null adds nothing. AspectEntry indices are positions in transitEquatorial, or for
 * secondary a transit index then a natal index.
 */
package app.almanac.core.lib.chart.aspect;

import app.almanac.chart.ChartData;
import app.almanac.core.astro.chart.aspect.AspectEntry;
import app.almanac.core.astro.chart.aspect.AspectType;
import app.almanac.core.astro.chart.aspect.StandardAspectCalculator;

import java.util.ArrayList;
import java.util.List;

/** 流年相位：流年星之间（primary），流年星到本命星（secondary），按 StandardAspectCalculator 的度数规则。 */
public class AspectCalc {
    public static class AspectResult {
        public List<AspectEntry> primary;
        public List<AspectEntry> secondary;
    }

    /** Positions on the chart's circle: transitEquatorial and natalEquatorial; a negative one has no place. */
    public static AspectResult calculate(ChartData data) {
        StandardAspectCalculator rule = new StandardAspectCalculator();
        double[] transit = data.transitEquatorial;
        double[] natal = data.natalEquatorial;
        AspectResult r = new AspectResult();
        r.primary = new ArrayList<>();
        r.secondary = new ArrayList<>();
        for (int i = 0; i < transit.length; i++) {
            if (transit[i] < 0) continue;
            // Starting j at i + 1 records each transit pair once and never pairs a star with
            // itself.
            for (int j = i + 1; j < transit.length; j++) {
                if (transit[j] < 0) continue;
                AspectType type = rule.typeOf(transit[i], transit[j]);
                if (type != null) r.primary.add(new AspectEntry(type, i, j));
            }
            // This loop starts at 0 because j is a natal index, so an equal index is a transit
            // star set against its own natal place.
            for (int j = 0; j < natal.length; j++) {
                if (natal[j] < 0) continue;
                AspectType type = rule.typeOf(transit[i], natal[j]);
                if (type != null) r.secondary.add(new AspectEntry(type, i, j));
            }
        }
        return r;
    }
}
