/*
 * Stores the checkbox state in the form's filteredByChart flag, then recomputes the 流年 aspects;
 * the flag is written first so any read of it during that recompute sees the new value.
 */
package app.almanac.core.lib.chart;

import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 流年相位只看到命主 */
public class LyxwToMingzhuListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public LyxwToMingzhuListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        form.filteredByChart = isChecked;
        QizhengForm.updateLyxwAspects(form);
    }
}
