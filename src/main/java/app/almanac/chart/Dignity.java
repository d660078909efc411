package app.almanac.chart;

/** 五行局, named in DignityTable.names by ordinal. */
public enum Dignity {
    WATER, WOOD, METAL, EARTH, FIRE
}
