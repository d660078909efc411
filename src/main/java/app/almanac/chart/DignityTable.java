package app.almanac.chart;

/** 五行局 by the 命宫 stem pair (甲己 乙庚 丙辛 丁壬 戊癸) and branch group (子丑午未, 寅卯申酉, 辰巳戌亥). */
public class DignityTable {
    public static final String[] names = {"水二局", "木三局", "金四局", "土五局", "火六局"};

    // 纳音 by the sum rule: stem number (甲乙 1, 丙丁 2, 戊 3) plus branch-group number, mod 5.
    public static final Dignity[][] table = {
            {Dignity.METAL, Dignity.WATER, Dignity.FIRE},
            {Dignity.METAL, Dignity.WATER, Dignity.FIRE},
            {Dignity.WATER, Dignity.FIRE, Dignity.EARTH},
            {Dignity.WATER, Dignity.FIRE, Dignity.EARTH},
            {Dignity.FIRE, Dignity.EARTH, Dignity.WOOD},
    };
}
