package app.almanac.chart.ming;

import app.almanac.chart.Branch;
import app.almanac.chart.ChartData;
import app.almanac.chart.Planet;
import app.almanac.chart.StarEntry;
import app.almanac.core.lib.chart.HouseMap;
import app.almanac.core.lib.chart.LimitCalc;
import app.almanac.core.lib.chart.ZodiacCalc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The Ming layout: limit ages, house bounds and minor stars, and the Ming limits' top stars. */
public class ChartLayoutBuilder extends LimitCalc {
    /** Years of each limit in limit order: 命宫 15, 相貌 10, 福德 11 … 财帛 5. */
    public static final double[] YEARS = {15, 10, 11, 15, 8, 7, 11, 4.5, 4.5, 4.5, 5, 5};

    /** 杂星 by the birth year's 三合 group (year branch % 4): 驿马, 华盖, 咸池, 劫煞 branches. */
    static final String[] GROUP_STARS = {"驿马", "华盖", "咸池", "劫煞"};
    static final int[][] GROUP_BRANCHES = {{2, 4, 9, 5}, {11, 1, 6, 2}, {8, 10, 3, 11}, {5, 7, 0, 8}};

    public ChartLayoutBuilder(ChartData chartData, int birthYear) {
        super(chartData, birthYear);
    }

    /**
     * Returns the age range "a-b" of each house's limit (from age 1), fills the Ming house bounds
     * when the chart has its 垣度, and puts the minor stars in their branches.
     */
    public String[] build() {
        String[] ranges = new String[12];
        int[] order = HouseMap.houseOrder();
        double age = 1;
        for (int k = 0; k < 12; k++) {
            ranges[order[k]] = (int) Math.floor(age) + "-" + (int) Math.floor(age + YEARS[k]);
            age += YEARS[k];
        }
        if (chartData.limitStartDegrees != null && chartData.limitSpans != null) {
            chartData.houseStarts = new double[12];
            chartData.houseEnds = new double[12];
            for (int i = 0; i < 12; i++) {
                int row = ZodiacCalc.palaceRow(chartData.houseBranches[i].ordinal());
                chartData.houseStarts[i] = chartData.limitStartDegrees[row];
                chartData.houseEnds[i] = chartData.limitSpans[row];
            }
        }
        int yearBranch = ((birthYear - 4) % 12 + 12) % 12;
        chartData.branchStars = new HashMap<>();
        for (int j = 0; j < GROUP_STARS.length; j++) {
            addStar(GROUP_BRANCHES[yearBranch % 4][j], GROUP_STARS[j]);
        }
        addStar((3 - yearBranch + 12) % 12, "红鸾");
        addStar((9 - yearBranch + 12) % 12, "天喜");
        return ranges;
    }

    void addStar(int branch, String name) {
        chartData.branchStars.computeIfAbsent(branch, b -> new ArrayList<>()).add(new StarEntry(name));
    }

    /** 明顶星: natal stars in the mansion where the limit point stands in that year of the limit. */
    public List<Planet> brightTopStars(int house, int yearIndex) {
        int mansion = limitMansion(house, yearIndex);
        List<Planet> out = new ArrayList<>();
        for (Planet p : Planet.values()) {
            if (chartData.natalMansions[p.ordinal()] == mansion) out.add(p);
        }
        return out;
    }

    /** 暗顶星: natal stars in the other three mansions of the limit mansion's 七曜 (e.g. 角木 with 斗木, 奎木, 井木). */
    public List<Planet> darkTopStars(int house, int yearIndex) {
        int mansion = limitMansion(house, yearIndex);
        List<Planet> out = new ArrayList<>();
        for (Planet p : Planet.values()) {
            int m = chartData.natalMansions[p.ordinal()];
            if (m != mansion && m >= 0 && m % 7 == mansion % 7) out.add(p);
        }
        return out;
    }

    /** The limit point moves one degree a year from the start of the house's palace. */
    int limitMansion(int house, int yearIndex) {
        Branch branch = chartData.houseBranches[house];
        return ZodiacCalc.mansionAt(ZodiacCalc.startDegreeOf(branch) + yearIndex)[0];
    }
}
