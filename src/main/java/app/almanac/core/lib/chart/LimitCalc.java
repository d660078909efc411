package app.almanac.core.lib.chart;

import app.almanac.chart.Branch;
import app.almanac.chart.ChartData;
import app.almanac.chart.Stem;

/**
 * What the three schemes' limit calculators share: the limits read from the chart's house age
 * ranges, the 流年 pillar and its 太岁, the year titles and the small limit.
 */
public class LimitCalc {
    /** 太岁十二神, from the 太岁 branch on. */
    public static final String[] YEAR_TITLES = {"太岁", "太阳", "丧门", "太阴", "官符", "死符", "岁破", "龙德", "白虎", "福德", "吊客", "病符"};

    public final ChartData chartData;
    public final int birthYear;
    /** Start age and years of each limit, by limit order (HouseMap.houseOrder); null without ranges. */
    public double[] limitStartAges;
    public double[] limitYears;

    public LimitCalc(ChartData chartData, int birthYear) {
        this.chartData = chartData;
        this.birthYear = birthYear;
        String[] ranges = chartData.houseAgeRanges;
        if (ranges == null) return;
        int[] order = HouseMap.houseOrder();
        limitStartAges = new double[12];
        limitYears = new double[12];
        for (int k = 0; k < 12; k++) {
            String[] parts = ranges[order[k]].split("-");
            limitStartAges[k] = Integer.parseInt(parts[0]);
            limitYears[k] = Integer.parseInt(parts[1]) - limitStartAges[k];
        }
    }

    /** 干支 of the year birthYear + age. */
    public String yearPillarAt(int age) {
        int n = ((birthYear + age - 4) % 60 + 60) % 60;
        return Stem.values()[n % 10].name + Branch.values()[n % 12].name;
    }

    public Branch taiSuiOf(String pillar) {
        return Branch.parse(pillar.substring(1, 2));
    }

    /** Writes the twelve 流年神煞 titles by house, counted from the 太岁 branch. */
    public void applyYearPillar(String pillar) {
        Branch taiSui = taiSuiOf(pillar);
        chartData.yearTitles = new String[12];
        for (int i = 0; i < 12; i++) {
            chartData.yearTitles[i] = YEAR_TITLES[(chartData.houseBranches[i].ordinal() - taiSui.ordinal() + 12) % 12];
        }
    }

    /** {limit order index, year index in it}, or null when no limit holds the age. */
    public int[] limitAt(double age) {
        if (limitStartAges == null) return null;
        for (int k = 0; k < 12; k++) {
            if (age >= limitStartAges[k] && age < limitStartAges[k] + limitYears[k]) {
                return new int[]{k, (int) (age - limitStartAges[k])};
            }
        }
        return null;
    }

    /** House of the small limit: one house a year along the limit order, from 命宫. */
    public int smallLimitAt(int age) {
        return HouseMap.houseOrder()[(age % 12 + 12) % 12];
    }
}
