package app.almanac.core.lib.bazi;

/** The birth input that the start screen fills and the chart screen reads. */
public class BaziInput {
    public static boolean isSolarDate = true;
    public static int gender = 1;
    public static int inputYear, inputMonth, inputDay, inputHour, inputMinute;
    public static int refYear, refMonth, refDay;
    public static boolean leapMonth;
    public static boolean lunarInput;
    public static boolean trueSolarTime;
    public static boolean earlyZi;
    public static boolean daylightSaving;
    public static String location = "";
    public static int pillarMode = 1;
}
