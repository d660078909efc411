/*
 * Robolectric tests that pin these rules with exact boundary cases. Standard aspects are judged by
 * angular separation within orbs and Song aspects by whole 30° signs; home and exaltation counts
 * are checked over every planet and branch pair; branch elements are read in branch order; and
 * both star comparators are shown to sort by normalizedDegree rather than by degree.
 */
package app.almanac.core.astro.chart.aspect;

import static app.almanac.core.astro.chart.aspect.AspectType.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.almanac.chart.BenMingStarComparator;
import app.almanac.chart.Branch;
import app.almanac.chart.ChartData;
import app.almanac.chart.LiuNianStarComparator;
import app.almanac.chart.Planet;
import app.almanac.core.astro.util.WuxingUtil;

import com.example.mls.mdspaipan.qizheng.ChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the drawn chart rests on: aspects, 垣/庙 labels, branch elements, star order. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {

    @Test
    public void standardAspectsByDegreeWithinTheirOrbs() {
        StandardAspectCalculator c = new StandardAspectCalculator();
        // Separations wrap, so 355 and 3 are 8° apart and inside the conjunction orb, while 8.5°
        // is outside. The pairs bracket each orb: opposition accepts 8° off, square accepts 6 (276
        // is 84° away) but rejects 6.5, trine rejects 6.5, and sextile accepts 4 but rejects 4.5.
        assertEquals(CONJUNCTION, c.typeOf(355, 3));
        assertNull(c.typeOf(0, 8.5));
        assertEquals(OPPOSITION, c.typeOf(190, 2));
        assertEquals(SQUARE, c.typeOf(0, 276));
        assertNull(c.typeOf(0, 96.5));
        assertEquals(TRINE, c.typeOf(100, 340));
        assertNull(c.typeOf(0, 113.5));
        assertEquals(SEXTILE, c.typeOf(0, 64));
        assertNull(c.typeOf(0, 64.5));

        // calculate reads natalEquatorial and lists each pair once, lower index first: 0 to 180 is
        // an opposition, 0 to 300 a sextile across 0°, 180 to 300 a trine, and 45 is 45°, 135° and
        // 105° from the others, so it gets none.
        ChartData d = new ChartData();
        d.natalEquatorial = new double[]{0, 180, 300, 45};
        List<String> found = new ArrayList<>();
        for (AspectEntry e : c.calculate(d)) found.add(e.type + " " + e.fromPlanet + "-" + e.toPlanet);
        assertEquals(Arrays.asList("OPPOSITION 0-1", "SEXTILE 0-2", "TRINE 1-2"), found);
    }

    @Test
    public void songAspectsByWholeSigns() {
        // Signs are 30° blocks from 0°. 29.5 and 30.5, or 359.5 and 0.5, sit in adjacent signs and
        // get nothing, while 359 and 31, though 32° apart, are two signs apart and make a sextile.
        // 10 and 249 are four signs apart the short way, giving a trine, and 0 and 150 are five
        // apart, giving none.
        SongAspectCalculator c = new SongAspectCalculator();
        assertEquals(CONJUNCTION, c.typeOf(0.5, 29.5));
        assertNull(c.typeOf(29.5, 30.5));
        assertNull(c.typeOf(359.5, 0.5));
        assertEquals(SEXTILE, c.typeOf(359, 31));
        assertEquals(SQUARE, c.typeOf(355, 85));
        assertEquals(TRINE, c.typeOf(10, 249));
        assertEquals(OPPOSITION, c.typeOf(29, 181));
        assertNull(c.typeOf(0, 150));
    }

    @Test
    public void homeAndExaltationLabels() {
        // 垣 marks a home, 庙 an exaltation, and an empty string neither.
        assertEquals("垣", ChartTextFormat.format(Planet.SUN, Branch.午));
        assertEquals("庙", ChartTextFormat.format(Planet.SUN, Branch.戌));
        assertEquals("", ChartTextFormat.format(Planet.SUN, Branch.子));
        // the four 余 follow 火 土 水 木
        assertEquals("垣", ChartTextFormat.format(Planet.RAHU, Branch.戌));
        assertEquals("庙", ChartTextFormat.format(Planet.KETU, Branch.辰));
        assertEquals("垣", ChartTextFormat.format(Planet.MOON_APOGEE, Branch.申));
        assertEquals("垣", ChartTextFormat.format(Planet.ZI_QI, Branch.亥));
        // 水's exaltation 巳 is also its home: the home wins
        assertEquals("垣", ChartTextFormat.format(Planet.MERCURY, Branch.巳));
        for (Planet p : Planet.values()) {
            int homes = 0, exalted = 0;
            for (Branch b : Branch.values()) {
                String label = ChartTextFormat.format(p, b);
                if (label.equals("垣")) homes++;
                if (label.equals("庙")) exalted++;
            }
            // Sun and Moon (ordinals 0 and 1) have one home and every other planet two; each has
            // one exaltation except MERCURY, whose exaltation is already a home, and MOON_APOGEE.
            assertEquals(p.name(), p.ordinal() < 2 ? 1 : 2, homes);
            assertEquals(p.name(), p == Planet.MERCURY || p == Planet.MOON_APOGEE ? 0 : 1, exalted);
        }
    }

    @Test
    public void branchElements() {
        StringBuilder s = new StringBuilder();
        // Branches in enum order, 子 to 亥; a stem, two characters or empty input give an empty
        // string.
        for (Branch b : Branch.values()) s.append(WuxingUtil.getElement(b.name));
        assertEquals("水土木木土火火土金金土水", s.toString());
        assertEquals("", WuxingUtil.getElement("甲"));
        assertEquals("", WuxingUtil.getElement("子丑"));
        assertEquals("", WuxingUtil.getElement(""));
    }

    @Test
    public void starsOrderByAngleAcrossTheSeam() {
        List<ChartView.BenMingStar> natal = new ArrayList<>();
        List<ChartView.LiuNianStar> transit = new ArrayList<>();
        // degree is set to 360 − normalizedDegree, so sorting by degree would reverse the order;
        // the expected ascending normalizedDegree, 0 first and 359.5 last with no wrap at the
        // seam, shows both comparators use normalizedDegree.
        for (float a : new float[]{359.5f, 0.5f, 180f, 0f}) {
            ChartView.BenMingStar n = new ChartView.BenMingStar();
            n.normalizedDegree = a;
            n.degree = 360 - a;
            natal.add(n);
            ChartView.LiuNianStar t = new ChartView.LiuNianStar();
            t.normalizedDegree = a;
            t.degree = 360 - a;
            transit.add(t);
        }
        natal.sort(new BenMingStarComparator(null));
        transit.sort(new LiuNianStarComparator(null));
        for (int i = 0; i < 4; i++) {
            assertEquals(new float[]{0f, 0.5f, 180f, 359.5f}[i], natal.get(i).normalizedDegree, 0);
            assertEquals(natal.get(i).normalizedDegree, transit.get(i).normalizedDegree, 0);
        }
    }
}
