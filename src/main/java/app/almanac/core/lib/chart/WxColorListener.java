/*
 * Applies the 五行 colour checkbox in three places: the form's wxColorMode field, the chart view's
 * colouring, and the boolean qizhengwxcolor in the private bzotherset preferences, which apply()
 * writes asynchronously so the choice is kept across launches.
 */
package app.almanac.core.lib.chart;

import android.content.Context;
import android.widget.CompoundButton;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 五行配色，记入设置 */
public class WxColorListener implements CompoundButton.OnCheckedChangeListener {
    public final QizhengForm form;

    public WxColorListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        form.wxColorMode = isChecked;
        form.chartView.setWxColor(isChecked);
        form.getSharedPreferences("bzotherset", Context.MODE_PRIVATE).edit().putBoolean("qizhengwxcolor", isChecked).apply();
    }
}
