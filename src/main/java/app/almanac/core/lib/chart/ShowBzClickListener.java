/*
 * Writes the form's four pillars into the report text, ordered year, month, day and hour and
 * joined by single spaces, then sets the report panel visible so it opens showing that text.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 显示八字：四柱显示在报告面板 */
public class ShowBzClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public ShowBzClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.reportContentTv.setText(form.yearPillar + " " + form.monthPillar + " " + form.dayPillar + " " + form.hourPillar);
        form.reportScroll.setVisibility(View.VISIBLE);
    }
}
