package app.almanac.core.lib.chart;

import com.example.mls.mdspaipan.qizheng.ChartView;

/** The order in which the limits go through the houses: 命宫, 相貌, 福德 … 财帛. */
public class HouseMap {
    public static int[] houseOrder() {
        return new int[]{0, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
    }

    public static String[] houseNames() {
        return ChartView.HOUSE_NAMES.clone();
    }
}
