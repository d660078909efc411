/*
 * Checks AspectCalc.calculate on hand-made positions. The primary list holds aspects among the
 * transit stars, and the secondary list holds transit-to-natal aspects.
 */
package app.almanac.core.lib.chart.aspect;

import static org.junit.Assert.*;

import app.almanac.chart.ChartData;
import app.almanac.core.astro.chart.aspect.AspectEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AspectCalcTest {

    /**
     * Writes each entry as from-index, type label, to-index, with entries separated by spaces.
     */
    static String describe(List<AspectEntry> list) {
        StringBuilder sb = new StringBuilder();
        for (AspectEntry e : list) sb.append(e.fromPlanet).append(e.type.label).append(e.toPlanet).append(' ');
        return sb.toString().trim();
    }

    /** Transit star first, natal star second; a place of -1 takes no part. */
    @Test
    public void transitToNatalAndAmongTransit() {
        ChartData data = new ChartData();
        data.transitEquatorial = new double[]{10, 100, -1, 5};
        data.natalEquatorial = new double[]{10, 190, 130, -1};
        AspectCalc.AspectResult r = AspectCalc.calculate(data);
        // Worked from the transit places: 10 and 100 are 90° apart (刑), 10 and 5 are 5° apart (合),
        // and 100 and 5 are 95° apart (刑). Star 2 has place −1 and appears nowhere. In the
        // secondary list, 10 against natal 190 is 180° (冲) and 10 against 130 is 120° (拱).
        assertEquals("0刑1 0合3 1刑3", describe(r.primary));
        assertEquals("0合0 0冲1 0拱2 1刑0 1刑1 3合0 3冲1 3拱2", describe(r.secondary));
    }
}
