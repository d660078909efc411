package app.almanac.core.astro.chart.aspect;

/** The five aspects, in the order ChartView colours them. */
public enum AspectType {
    CONJUNCTION("合"), OPPOSITION("冲"), SQUARE("刑"), TRINE("拱"), SEXTILE("六合");

    public final String label;

    AspectType(String label) {
        this.label = label;
    }
}
