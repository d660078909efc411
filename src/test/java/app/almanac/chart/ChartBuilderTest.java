/*
 * Robolectric tests of ChartBuilder and of the mansion lookups in Astro. Charts for four births
 * are built under each of the three schemes and checked field by field against the Sun's longitude
 * from SwissEph, the 纳音 table of LunarUtil and SignOffsets. Further tests pin the five-tigers stem
 * rule, how setPillars treats pillars of other lengths, and mansion lookups that wrap past 0° or
 * 360°.
 */
package app.almanac.chart;

import static org.junit.Assert.*;

import app.almanac.astro.Astro;
import app.almanac.chart.tropical.SignOffsets;
import app.almanac.chart.tropical.SolarMansion;

import com.nlf.calendar.util.LunarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import swisseph.SwissEph;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartBuilderTest {

    /**
     * Builds one chart. t holds year, month, day, hour and minute; pillars is four space-separated
     * 干支; and the two characters of life give the 命宫 stem and branch. Scheme 1 leaves both flags
     * false, 2 sets the Song scheme and 3 the dynamic ecliptic.
     */
    static ChartData chart(int scheme, int[] t, String pillars, String life) {
        ChartBuilder b = new ChartBuilder(t[0], life.substring(0, 1), life.substring(1, 2));
        String[] p = pillars.split(" ");
        // The last argument becomes gender, as setPillarsKeepsEarlierValuesForOtherLengths checks.
        b.setPillars(p[0], p[1], p[2], p[3], 1);
        b.setBirthTime(t[0], t[1], t[2], t[3], t[4]);
        b.useSongScheme = scheme == 2;
        b.useDynamicEcliptic = scheme == 3;
        return b.computeChart();
    }

    @Test
    public void computeChartFillsEachScheme() {
        // Each row holds the birth time, the four pillars, and the 命宫 干支 handed to the builder.
        Object[][] births = {
                {new int[]{1990, 5, 17, 8, 30}, "庚午 辛巳 壬午 甲辰", "辛巳"},
                {new int[]{2001, 11, 3, 22, 5}, "辛巳 戊戌 庚子 丁亥", "庚寅"},
                // 命度 below the first mansion start: 宋版 in 戌, 明版 in 亥
                {new int[]{1990, 1, 1, 12, 0}, "己巳 丙子 丙寅 甲午", "甲戌"},
                {new int[]{1990, 1, 25, 8, 0}, "己巳 丁丑 庚寅 庚辰", "乙亥"}};
        for (Object[] birth : births) {
            int[] t = (int[]) birth[0];
            double[] sun = new double[6];
            // Body 0 is the Sun; sun[0] receives its longitude for the same Julian day the chart
            // uses.
            new SwissEph().swe_calc_ut(Astro.julianDay(t[0], t[1], t[2], t[3], t[4], 0), 0, 4, sun, new StringBuffer());
            for (int scheme = 1; scheme <= 3; scheme++) {
                ChartData c = chart(scheme, t, (String) birth[1], (String) birth[2]);
                String at = t[0] + " scheme " + scheme;
                // Every scheme must store the same Sun longitude, to within 1e-9.
                assertEquals(at, sun[0], c.natalLongitudes[0], 1e-9);
                for (int k = 0; k < Planet.values().length; k++) {
                    // Every planet needs a mansion in 0..27 and a 1-based degree of at least 1.
                    assertTrue(at, c.natalMansions[k] >= 0 && c.natalMansions[k] < 28);
                    assertTrue(at, c.natalMansionDegrees[k] >= 1);
                }
                assertNotNull(at, c.lifePalaceStem);
                // House 0 is the 命宫, so its branch must equal lifePalaceBranch.
                assertEquals(at, c.lifePalaceBranch, c.houseBranches[0]);
                // 五行局: the 纳音 element of the 命宫 the chart shows
                assertEquals(at, LunarUtil.NAYIN.get(c.lifePalaceStem.name + c.lifePalaceBranch.name).substring(2),
                        DignityTable.names[c.fiveElementIndex].substring(0, 1));
                assertTrue(at, c.lifeMansion >= 0 && c.lifeMansion < 28 && c.lifeDegree >= 1);
                // Twelve ranges, each in the digits-dash-digits form that LimitCalc splits on '-'.
                assertEquals(at, 12, c.houseAgeRanges.length);
                assertTrue(at, c.houseAgeRanges[11].matches("\\d+-\\d+"));
                assertEquals(at, 28, c.mansionStartDegrees.length);
                assertNotNull(at, c.mansionNames[27]);
                assertNotNull(at, c.solarTerm);
                // Only scheme 1 fills limitStartDegrees and the house start and end arrays, with a
                // positive last end.
                assertEquals(at, scheme == 1, c.limitStartDegrees != null && c.houseStarts != null && c.houseEnds[11] > 0);
                // Only scheme 2 fills natalValueDays.
                assertEquals(at, scheme == 2, c.natalValueDays != null);
                if (scheme == 1) assertTrue(at, c.filterPlanetIndex >= 0);
                // 命度: the Sun's degree in its sign, counted from the start of the 命宫 the chart draws
                double life = scheme == 1 ? c.houseStarts[0] + c.natalEquatorial[0] % 30
                        : SignOffsets.OFFSETS[c.lifePalaceBranch.ordinal()] * 30 + sun[0] % 30;
                // Where the chart draws 命度: the mansion start plus the 1-based degree, less one.
                double drawn = c.mansionStartDegrees[c.lifeMansion] + c.lifeDegree - 1;
                // The wrapped difference life − drawn must lie in [0, 1] (0.5 ± 0.5), so the drawn
                // point may trail by up to a degree but never lead; life 123.7 against drawn 123
                // gives 0.7, while drawn 124 wraps to 359.7 and fails.
                assertEquals(at, 0.5, ((life - drawn) % 360 + 360) % 360, 0.5);
            }
        }
    }

    @Test
    public void deriveStemFollowsFiveTigers() {
        // 五虎遁: the 寅 month stem follows from the year stem (甲 to 丙, 乙 to 戊, 癸 to 甲), and later
        // months count on from it. For 甲, 巳 is three steps past 丙, giving 己, and 丑, eleven steps
        // past 寅, gives 丙 + 11 mod 10 = 丁.
        ChartBuilder b = new ChartBuilder(0, "甲", "子");
        assertEquals(Stem.丙, b.deriveStem(Stem.甲, Branch.寅));
        assertEquals(Stem.己, b.deriveStem(Stem.甲, Branch.巳));
        assertEquals(Stem.丁, b.deriveStem(Stem.甲, Branch.丑));
        assertEquals(Stem.戊, b.deriveStem(Stem.乙, Branch.寅));
        assertEquals(Stem.甲, b.deriveStem(Stem.癸, Branch.寅));
    }

    @Test
    public void setPillarsKeepsEarlierValuesForOtherLengths() {
        ChartBuilder b = new ChartBuilder(0, "甲", "子");
        b.setPillars("庚午", "辛巳", "壬午", "甲辰", 1);
        // The year and month values asserted below match the first call either way; only the day
        // stem 壬 shows that an empty pillar is not applied, while the two-character '乙巳' does
        // replace the hour stem and gender is taken each call.
        b.setPillars("庚", "辛巳丙", "", "乙巳", 0);
        assertEquals("庚", b.yearStemName);
        assertEquals("巳", b.monthBranchName);
        assertEquals("壬", b.dayStemName);
        assertEquals("乙", b.hourStemName);
        assertEquals(0, b.gender);
    }

    @Test
    public void mansionLookupsWrapRoundTheCircle() {
        // Ming: 壁 (27) runs over 0°, so 1° is in 壁 and 5° in 奎 (0).
        assertEquals(27, Astro.mansionPositions(new double[]{1.0})[0][0]);
        // 2.5° past 奎's start gives {0, 3}: the 1-based degree counts each started degree.
        assertArrayEquals(new int[]{0, 3}, Astro.mansionPositions(new double[]{MansionConst.START_LONG[0] + 2.5})[0]);
        // Qing: the starts rise past 360, and a longitude just past 0° still finds its mansion.
        List<SolarMansion> qing = Astro.qingMansions(2451545.0);
        // At Julian day 2451545.0 (J2000) the Qing starts are not wrapped, so 壁's start lies above
        // 360.
        assertTrue(qing.get(27).start > 360);
        // A longitude given below 360, half a degree past 壁's start, still maps to mansion 27 at
        // degree 1.
        int[] loc = Astro.qingMansionOf(qing.get(27).start - 360 + 0.5, qing);
        assertArrayEquals(new int[]{27, 1}, loc);
        // A longitude above 360 wraps as well: mansion 26's start plus 360 maps to 26 at degree 1.
        assertArrayEquals(new int[]{26, 1}, Astro.qingMansionOf(qing.get(26).start + 360, qing));
    }
}
