package app.almanac.core.lib.chart;

import app.almanac.astro.Astro;
import app.almanac.chart.Branch;
import app.almanac.chart.ming.MansionData;
import app.almanac.chart.ming.MansionOffsets;

/** Branches and mansions on the Ming static circle. */
public class ZodiacCalc {

    /** Row of a branch in MansionOffsets (丑 = 0, 子 = 1 … 寅 = 11); the same map both ways. */
    public static int palaceRow(int index) {
        return (13 - index) % 12;
    }

    /** Where the branch's palace (垣) begins. */
    public static double startDegreeOf(Branch branch) {
        double[] row = MansionOffsets.offsets[palaceRow(branch.ordinal())];
        return (MansionData.starts[(int) row[0]] + row[1]) % 360.0;
    }

    /** {mansion index, 1-based degree}. */
    public static int[] mansionAt(double deg) {
        return Astro.qingMansionOf(deg, Astro.MING);
    }

    /** The branch whose palace holds the degree. */
    public static Branch branchAt(double deg) {
        for (int k = 0; k < 12; k++) {
            Branch b = Branch.values()[palaceRow(k)];
            Branch next = Branch.values()[palaceRow(k + 1)];
            double width = ((startDegreeOf(next) - startDegreeOf(b)) % 360.0 + 360.0) % 360.0;
            if (((deg - startDegreeOf(b)) % 360.0 + 360.0) % 360.0 < width) return b;
        }
        return null;
    }
}
