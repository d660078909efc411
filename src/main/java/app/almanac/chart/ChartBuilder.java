/*
 * Turns a birth time and four pillars into a ChartData for a twenty-eight-mansion chart.
 * setBirthTime and setPillars store their input in public fields, and computeChart reads those
 * fields, so both calls come first. computeChart gets ecliptic longitudes of the Sun, Moon, five
 * planets, the node and the apogee point from Swiss Ephemeris, and adds a derived opposite node
 * and a ziqi value. One of three schemes then places every body in a mansion and finds the life
 * mansion and degree: dynamic table, Song, or the default static table. Each scheme calls
 * buildChart for the shared date, calendar, palace and 五行局 fields, then fills its own fields on
 * the result.
 */
package app.almanac.chart;

import android.util.Log;

import app.almanac.chart.ming.ChartLayoutBuilder;
import app.almanac.chart.ming.MansionData;
import app.almanac.chart.ming.MansionOffsets;
import app.almanac.chart.song.MansionCalc;
import app.almanac.chart.tropical.SignOffsets;
import app.almanac.chart.tropical.SolarMansion;
import app.almanac.core.lib.chart.song.SongZodiacConst;
import app.almanac.astro.Astro;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import swisseph.SweDate;
import swisseph.SweHouse;
import swisseph.SwissEph;
import swisseph.SwissLib;

import java.util.List;

public class ChartBuilder {

    /**
     * Copied unchanged into ChartData.place by buildChart.
     */
    public String place = "";
    // 出生时间
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour = 0;
    public int minute = 0;
    /**
     * Seeded by the constructor; the dynamic-ecliptic scheme overwrites both fields with the
     * ascendant's branch and its derived stem before calling buildChart.
     */
    public String lifeBranchName="";
    public String lifeStemName="";
    /**
     * Each stem and branch name is a single character written by setPillars and later turned into
     * enums with Stem.parse or Branch.parse.
     */
    public String yearStemName = "";
    public String monthStemName = "";
    public String dayStemName = "";
    public String hourStemName = "";
    public String yearBranchName = "";
    public String monthBranchName = "";
    public String dayBranchName = "";
    public String hourBranchName = "";
    public int gender; // 1 乾（男），其余 坤（女）
    /**
     * Checked only when useDynamicEcliptic is false, because computeChart tests the dynamic flag
     * first.
     */
    public boolean useSongScheme = false;
    public boolean useDynamicEcliptic = false;

    /**
     * Only the life stem and branch are set here; birth time and pillars must still be supplied
     * through setBirthTime and setPillars.
     */
    public ChartBuilder(int unused, String yearStem, String yearBranch) {
        this.lifeStemName = yearStem;
        this.lifeBranchName = yearBranch;
    }

    // 五虎遁：由年干定寅宫天干，再顺推到目标宫
    public final Stem deriveStem(Stem yearStem, Branch palaceBranch) {
        // Start index is the stem of the 寅 palace for the given year stem; any other stem, null
        // included, falls to 0 because the tests use ==.
        int start;// 寅宫天干索引
        if (yearStem == Stem.甲 || yearStem == Stem.己) {
            start = 2;
        } else if (yearStem == Stem.乙 || yearStem == Stem.庚) {
            start = 4;
        } else if (yearStem == Stem.丙 || yearStem == Stem.辛) {
            start = 6;
        } else if (yearStem == Stem.丁 || yearStem == Stem.壬) {
            start = 8;
        } else {
            start = 0;
        }
        // 目标宫自寅起算的序号
        int offset = (palaceBranch.ordinal() - 2 + 12) % 12;
        int index = (offset + start) % 10;
        return Stem.values()[index];

    }

    /**
     * All three schemes share the ephemeris step and end by returning the ChartData built for the
     * chosen scheme; with useDynamicEcliptic set, the lifeStemName and lifeBranchName fields are
     * also changed as a side effect.
     */
    public ChartData computeChart() {
        double jd = Astro.julianDay(year, month, day, hour, minute, 0);
        // Adds a fixed 69 seconds, expressed in days; this value feeds the mansion tables, while
        // the planet calls below use jd itself.
        double jdTT  = jd + 69.0 / 86400.0;
        Log.d("Moshier", "北京时间: " + year + "-" + month + "-" + day + " " + hour + ":" + minute);
        Log.d("Moshier", "JD (UTC) = " + jd + " jdTT " + jdTT);

        SwissEph eng = new SwissEph();
        // A null path leaves the engine on its default search path; flag 4 below is the Swiss
        // Ephemeris Moshier flag, which needs no ephemeris files.
        eng.swe_set_ephe_path(null);
        double sunLon[] = new double[1];
        double moonLon[] = new double[1];
        double jupiterLon[] = new double[1];
        double marsLon[] = new double[1];
        double saturnLon[] = new double[1];
        double venusLon[] = new double[1];
        double mercuryLon[] = new double[1];
        double rahuLon[] = new double[1];
        double lilithLon[] = new double[1];  // 月孛
        double ziqiLon[] = new double[1];    // 紫炁

        // The same xx buffer and serr are reused for every body; only xx[0], the longitude, is
        // kept after each call.
        int iflag = 4;
        double[] xx = new double[6];
        StringBuffer serr = new StringBuffer();

        // 太阳
        if (eng.swe_calc_ut(jd, 0, iflag, xx, serr) >= 0) sunLon[0] = xx[0];
        else Log.e("Moshier", "太阳计算失败: " + serr);

        // 月亮
        if (eng.swe_calc_ut(jd, 1, iflag, xx, serr) >= 0) moonLon[0] = xx[0];
        else Log.e("Moshier", "月亮计算失败: " + serr);

        // 木星
        if (eng.swe_calc_ut(jd, 5, iflag, xx, serr) >= 0) jupiterLon[0] = xx[0];
        else Log.e("Moshier", "木星计算失败: " + serr);

        // 火星
        if (eng.swe_calc_ut(jd, 4, iflag, xx, serr) >= 0) marsLon[0] = xx[0];
        else Log.e("Moshier", "火星计算失败: " + serr);

        // 土星
        if (eng.swe_calc_ut(jd, 6, iflag, xx, serr) >= 0) saturnLon[0] = xx[0];
        else Log.e("Moshier", "土星计算失败: " + serr);

        // 金星
        if (eng.swe_calc_ut(jd, 3, iflag, xx, serr) >= 0) venusLon[0] = xx[0];
        else Log.e("Moshier", "金星计算失败: " + serr);

        // 水星
        if (eng.swe_calc_ut(jd, 2, iflag, xx, serr) >= 0) mercuryLon[0] = xx[0];
        else Log.e("Moshier", "水星计算失败: " + serr);

        // 罗睺（北交点）
        if (eng.swe_calc_ut(jd, 11, iflag, xx, serr) >= 0) rahuLon[0] = xx[0];
        else Log.e("Moshier", "罗睺计算失败: " + serr);

        // 月孛
        if (eng.swe_calc_ut(jd, 12, iflag, xx, serr) >= 0) lilithLon[0] = xx[0];
        else Log.e("Moshier", "月孛计算失败: " + serr);

        // ===== 紫炁 =====
        double ziqiDeg = SunPosition.longitude(jd, year);
        // The ziqi slot takes the SunPosition value as returned, with no conversion.
        Log.d("MansionDebug", "紫炁原始经度（未转换）: " + ziqiDeg);
        ziqiLon[0] = ziqiDeg;

        // Example: a node at 250° puts its opposite point at 430 % 360 = 70°.
        double ketuDeg = (rahuLon[0] + 180) % 360;

        // Slots 0 to 10 follow the order Sun, Moon, Jupiter, Mars, Saturn, Venus, Mercury, node,
        // opposite node, apogee, ziqi; the Planet enum must have at least eleven values, and any
        // further slots stay 0.
        double[] planetLon = new double[Planet.values().length];
        planetLon[0] = sunLon[0];
        planetLon[1] = moonLon[0];
        planetLon[2] = jupiterLon[0];
        planetLon[3] = marsLon[0];
        planetLon[4] = saturnLon[0];
        planetLon[5] = venusLon[0];
        planetLon[6] = mercuryLon[0];
        planetLon[7] = rahuLon[0];
        planetLon[8] = ketuDeg;           // 罗睺+180度
        planetLon[9] = lilithLon[0];
        planetLon[10] = ziqiLon[0];

        // ===== 构建 ChartData =====
        ChartData data;
        // The dynamic flag wins over the Song flag; with neither set the static-table scheme in
        // the final else runs.
        if (useDynamicEcliptic) {
            // ========== 动态黄道宿度表法 ==========
            List<SolarMansion> tropicalMansions = Astro.qingMansions(jdTT);

            for (int i = 0; i < tropicalMansions.size(); i++) {
                SolarMansion tm = tropicalMansions.get(i);
                Log.d("TropicalDebug", "i=" + i + ", name=" + tm.name + ", start=" + tm.start);
            }

            // 提取宿宫起始度、结束度（动态）和名称
            double[] mansionStartDeg = new double[28];
            double[] mansionEndDeg = new double[28];
            String[] mansionNames = new String[28];
            // The arrays hold 28 entries. A longer list from Astro.qingMansions throws, and a shorter one leaves
            // trailing zeros and nulls.
            for (int i = 0; i < tropicalMansions.size(); i++) {
                SolarMansion m = tropicalMansions.get(i);
                mansionStartDeg[i] = m.start;
                mansionEndDeg[i] = m.end;
                mansionNames[i] = m.name;
            }

            // Same contents as planetLon, kept as its own array and later stored as
            // natalLongitudes for this scheme.
            double[] ecliptic = new double[Planet.values().length];
            ecliptic[0] = sunLon[0];
            ecliptic[1] = moonLon[0];
            ecliptic[2] = jupiterLon[0];
            ecliptic[3] = marsLon[0];
            ecliptic[4] = saturnLon[0];
            ecliptic[5] = venusLon[0];
            ecliptic[6] = mercuryLon[0];
            ecliptic[7] = rahuLon[0];
            ecliptic[8] = ketuDeg;
            ecliptic[9] = lilithLon[0];
            ecliptic[10] = ziqiLon[0];

            int[] mansionIndex = new int[Planet.values().length];
            double[] mansionDegree = new double[Planet.values().length];
            for (int i = 0; i < Planet.values().length; i++) {
                // qingMansionOf returns {mansion index, degree in mansion}; the degree is stored
                // as a double but holds an integer.
                int[] loc = Astro.qingMansionOf(ecliptic[i], tropicalMansions);
                mansionIndex[i] = loc[0];
                mansionDegree[i] = loc[1];
            }

            // ========== 命宫：上升点所在宫（北纬30°、东经120°，宫制代码 80）==========
            // 北京时间减8小时得世界时
            double birthJD = new SweDate(year, month, day, hour - 8.0 + minute / 60.0).julianDay;
            SwissEph houseEngine = new SwissEph();
            double[] cusps = new double[13];
            double[] ascmc = new double[10];
            // housesArmc below is reached through this SweHouse, so one is created when the engine
            // has none.
            if (houseEngine.houses == null) {
                houseEngine.houses = new SweHouse(houseEngine.data, houseEngine, houseEngine.lib);
            }
            SweHouse houses = houseEngine.houses;
            double[] nutation = new double[2];
            double jdEt = SweDate.deltaT(birthJD) + birthJD;
            // epsilon comes back in radians; 57.2957795130823 degrees per radian turns it into
            // degrees, as the loop below does for both nutation values.
            double eps = houses.lib.epsilon(jdEt, 0) * 57.2957795130823;
            houses.lib.nutation(jdEt, 0, nutation);
            for (int i = 0; i < 2; i++) {
                nutation[i] *= 57.2957795130823;
            }
            SwissLib lib = houses.lib;
            // Sidereal time in hours is multiplied by 15 to give degrees, 120 is added for the
            // east longitude, and degnorm folds the result into [0, 360).
            double armc = lib.degnorm(lib.siderealTime(birthJD, nutation[1] + eps, nutation[0]) * 15.0 + 120.0);
            Branch ascBranch;
            // On −1, the life branch and stem keep the constructor input.
            if (houses.housesArmc(armc, 30.0, eps + nutation[1], 80, cusps, ascmc, 0) == -1) {
                ascBranch = null;
            } else {
                // 上升点所在黄道宫对应的地支
                int sign = (int) (ascmc[0] / 30.0) % 12;
                ascBranch = (new Branch[]{
                        Branch.戌, Branch.酉, Branch.申, Branch.未, Branch.午, Branch.巳,
                        Branch.辰, Branch.卯, Branch.寅, Branch.丑, Branch.子, Branch.亥
                })[sign];
            }
            if (ascBranch != null) {
                // buildChart lays out the twelve houses, the life stem and the 五行局 from these.
                lifeBranchName = ascBranch.name;
                // The stem uses the year stem stored by setPillars, so setPillars has to run
                // before computeChart.
                lifeStemName = deriveStem(Stem.parse(yearStemName), ascBranch).name;
            }
            // buildChart reads the just-updated life branch and stem fields, so this call must
            // follow the assignments above.
            data = buildChart();

            data.natalMansions = mansionIndex;
            data.natalMansionDegrees = mansionDegree;

            // ========== 命度：太阳在宫内度数 + 命宫垣度偏移 ==========
            Branch lifeBranch = Branch.parse(lifeBranchName);
            // The sign offset is keyed by lifeBranchName, the ascendant branch when one was found.
            double sunDeg = (sunLon[0] + 360.0) % 360.0;
            // The int cast applies to the quotient before % 12 and * 30; example: sun 75.4° gives
            // 75.4 − 2 × 30 = 15.4°.
            double sunInSign = sunDeg - (int) (sunDeg / 30.0) % 12 * 30.0;
            if (sunInSign < 0) sunInSign += 30.0;
            // Example: an offset of 4 and 15.4° in sign give 4 × 30 + 15.4 = 135.4°.
            double lifeDeg = ((SignOffsets.OFFSETS[lifeBranch.ordinal()] * 30.0 + sunInSign + 360.0) % 360.0 + 360.0) % 360.0;
            // Lifting values below the first mansion start by 360 lets them fall into the wrapped
            // last interval of the search below.
            if (lifeDeg < mansionStartDeg[0]) lifeDeg += 360.0;

            // Kept when no interval matches, for instance when mansionStartDeg has trailing zeros
            // from a short list.
            int[] mansion = new int[]{0, 1}; // 默认值
            for (int i = 0; i < 28; i++) {
                double start = mansionStartDeg[i];
                double end = (i == 27) ? mansionStartDeg[0] + 360.0 : mansionStartDeg[i + 1];
                if (lifeDeg >= start && lifeDeg < end) {
                    // Degrees are counted from 1: 135.4 in a mansion starting at 130 gives
                    // floor(5.4) + 1 = 6.
                    int degInMansion = (int) Math.floor(lifeDeg - start) + 1;
                    mansion = new int[]{i, degInMansion < 1 ? 1 : degInMansion};
                    break;
                }
            }
            data.lifeMansion = mansion[0];
            data.lifeDegree = mansion[1];

            // Called after the life mansion and degree are stored on data.
            data.houseAgeRanges = new ChartLayoutBuilder(data, year).build();
            // This scheme has no palace limit table, so both limit arrays are left null.
            data.limitStartDegrees = null;
            data.limitSpans = null;
            data.natalLongitudes = ecliptic;

            double[] planetPos = new double[Planet.values().length];
            for (int i = 0; i < Planet.values().length; i++) {
                int idx = mansionIndex[i];
                double deg = mansionDegree[i];
                if (idx >= 0 && idx < 28) {
                    // The degree is 1-based, so 1 is subtracted; example: start 350 and degree 15
                    // give 364 % 360 = 4°. An index outside 0 to 27 is marked −1.
                    planetPos[i] = (mansionStartDeg[idx] + deg - 1) % 360;
                } else {
                    planetPos[i] = -1;
                }
            }
            data.natalEquatorial = planetPos;
            data.natalValueDays = null;
            data.mansionStartDegrees = mansionStartDeg;
            data.mansionNames = mansionNames;
            data.mansionEndDeg = mansionEndDeg;
            Log.d("Moshier", "回归制计算完成（动态黄道宿度表）");
        } else if (useSongScheme) {
            // Mansion spans are computed for this moment from jdTT; each locate call returns
            // {mansion index, degree in mansion}.
            List<MansionCalc.MansionSpan> spans = MansionCalc.spans(jdTT);

            int[] sunLoc = MansionCalc.locate(sunLon[0], spans);
            int[] moonLoc = MansionCalc.locate(moonLon[0], spans);
            int[] jupiterLoc = MansionCalc.locate(jupiterLon[0], spans);
            int[] marsLoc = MansionCalc.locate(marsLon[0], spans);
            int[] saturnLoc = MansionCalc.locate(saturnLon[0], spans);
            int[] venusLoc = MansionCalc.locate(venusLon[0], spans);
            int[] mercuryLoc = MansionCalc.locate(mercuryLon[0], spans);
            int[] rahuLoc = MansionCalc.locate(rahuLon[0], spans);
            int[] ketuLoc = MansionCalc.locate(ketuDeg, spans);
            int[] lilithLoc = MansionCalc.locate(lilithLon[0], spans);
            int[] ziqiLoc = MansionCalc.locate(ziqiLon[0], spans);
            // No ascendant is computed in this scheme, so buildChart uses the life palace from the
            // constructor or earlier field values.
            data = buildChart();
            data.natalLongitudes = planetLon;
            int[] mansionIndex = new int[Planet.values().length];
            double[] mansionDegree = new double[Planet.values().length];

            mansionIndex[0] = sunLoc[0];
            mansionDegree[0] = sunLoc[1];

            mansionIndex[1] = moonLoc[0];
            mansionDegree[1] = moonLoc[1];

            mansionIndex[2] = jupiterLoc[0];
            mansionDegree[2] = jupiterLoc[1];

            mansionIndex[3] = marsLoc[0];
            mansionDegree[3] = marsLoc[1];

            mansionIndex[4] = saturnLoc[0];
            mansionDegree[4] = saturnLoc[1];

            mansionIndex[5] = venusLoc[0];
            mansionDegree[5] = venusLoc[1];

            mansionIndex[6] = mercuryLoc[0];
            mansionDegree[6] = mercuryLoc[1];

            mansionIndex[7] = rahuLoc[0];
            mansionDegree[7] = rahuLoc[1];

            mansionIndex[8] = ketuLoc[0];
            mansionDegree[8] = ketuLoc[1];

            mansionIndex[9] = lilithLoc[0];
            mansionDegree[9] = lilithLoc[1];

            mansionIndex[10] = ziqiLoc[0];
            mansionDegree[10] = ziqiLoc[1];

            data.natalMansions = mansionIndex;
            data.natalMansionDegrees = mansionDegree;

            double[] mansionStartDeg = new double[28];
            double[] mansionEndDeg = new double[28];
            String[] mansionNames = new String[28];
            // Copies as many spans as the list holds into 28-slot arrays; a longer list throws on
            // index 28.
            for (int i = 0; i < spans.size(); i++) {
                MansionCalc.MansionSpan span = spans.get(i);
                mansionStartDeg[i] = span.start;
                mansionEndDeg[i] = span.end;
                mansionNames[i] = span.name;
            }

            data.mansionStartDegrees = mansionStartDeg;
            data.mansionNames = mansionNames;
            data.mansionEndDeg = mansionEndDeg;
            double[] planetPos = new double[Planet.values().length];
            for (int i = 0; i < Planet.values().length; i++) {
                int idx = mansionIndex[i];
                double deg = mansionDegree[i];
                if (idx < 0 || idx >= 28) {
                    planetPos[i] = -1;
                } else {
                    // 绝对经度 = 宿度起始 + 星体在宿内的度数
                    double start = mansionStartDeg[idx];
                    // 宿内度数从1开始计数，故减1
                    planetPos[i] = (start + deg - 1) % 360;
                }
            }
            data.natalEquatorial = planetPos;

            // ===== 命宫宿度计算（垣度修正）=====
            Branch lifeBranch = Branch.parse(lifeBranchName);
// === 命度（垣度修正）===
            double sunDeg = (planetLon[0] + 360) % 360;

// 1. 太阳在宫内的度数（0-30度）
            double sunInSign = sunDeg - (int)(sunDeg / 30.0) % 12 * 30.0;
            // Guards a negative remainder; after the normalization above sunDeg is in [0, 360), so
            // sunInSign stays in [0, 30).
            if (sunInSign < 0) sunInSign += 30;

// 2. 根据命宫地支确定垣度偏移
            int signOffset = SongZodiacConst.SIGN_START[lifeBranch.ordinal()];

// 3. 绝对经度
            double absoluteLon = (signOffset * 30.0 + sunInSign + 360) % 360;
            absoluteLon = (absoluteLon % 360 + 360) % 360;
            // Same lift as the dynamic scheme, so a longitude below the first start is found in
            // the wrapped last interval.
            if (absoluteLon < mansionStartDeg[0]) absoluteLon += 360;

// 4. 查宿宫归属
            int[] mansion = new int[]{27, 1}; // 默认值
            // The default is the last mansion at degree 1 when no interval contains the longitude.
            for (int i = 0; i < 28; i++) {
                double start = mansionStartDeg[i];
                // The last interval wraps to the first start plus 360, where a longitude raised
                // above it lands.
                double end = (i < 27) ? mansionStartDeg[i + 1] : mansionStartDeg[0] + 360.0;
                if (absoluteLon >= start && absoluteLon < end) {
                    double degInMansion = absoluteLon - start;
                    if (degInMansion < 0) degInMansion += 360;
                    // Example: 212.3° in a mansion starting at 205 gives floor(7.3) + 1 = 8.
                    mansion = new int[]{i, (int) Math.floor(degInMansion) + 1};
                    break;
                }
            }


// 赋值
            data.lifeMansion = mansion[0];
            data.lifeDegree = mansion[1];

            // 生成格子文字（格范围）
            double[] lengths = {
                    15.0, 10.0, 11.0, 15.0, 8.0, 7.0,
                    11.0, 3.5, 4.5, 4.5, 5.0, 5.0
            };
            // Running starts of the twelve lengths: 0, 15, 25, 36, 51, 59, 66, 77, 80.5, 85, 89.5,
            // 94.5.
            double[] cumulative = new double[12];
            double start = 0;
            for (int i = 0; i < 12; i++) {
                cumulative[i] = start;
                start += lengths[i];
            }
            String[] layout = new String[12];
            for (int i = 0; i < 12; i++) {
                int startDeg = (int) Math.floor(cumulative[i]);
                // Subtracting 0.0001 keeps a whole-number end off the next start: 0 + 15 gives
                // "0-14", while slot 8 gives floor(80.5) to floor(84.9999), "80-84".
                int endDeg = (int) Math.floor(cumulative[i] + lengths[i] - 0.0001);
                layout[i] = startDeg + "-" + endDeg;
            }
             data.houseAgeRanges = layout;
            data.limitStartDegrees =null;
            data.limitSpans = null;


            // ===== 计算七曜索引（每6度一份 → 60份，取模7）=====
            data.natalValueDays = new int[Planet.values().length];
            // Each longitude is split into 6° steps and the step number taken modulo 7; example:
            // 100° gives step 16 and 16 % 7 = 2. Adding 360 keeps values down to −360
            // non-negative.
            for (int i = 0; i < Planet.values().length; i++) {
                double deg = data.natalLongitudes[i];
                double normalized = (deg + 360.0) % 360.0;   // 归一化到 [0,360)
                int degIndex = (int) (normalized / 6.0) % 60;     // 0-59
                data.natalValueDays[i] = degIndex % 7;         // 0-6
            }
            Log.d("Moshier", "宋版计算完成（赤道恒星制，纪元历参数）");
        } else {
            // mingLon is indexed by Planet ordinal and later becomes natalEquatorial; the ziqi
            // value is passed in alongside jdTT.
            double[] mingLon = Astro.correctedLongitudes(jdTT, ziqiLon[0]);

            Log.d("MingDebug", "========== 明版赤经（1281年历元）==========");
            for (Planet p : Planet.values()) {
                Log.d("MingDebug", p.name() + ": " + mingLon[p.ordinal()]);
            }
            // Each row is {mansion index, degree}; the loop below prints "??" for an index outside
            // the name table.
            int[][] mansionTable = Astro.mansionPositions(mingLon);
            Log.d("MingDebug", "========== 查表宿度 ==========");
            for (Planet p : Planet.values()) {
                int idx = p.ordinal();
                int mIndex = mansionTable[idx][0];
                int deg = mansionTable[idx][1];
                String mName = (mIndex >= 0 && mIndex < MansionConst.NAMES.length) ? MansionConst.NAMES[mIndex] : "??";
                Log.d("MingDebug", p.name() + " -> " + mName + " " + deg + "度");
            }

            int[] mansionIndex = new int[Planet.values().length];
            double[] mansionDegree = new double[Planet.values().length];
            for (int i = 0; i < Planet.values().length; i++) {
                mansionIndex[i] = mansionTable[i][0];
                mansionDegree[i] = mansionTable[i][1];
            }

             data = buildChart();


            data.natalLongitudes = planetLon;
            data.natalMansions=mansionIndex;
            data.natalMansionDegrees=mansionDegree;
            // Cloned so later edits to natalEquatorial do not reach mingLon.
            data.natalEquatorial = mingLon.clone();
            // These fields reference the shared tables themselves. Writing into data.mansionStartDegrees
            // or data.mansionEndDeg changes MansionData.
            data.mansionStartDegrees = MansionData.starts;
            data.mansionNames = MansionConst.NAMES;
            // 明版
            data.mansionEndDeg = MansionData.ends;

            // The palace limits index MansionData.starts by the offsets table, so the static table
            // must have exactly 28 starts or computeChart throws.
            if (MansionData.starts != null && MansionData.starts.length == 28) {
                // 固定参数表（索引按地支），每行: {主星宿索引, 附加度数}

                // 初始化十二宫垣度及外端点数组
                double[] yuandu = new double[12];
                double[] wai = new double[12];

                // 计算每个地支宫位的垣度起点
                for (int i = 0; i < 12; i++) {
                    // Each offsets row gives a mansion index and extra degrees; example: a start
                    // of 350 plus 15 gives 365 % 360 = 5°.
                    int sumdu = (int) MansionOffsets.offsets[i][0];
                    double cha = MansionOffsets.offsets[i][1];
                    double yd = (MansionData.starts[sumdu] + cha) % 360;
                    if (yd < 0) yd += 360;
                    yuandu[i] = yd;
                }

                // 计算外端点（下一宫垣度起点，若回退则+360）
                for (int a = 0; a < 12; a++) {
                    double nextStart = yuandu[(a + 1) % 12];
                    // The end of each palace is the next palace's start, raised by 360 when it is
                    // not greater; example: 350 followed by 20 gives an end of 380.
                    wai[a] = (nextStart > yuandu[a]) ? nextStart : nextStart + 360;
                }

                data.limitStartDegrees = yuandu;   // 垣度起点
                data.limitSpans = wai;
            } else {
                throw new IllegalArgumentException("mansionStarts must be an array of 28 elements");
            }

            //------------------------------------------------------------------------------------
            Branch lifeBranch = Branch.parse(lifeBranchName);
            // The static scheme reads the Sun from natalEquatorial, the corrected values, not from
            // the ecliptic longitude used in the other schemes.
            double sunDeg = data.natalEquatorial[0];
            double[] mansionStarts = data.mansionStartDegrees;

            // 1. 太阳在宫内的度数（0-30度）
            double sunInSign = sunDeg - (int)(sunDeg / 30.0) % 12 * 30.0;

// 2. 根据命宫地支确定垣度索引
            int offsetIndex;
            // Maps the life branch to a row of limitStartDegrees: 子 to 1, 丑 to 0, then 寅 through 亥
            // count down from 11 to 2.
            switch (lifeBranch) {
                case 子:  offsetIndex = 1; break;
                case 丑:  offsetIndex = 0; break;
                case 寅:  offsetIndex = 11; break;
                case 卯:  offsetIndex = 10; break;
                case 辰:  offsetIndex = 9; break;
                case 巳:  offsetIndex = 8; break;
                case 午:  offsetIndex = 7; break;
                case 未:  offsetIndex = 6; break;
                case 申:  offsetIndex = 5; break;
                case 酉:  offsetIndex = 4; break;
                case 戌:  offsetIndex = 3; break;
                case 亥:  offsetIndex = 2; break;
                default:  offsetIndex = 0; break;
            }

// 3. 从垣度起点表获取该宫位的起始垣度
            double palaceStart =  data.limitStartDegrees[offsetIndex] ;

// 4. 命宫经度 = 宫位起点 + 宫内度数
            double absoluteLon = (palaceStart + sunInSign) % 360;
            absoluteLon = ((absoluteLon < 0 ? absoluteLon + 360 : absoluteLon) + 360) % 360;
            // Same lift as the other schemes, so the wrapped last interval can catch it.
            if (absoluteLon < mansionStarts[0]) absoluteLon += 360;


// 5. 查找所属宿宫
            int[] mansion = new int[]{27, 1}; // 默认值
            // Same interval search as the Song scheme, but bounded by the shared table's length.
            for (int i = 0; i < mansionStarts.length; i++) {
                double start = mansionStarts[i];
                // The last interval wraps to the first start plus 360, where a longitude raised
                // above it lands.
                double end = (i < mansionStarts.length - 1) ? mansionStarts[i + 1] : mansionStarts[0] + 360;
                if (absoluteLon >= start && absoluteLon < end) {
                    double degInMansion = absoluteLon - start;
                    if (degInMansion < 0) degInMansion += 360;
                    mansion = new int[]{i, (int)Math.floor(degInMansion) + 1};
                    break;
                }
            }
          //---------------------------------------------



            data.lifeMansion = mansion[0];
            data.lifeDegree = mansion[1];



// ===== 命宫宿对应的七曜 =====
            String lifeMansionName = data.mansionNames[mansion[0]];
            // Tested in the order 日, 月, 木, 火, 土, 金, 水, so a name holding more than one of these
            // takes the first match; no match leaves filterPlanetIndex at −1.
            Planet mansionPlanet = null;
            if (lifeMansionName.contains("日")) mansionPlanet = Planet.SUN;
            else if (lifeMansionName.contains("月")) mansionPlanet = Planet.MOON;
            else if (lifeMansionName.contains("木")) mansionPlanet = Planet.JUPITER;
            else if (lifeMansionName.contains("火")) mansionPlanet = Planet.MARS;
            else if (lifeMansionName.contains("土")) mansionPlanet = Planet.SATURN;
            else if (lifeMansionName.contains("金")) mansionPlanet = Planet.VENUS;
            else if (lifeMansionName.contains("水")) mansionPlanet = Planet.MERCURY;
            data.filterPlanetIndex = (mansionPlanet != null) ? mansionPlanet.ordinal() : -1;

            // Runs after the limits and the life mansion and degree are on data.
            data.houseAgeRanges = new ChartLayoutBuilder(data, year).build();

            Log.d("Moshier", "明版静态方案计算完成（岁差修正 + 静态宿度表）");
        }
        // Every branch assigns data before this point, and the static branch throws instead when
        // its table check fails.
        return data;
    }

    // 持久化当前输入到实例字段
    public void setBirthTime(int y, int m, int d, int h, int min) {
        // No range checks are made here; the values go unchanged to the ephemeris, the house
        // calculation and the calendar library.
        this.year = y;
        this.month = m;
        this.day = d;
        this.hour = h;
        this.minute = min;

        Log.d("test", "yal " + year + "." + month + "." + day + " " + hour + ":" + minute);


    }



    // 持久化当前输入到实例字段
    public void setPillars(String yearPillar,String monthPillar, String dayPillar, String hourPillar, int gender) {

        // A pillar of any length other than two leaves that pillar's earlier names in place, the
        // empty defaults on first use; a null pillar throws NullPointerException.
        if(yearPillar.length()==2) {
            this.yearStemName = yearPillar.substring(0, 1);
            this.yearBranchName = yearPillar.substring(1, 2);
        }
        if(monthPillar.length()==2) {
            this.monthStemName = monthPillar.substring(0, 1);
            this.monthBranchName = monthPillar.substring(1, 2);
        }
        if(dayPillar.length()==2) {
            this.dayStemName = dayPillar.substring(0, 1);
            this.dayBranchName = dayPillar.substring(1, 2);
        }
        if(hourPillar.length()==2) {
            this.hourStemName = hourPillar.substring(0, 1);
            this.hourBranchName = hourPillar.substring(1, 2);
        }
        this.gender = gender;
    }

    /**
     * Fills the fields shared by all three schemes and leaves the mansion fields to computeChart,
     * which sets them on the returned object.
     */
    public final ChartData buildChart(){
        ChartData d = new ChartData();

        // 设置基础信息
        d.year =year;
        d.month = month;
        d.day = day;
        d.solarYear = year;
        d.solarMonth = month;
        d.solarDay = day;
        d.hour = hour;
        d.minute = minute;
        d.yearStem = Stem.parse(yearStemName);
        d.place = place;
        // The calendar library converts the solar time to a lunar date; the solar term is the
        // jieqi preceding that moment.
        Lunar lunar = Solar.fromYmdHms(year, month, day, hour, minute, 0).getLunar();
        d.solarTerm = lunar.getPrevJieQi().getName();
        d.lunarInfo = "农历 " + lunar.toString();

        // 设置命宫

        d.lifePalaceStem = Stem.parse(lifeStemName);
        // The life palace comes from the stored names, so in the Song and static schemes it is
        // whatever the constructor or caller set.
        d.lifePalaceBranch = Branch.parse(lifeBranchName);

        // 十二宫顺排（自命宫起）
        Branch[] palaceOrder = new Branch[12];
        for (int i = 0; i < 12; i++) {
            // Palaces run forward by ordinal from the life branch: a life branch of ordinal 10
            // gives ordinals 10, 11, 0, 1, and so on.
            int idx = (d.lifePalaceBranch.ordinal() + i) % 12;
            palaceOrder[i] = Branch.values()[idx];
        }
        d.houseBranches = palaceOrder;

        // 五行局
        Stem yearStem = Stem.parse(yearStemName);
        Stem[] cycle = new Stem[12];
        for (int i = 0; i < 12; i++) {
            cycle[i] = deriveStem(yearStem, palaceOrder[i]);
        }
        // The life stem for the 五行局 is recomputed from the year stem and life branch through
        // deriveStem instead of read from lifeStemName.
        Stem lifeStem = cycle[0];
        Branch lifeBranch = palaceOrder[0];

        int row = 0;
        // Stems pair into rows 甲乙 0, 丙丁 1, 戊己 2, 庚辛 3; any other stem, 壬 and 癸 included, takes row
        // 4.
        switch (lifeStem) {
            case 甲:
            case 乙:
                row = 0;
                break;
            case 丙:
            case 丁:
                row = 1;
                break;
            case 戊:
            case 己:
                row = 2;
                break;
            case 庚:
            case 辛:
                row = 3;
                break;
            default:
                row = 4;
                break;
        }

        int col = 0;
        // Branches fall into columns 子丑午未 0, 寅卯申酉 1, and 辰巳戌亥 2 through the default.
        switch (lifeBranch) {
            case 子:
            case 丑:
            case 午:
            case 未:
                col = 0;
                break;
            case 寅:
            case 卯:
            case 申:
            case 酉:
                col = 1;
                break;
            default:
                col = 2;
                break;
        }
        // The looked-up table entry is stored only as its ordinal.
        Dignity fiveElem = DignityTable.table[row][col];

        d.fiveElementIndex = fiveElem.ordinal();





        // 星宿

        Branch yearBranch = Branch.parse(yearBranchName);
        Branch monthBranch = Branch.parse(monthBranchName);
        Branch dayBranch = Branch.parse(dayBranchName);
        Branch hourBranch = Branch.parse(hourBranchName);
        // Built from the year stem and the year and month branches.
        d.huaYaoInfo = Astro.huaYaoOf(yearStem, yearBranch, monthBranch);

        d.noteTop = yearStemName + " " + monthStemName + " " + dayStemName + " " + hourStemName;
        // Gender 1 appends 乾 and every other value appends 坤.
        d.noteBottom = yearBranchName + " " + monthBranchName + " " + dayBranchName + " " + hourBranchName + (gender == 1 ? " 乾" : " 坤");

        return d;
    }


}
