package app.almanac.chart;

/** 七政四余, in the slot order of the chart arrays. */
public enum Planet {
    SUN, MOON, JUPITER, MARS, SATURN, VENUS, MERCURY, RAHU, KETU, MOON_APOGEE, ZI_QI
}
