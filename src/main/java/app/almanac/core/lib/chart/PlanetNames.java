package app.almanac.core.lib.chart;

/** Full star names by Planet ordinal. */
public class PlanetNames {
    public static final String[] names = {"太阳", "太阴", "木星", "火星", "土星", "金星", "水星", "罗睺", "计都", "月孛", "紫炁"};
}
