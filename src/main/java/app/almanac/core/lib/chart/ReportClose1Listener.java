/*
 * Hides the report panel by setting the form's reportScroll to GONE, which also removes it from
 * layout; it behaves exactly like ReportCloseListener.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 关闭报告面板（第二个关闭按钮） */
public class ReportClose1Listener implements View.OnClickListener {
    public final QizhengForm form;

    public ReportClose1Listener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        form.reportScroll.setVisibility(View.GONE);
    }
}
