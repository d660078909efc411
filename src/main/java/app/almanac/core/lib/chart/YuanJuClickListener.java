/*
 * Puts the form's infoText into the report text view and then makes the report panel visible, the
 * same panel that ShowBzClickListener fills with the pillars.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 原局：本命部分显示在报告面板 */
public class YuanJuClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public YuanJuClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.reportContentTv.setText(form.infoText);
        form.reportScroll.setVisibility(View.VISIBLE);
    }
}
