/*
 * Each toggle of this 本命相位 box hands the form to QizhengForm.updateXwAspects to recompute natal
 * aspects; the checked flag itself is not forwarded.
 */
package app.almanac.core.lib.chart;

import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 本命相位复选框 */
public class XwLiuheListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public XwLiuheListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        QizhengForm.updateXwAspects(form);
    }
}
