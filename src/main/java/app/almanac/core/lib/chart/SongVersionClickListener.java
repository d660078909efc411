/*
 * A click switches the form to scheme 2 through QizhengForm.setQizhengType; the 明版 and 清版
 * listeners pass 1 and 3.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 宋版 */
public class SongVersionClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public SongVersionClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        QizhengForm.setQizhengType(form, 2);
    }
}
