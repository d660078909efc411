package app.almanac.chart;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import swisseph.SwissEph;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChartBuilderTest {

    static ChartData chart(int scheme, int y, int m, int d, int h, int min, String[] pillars, String life) {
        ChartBuilder b = new ChartBuilder(y, life.substring(0, 1), life.substring(1, 2));
        b.setPillars(pillars[0], pillars[1], pillars[2], pillars[3], 1);
        b.setBirthTime(y, m, d, h, min);
        b.useSongScheme = scheme == 2;
        b.useDynamicEcliptic = scheme == 3;
        return b.computeChart();
    }

    @Test
    public void dump() {
        for (int scheme = 1; scheme <= 3; scheme++) {
            ChartData c = chart(scheme, 1990, 5, 17, 8, 30, new String[]{"庚午", "辛巳", "壬午", "甲辰"}, "辛巳");
            System.out.println("scheme " + scheme + " life " + c.lifePalaceStem + c.lifePalaceBranch + " five " + c.fiveElementIndex
                    + " mingdu " + c.lifeMansion + "/" + c.lifeDegree + " filter " + c.filterPlanetIndex);
            System.out.println(" mansions " + Arrays.toString(c.natalMansions) + " deg " + Arrays.toString(c.natalMansionDegrees));
            System.out.println(" lon " + Arrays.toString(c.natalLongitudes));
            System.out.println(" eq " + Arrays.toString(c.natalEquatorial));
            System.out.println(" houses " + Arrays.toString(c.houseBranches) + " ranges " + Arrays.toString(c.houseAgeRanges));
            System.out.println(" hs " + Arrays.toString(c.houseStarts) + " he " + Arrays.toString(c.houseEnds));
            System.out.println(" starts " + Arrays.toString(c.mansionStartDegrees));
            System.out.println(" vd " + Arrays.toString(c.natalValueDays) + " " + c.solarTerm + " " + c.lunarInfo + " " + c.noteTop + "|" + c.noteBottom);
        }
    }
}
