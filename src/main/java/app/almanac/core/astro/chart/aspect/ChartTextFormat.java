package app.almanac.core.astro.chart.aspect;

import app.almanac.chart.Branch;
import app.almanac.chart.Planet;

/** 垣 (domicile) and 庙 (exaltation) of a star in a palace; 四余 follow 火 土 水 木 as 罗 计 孛 炁. */
public class ChartTextFormat {
    // By Planet ordinal: the branches of its 垣, then the branch of its 庙.
    static final String[] HOME = {"午", "未", "寅亥", "卯戌", "子丑", "辰酉", "巳申", "卯戌", "子丑", "巳申", "寅亥"};
    static final String[] EXALTED = {"戌", "酉", "未", "丑", "辰", "亥", "巳", "丑", "辰", "巳", "未"};

    public static String format(Planet planet, Branch house) {
        if (HOME[planet.ordinal()].contains(house.name)) return "垣";
        if (EXALTED[planet.ordinal()].equals(house.name)) return "庙";
        return "";
    }
}
