/*
 * Plain holder of one chart's fields, with no logic: birth time and pillars, 命宫 and houses, natal
 * star places and aspects, mansion and palace bounds, and the transit-year results. Per-star
 * arrays follow Planet order. Most fields stay null or zero until something fills them;
 * filterPlanetIndex, bigLimitHouse and bigLimitYear start at -1.
 */
package app.almanac.chart;

import app.almanac.core.astro.chart.aspect.AspectEntry;

import java.util.List;
import java.util.Map;

/** One chart: ChartBuilder writes the natal part, QizhengForm the transit year, ChartView draws both. */
public class ChartData {
    // 出生时间
    public int year, month, day, hour, minute;
    public int solarYear, solarMonth, solarDay;
    public Stem yearStem;
    public String place;
    public String solarTerm;
    public String lunarInfo;

    // 命宫与十二宫（宫 0 为命宫）
    public Stem lifePalaceStem;
    public Branch lifePalaceBranch;
    public Branch[] houseBranches;
    public int fiveElementIndex;
    /**
     * Read by Astro.huaYao, which indexes it by Planet ordinal and yields "" for a null array or
     * null entry.
     */
    public String[] huaYaoInfo;
    /** The four stems; the four branches and 乾/坤. */
    public String noteTop, noteBottom;

    // 命度
    public int lifeMansion;
    public double lifeDegree;

    // 本命星曜，按 Planet 序
    public int[] natalMansions;
    public double[] natalMansionDegrees;
    public double[] natalLongitudes;
    public double[] natalEquatorial;
    public int[] natalValueDays;
    public List<AspectEntry> aspects;
    public int filterPlanetIndex = -1;

    // 宿与宫界
    public double[] mansionStartDegrees, mansionEndDeg, mansionDegrees;
    public String[] mansionNames;
    /** 十二宫垣度起点与外端，宫序 丑 = 0, 子 = 1 … 寅 = 11. */
    public double[] limitStartDegrees, limitSpans;
    /** 十二宫宫界，宫序（宫 0 为命宫）. */
    public double[] houseStarts, houseEnds;
    public String[] houseAgeRanges;
    /**
     * Keyed by branch ordinal; ChartLayoutBuilder.build puts a new map here on each call, so stars
     * from an earlier build do not pile up.
     */
    public Map<Integer, List<StarEntry>> branchStars;

    // 流年
    public int currentYear, currentMonth, currentDay, currentHour, currentMinute;
    public double[] transitLongitudes, transitEquatorial;
    public int[] transitMansions;
    public double[] transitMansionDegrees;
    public int[] transitValueDays;
    public String transitYearPillar;
    public Branch taiSui;
    public String[] yearTitles;
    public String smallLimitPalace, bigLimitPalace;
    /**
     * -1 lies outside every house index 0 to 11.
     */
    public int bigLimitHouse = -1, bigLimitYear = -1;
    public List<Planet> brightTopStars, darkTopStars;
    public List<AspectEntry> primaryAspects, secondaryAspects;
    public double[] patternData;
    /**
     * Twelve branches, index 0 being 正月, as Astro.computeMonthFlow returns them.
     */
    public Branch[] monthFlow;
}
