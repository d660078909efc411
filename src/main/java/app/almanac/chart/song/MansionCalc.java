package app.almanac.chart.song;

import app.almanac.astro.Astro;
import app.almanac.chart.tropical.SolarMansion;
import app.almanac.core.lib.chart.song.SongMansionConst;

import java.util.ArrayList;
import java.util.List;

/** The Song mansions: fixed to the stars, so their starts move with precession. */
public class MansionCalc {

    public static class MansionSpan extends SolarMansion {
        public MansionSpan(String name, double start, double end) {
            super(name, start, end);
        }
    }

    /** The 28 Song mansions on the ecliptic of the date, starts rising from the first. */
    public static List<MansionSpan> spans(double jd) {
        double shift = Astro.precession(jd);
        List<MansionSpan> list = new ArrayList<>();
        for (int i = 0; i < 28; i++) {
            double start = SongMansionConst.START_LONG[i] + shift;
            list.add(new MansionSpan(SongMansionConst.NAMES[i], start, start + SongMansionConst.DEGREES[i]));
        }
        return list;
    }

    /** {mansion index, 1-based degree in it}. */
    public static int[] locate(double lon, List<MansionSpan> spans) {
        return Astro.qingMansionOf(lon, spans);
    }
}
