/*
 * Passes the checkbox's checked state directly to the chart view's 三方 drawing switch; no other
 * form field is read or written.
 */
package app.almanac.core.lib.chart;

import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 三方 */
public class SanFangListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public SanFangListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        form.chartView.setDrawSanFang(isChecked);
    }
}
