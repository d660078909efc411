package app.almanac.core.astro.chart.aspect;

/** One aspect between two stars, each a Planet ordinal. */
public class AspectEntry {
    public final AspectType type;
    public final int fromPlanet;
    public final int toPlanet;

    public AspectEntry(AspectType type, int fromPlanet, int toPlanet) {
        this.type = type;
        this.fromPlanet = fromPlanet;
        this.toPlanet = toPlanet;
    }
}
