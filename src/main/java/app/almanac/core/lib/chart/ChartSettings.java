package app.almanac.core.lib.chart;

/** One chart's input settings; ChartInfoLoader writes the solar time and lunar month back. */
public class ChartSettings {
    public boolean isSolarDate = true;
    public int gender = 1;
    public int inputYear, inputMonth, inputDay, inputHour, inputMinute;
    public int refYear, refMonth, refDay;
    public boolean leapMonth;
    public boolean lunarInput;
    public boolean trueSolarTime;
    public boolean earlyZi;
    public boolean daylightSaving;
    public String location = "";
    public int pillarMode = 1;

    // 由 ChartInfoLoader 写回
    public int solarYear, solarMonth, solarDay, solarHour, solarMinute;
    public int lunarMonth;
}
