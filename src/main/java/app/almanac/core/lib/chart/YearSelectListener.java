/*
 * Maps the spinner position to a year through the form's yearOptions list, stores it as
 * selectedYear, and recomputes the chart details for that year's offset from startYear.
 */
package app.almanac.core.lib.chart;

import android.view.View;
import android.widget.AdapterView;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 流年选择：重算该年的流年部分 */
public class YearSelectListener implements AdapterView.OnItemSelectedListener {
    public final QizhengForm form;

    public YearSelectListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int year = form.yearOptions.get(position);
        form.selectedYear = year;
        // For example, year 2030 with startYear 1990 passes an offset of 40.
        form.computeChartDetails(year - form.startYear);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
