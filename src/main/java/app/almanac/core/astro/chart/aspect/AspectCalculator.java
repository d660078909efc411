package app.almanac.core.astro.chart.aspect;

import app.almanac.chart.ChartData;

import java.util.List;

/** Finds the aspects between the natal stars of a chart (their places on the chart's circle). */
public interface AspectCalculator {
    List<AspectEntry> calculate(ChartData data);
}
