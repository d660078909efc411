/*
 * A click switches the form to scheme 3 through QizhengForm.setQizhengType; the 明版 and 宋版
 * listeners pass 1 and 2.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 清版 */
public class QingVersionClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public QingVersionClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        QizhengForm.setQizhengType(form, 3);
    }
}
