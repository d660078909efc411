/*
 * Each toggle of this 流年相位 box hands the form to QizhengForm.updateLyxwAspects to recompute
 * transit aspects; the checked flag itself is not forwarded anywhere.
 */
package app.almanac.core.lib.chart;

import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 流年相位复选框 */
public class LyxwLiuheListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public LyxwLiuheListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        QizhengForm.updateLyxwAspects(form);
    }
}
