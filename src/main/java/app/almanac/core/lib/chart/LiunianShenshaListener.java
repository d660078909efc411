/*
 * Passes the checkbox's checked state straight to the chart view's 流年神煞 drawing switch; nothing
 * else on the form is changed or recomputed here.
 */
package app.almanac.core.lib.chart;

import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 流年神煞 */
public class LiunianShenshaListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public LiunianShenshaListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        form.chartView.setDrawLiunianShensha(isChecked);
    }
}
