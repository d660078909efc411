/*
 * Closes the given QizhengForm through its static close method when the clicked view fires.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 返回 */
public class BackClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public BackClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        QizhengForm.close(form);
    }
}
