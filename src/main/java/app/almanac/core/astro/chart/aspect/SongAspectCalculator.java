package app.almanac.core.astro.chart.aspect;

/** Aspects by whole 30° signs: same sign 合, 6 apart 冲, 3 刑, 4 拱, 2 六合. */
public class SongAspectCalculator extends StandardAspectCalculator {
    static final int[] SIGNS_APART = {0, 6, 3, 4, 2};

    @Override
    public AspectType typeOf(double a, double b) {
        int apart = Math.abs((int) Math.floor(((a % 360) + 360) % 360 / 30) - (int) Math.floor(((b % 360) + 360) % 360 / 30));
        apart = Math.min(apart, 12 - apart);
        for (AspectType t : AspectType.values()) {
            if (SIGNS_APART[t.ordinal()] == apart) return t;
        }
        return null;
    }
}
