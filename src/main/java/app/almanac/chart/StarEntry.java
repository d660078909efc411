package app.almanac.chart;

/** One 杂星 (minor star) standing in a branch. */
public class StarEntry {
    public final String name;

    public StarEntry(String name) {
        this.name = name;
    }
}
