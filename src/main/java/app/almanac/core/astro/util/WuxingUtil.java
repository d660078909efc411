package app.almanac.core.astro.util;

/** 地支五行 */
public class WuxingUtil {
    /** The element of a branch ("水", "土", "木", "火", "金"), or "" for other text. */
    public static String getElement(String branch) {
        int i = "子丑寅卯辰巳午未申酉戌亥".indexOf(branch);
        return i < 0 || branch.length() != 1 ? "" : String.valueOf("水土木木土火火土金金土水".charAt(i));
    }
}
