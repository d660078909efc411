/*
 * Checks the chart rules below the screens. ChartLayoutBuilder gives the age limits and the year
 * pillars; ChartInfoLoader turns solar or lunar input into converted dates, the four pillars and
 * the 命宫 stem-branch. It also returns null for lunar input it cannot place.
 */
package app.almanac.core.lib.chart;

import static org.junit.Assert.*;

import app.almanac.chart.ChartData;
import app.almanac.chart.ming.ChartLayoutBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {

    @Test
    public void limitAgesAndBoundaries() {
        ChartData data = new ChartData();
        // A first builder fills houseAgeRanges on the data. The asserts then use a second builder
        // made over that already filled data.
        data.houseAgeRanges = new ChartLayoutBuilder(data, 1990).build();
        ChartLayoutBuilder calc = new ChartLayoutBuilder(data, 1990);
        // The first limit starts at age 1 and runs 15 years, so the second starts at 1 + 15 = 16.
        assertEquals(1, calc.limitStartAges[0], 0);
        assertEquals(15, calc.limitYears[0], 0);
        assertEquals(16, calc.limitStartAges[1], 0);
        // Age 0.5 comes before the first limit starts, so no limit is found.
        assertNull(calc.limitAt(0.5));
        // The result is the limit index and the whole years into it. At 15.9 that is limit 0 and
        // 15.9 − 1 = 14.9, counted as 14; at 16 it is limit 1, year 0.
        assertArrayEquals(new int[]{0, 14}, calc.limitAt(15.9));
        assertArrayEquals(new int[]{1, 0}, calc.limitAt(16));
        // Age 0 gives the birth-year pillar 庚午, and 34 years on gives 甲辰.
        assertEquals("甲辰", calc.yearPillarAt(34));
        assertEquals("庚午", calc.yearPillarAt(0));
        assertEquals("辰", calc.taiSuiOf("甲辰").name);
    }

    /**
     * Builds input settings from a solar flag, a leap flag and the entered year, month, day, hour
     * and minute.
     */
    static ChartSettings settings(boolean solar, boolean leap, int y, int m, int d, int h, int min) {
        ChartSettings s = new ChartSettings();
        s.isSolarDate = solar;
        s.leapMonth = leap;
        s.inputYear = y;
        s.inputMonth = m;
        s.inputDay = d;
        s.inputHour = h;
        s.inputMinute = min;
        return s;
    }

    @Test
    public void loaderOnLunarAndLeapMonthInput() {
        ChartSettings s = settings(false, false, 1990, 4, 23, 8, 30);
        ChartInfo info = new ChartInfoLoader(s).load("", 3);
        // The loader writes the converted solar date back into the settings. Lunar 4/23 becomes
        // solar 5-17, and lunarMonth stays 4.
        assertEquals("1990-5-17 8:30 4", s.solarYear + "-" + s.solarMonth + "-" + s.solarDay + " " + s.solarHour + ":" + s.solarMinute + " " + s.lunarMonth);
        assertEquals("庚午 辛巳 壬午 甲辰", info.yearPillar + " " + info.monthPillar + " " + info.dayPillar + " " + info.hourPillar);
        assertEquals("甲申", info.stemBranch);
        assertEquals(1990, info.birthYear);

        // A leap fourth month is accepted for 2020 and converted. The same input in 2021, and
        // lunar 4/30 in 2021, both make load return null.
        ChartSettings leap = settings(false, true, 2020, 4, 10, 8, 0);
        assertNotNull(new ChartInfoLoader(leap).load("", 3));
        assertEquals("2020-6-1 4", leap.solarYear + "-" + leap.solarMonth + "-" + leap.solarDay + " " + leap.lunarMonth);
        assertNull(new ChartInfoLoader(settings(false, true, 2021, 4, 10, 8, 0)).load("", 3));
        assertNull(new ChartInfoLoader(settings(false, false, 2021, 4, 30, 8, 0)).load("", 3));
    }

    /** 命宫 follows the sun's palace by 中气, to the minute: 谷雨 1990-04-20 16:26. */
    @Test
    public void lifePalaceBySunPalaceAndHour() {
        // The two 16:00 and 16:50 cases fall on either side of the 中气 minute, and the palace moves
        // from 辛巳 to 庚辰 across it.
        assertEquals("辛巳", new ChartInfoLoader(settings(true, false, 1990, 4, 20, 16, 0)).load("", 3).stemBranch);
        assertEquals("庚辰", new ChartInfoLoader(settings(true, false, 1990, 4, 20, 16, 50)).load("", 3).stemBranch);
        assertEquals("丙戌", new ChartInfoLoader(settings(true, false, 1990, 12, 25, 12, 0)).load("", 3).stemBranch);
    }
}
