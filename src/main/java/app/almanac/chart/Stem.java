package app.almanac.chart;

/** 十天干 */
public enum Stem {
    甲, 乙, 丙, 丁, 戊, 己, 庚, 辛, 壬, 癸;

    /** The character itself. */
    public final String name = name();

    /** The stem named by the character, or null for any other text. */
    public static Stem parse(String text) {
        for (Stem s : values()) {
            if (s.name.equals(text)) return s;
        }
        return null;
    }
}
