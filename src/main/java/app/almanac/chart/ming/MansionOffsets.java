package app.almanac.chart.ming;

import app.almanac.chart.MansionConst;

/**
 * 十二宫垣度: where each palace begins, as {mansion index in MansionConst, degrees into it}. Rows
 * run 丑, 子, 亥 … 寅 (丑 = 0, 子 = 1, 寅 = 11), each the next palace along the circle. The entry
 * degrees are the 授时历 十二次 赤道 entries (星纪 斗3, 玄枵 女2, 娵訾 危12 …).
 */
public class MansionOffsets {
    public static final double[][] offsets = {
            {21, 3 * MansionConst.TO_DEGREES},   // 丑 星纪 斗
            {23, 2 * MansionConst.TO_DEGREES},   // 子 玄枵 女
            {25, 12 * MansionConst.TO_DEGREES},  // 亥 娵訾 危
            {0, 1 * MansionConst.TO_DEGREES},    // 戌 降娄 奎
            {2, 3 * MansionConst.TO_DEGREES},    // 酉 大梁 胃
            {4, 6 * MansionConst.TO_DEGREES},    // 申 实沈 毕
            {7, 8 * MansionConst.TO_DEGREES},    // 未 鹑首 井
            {9, 3 * MansionConst.TO_DEGREES},    // 午 鹑火 柳
            {11, 15 * MansionConst.TO_DEGREES},  // 巳 鹑尾 张
            {13, 10 * MansionConst.TO_DEGREES},  // 辰 寿星 轸
            {16, 1 * MansionConst.TO_DEGREES},   // 卯 大火 氐
            {19, 3 * MansionConst.TO_DEGREES},   // 寅 析木 尾
    };
}
