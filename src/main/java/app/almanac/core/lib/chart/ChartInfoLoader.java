package app.almanac.core.lib.chart;

import app.almanac.chart.Branch;
import app.almanac.chart.ChartBuilder;
import app.almanac.chart.Stem;

import com.nlf.calendar.EightChar;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.SolarUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Turns the entered birth time (solar, or lunar when isSolarDate is false, leapMonth marking a
 * leap month) into the solar time, the four pillars and the 命宫, and writes solar* and
 * lunarMonth back into the settings. Only the date, time and those two flags are read.
 */
public class ChartInfoLoader {
    /** 中气，自大寒起；太阳躔宫自子逆行：大寒 子，雨水 亥 … 冬至 丑。 */
    static final List<String> QI = Arrays.asList("大寒", "雨水", "春分", "谷雨", "小满", "夏至",
            "大暑", "处暑", "秋分", "霜降", "小雪", "冬至");

    public final ChartSettings settings;

    public ChartInfoLoader(ChartSettings settings) {
        this.settings = settings;
    }

    /** The two parameters are not used. Returns null for a date that does not exist. */
    public ChartInfo load(String unused, int unused2) {
        ChartSettings s = settings;
        Lunar lunar;
        try {
            if (s.isSolarDate) {
                Solar solar = Solar.fromYmdHms(s.inputYear, s.inputMonth, s.inputDay, s.inputHour, s.inputMinute, 0);
                if (s.inputDay > SolarUtil.getDaysOfMonth(s.inputYear, s.inputMonth)) return null;
                lunar = solar.getLunar();
            } else {
                int month = s.leapMonth ? -s.inputMonth : s.inputMonth;
                lunar = Lunar.fromYmdHms(s.inputYear, month, s.inputDay, s.inputHour, s.inputMinute, 0);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        Solar solar = lunar.getSolar();
        s.solarYear = solar.getYear();
        s.solarMonth = solar.getMonth();
        s.solarDay = solar.getDay();
        s.solarHour = solar.getHour();
        s.solarMinute = solar.getMinute();
        s.lunarMonth = Math.abs(lunar.getMonth());

        EightChar bazi = lunar.getEightChar();
        ChartInfo info = new ChartInfo();
        info.yearPillar = bazi.getYear();
        info.monthPillar = bazi.getMonth();
        info.dayPillar = bazi.getDay();
        info.hourPillar = bazi.getTime();

        // 太阳躔宫（按中气），加生时顺数至卯为命宫；宫干由年干五虎遁
        int sun = (12 - QI.indexOf(lunar.getPrevQi().getName())) % 12;
        int hour = Branch.parse(bazi.getTimeZhi()).ordinal();
        Branch life = Branch.values()[(sun + (3 - hour) + 12) % 12];
        Stem stem = new ChartBuilder(0, "", "").deriveStem(Stem.parse(bazi.getYearGan()), life);
        info.stemBranch = stem.name + life.name;

        info.birthYear = s.solarYear;
        info.currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return info;
    }
}
