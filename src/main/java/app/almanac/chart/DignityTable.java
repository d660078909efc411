package app.almanac.chart;

/** 五行局 by the 命宫 stem pair (甲乙 丙丁 戊己 庚辛 壬癸) and branch group (子丑午未, 寅卯申酉, 辰巳戌亥). */
public class DignityTable {
    public static final String[] names = {"水二局", "木三局", "金四局", "土五局", "火六局"};

    // The 纳音 of the 命宫 stem and branch: 甲子 金, 甲申 水, 甲辰 火, 丙子 水 … 壬辰 水.
    public static final Dignity[][] table = {
            {Dignity.METAL, Dignity.WATER, Dignity.FIRE},
            {Dignity.WATER, Dignity.FIRE, Dignity.EARTH},
            {Dignity.FIRE, Dignity.EARTH, Dignity.WOOD},
            {Dignity.EARTH, Dignity.WOOD, Dignity.METAL},
            {Dignity.WOOD, Dignity.METAL, Dignity.WATER},
    };
}
