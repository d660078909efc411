package app.almanac.core.lib.chart;

/** What ChartInfoLoader works out from the birth input. */
public class ChartInfo {
    /** 四柱，各两个字，如 庚午。 */
    public String yearPillar, monthPillar, dayPillar, hourPillar;
    /** 命宫干支，两个字。 */
    public String stemBranch;
    /** 阳历出生年；今年。 */
    public int birthYear, currentYear;
}
