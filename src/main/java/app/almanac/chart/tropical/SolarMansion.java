package app.almanac.chart.tropical;

/** One mansion on a chart's circle: its name and its start and end in degrees. */
public class SolarMansion {
    public final String name;
    public final double start;
    public final double end;

    public SolarMansion(String name, double start, double end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }
}
