package app.almanac.chart;

/** 十二地支 */
public enum Branch {
    子, 丑, 寅, 卯, 辰, 巳, 午, 未, 申, 酉, 戌, 亥;

    /** The character itself. */
    public final String name = name();

    /** The branch named by the character, or null for any other text. */
    public static Branch parse(String text) {
        for (Branch b : values()) {
            if (b.name.equals(text)) return b;
        }
        return null;
    }
}
