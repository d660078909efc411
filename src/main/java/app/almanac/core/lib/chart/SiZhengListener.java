/*
 * Passes the checkbox's checked state directly to the chart view's 四正 drawing switch; no other
 * form field is read or written.
 */
package app.almanac.core.lib.chart;

import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 四正 */
public class SiZhengListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public SiZhengListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        form.chartView.setDrawSiZheng(isChecked);
    }
}
