/*
 * A click switches the form to scheme 1 through QizhengForm.setQizhengType; the 宋版 and 清版
 * listeners pass 2 and 3.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 明版 */
public class MingVersionClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public MingVersionClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        QizhengForm.setQizhengType(form, 1);
    }
}
