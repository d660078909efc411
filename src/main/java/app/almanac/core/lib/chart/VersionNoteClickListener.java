/*
 * A click hands off to the static QizhengForm.openNote, passing this form so that the method can
 * act on its state.
 */
package app.almanac.core.lib.chart;

import android.view.View;

import com.example.mls.mdspaipan.qizheng.QizhengForm;

/** 版本说明 */
public class VersionNoteClickListener implements View.OnClickListener {
    public final QizhengForm form;

    public VersionNoteClickListener(QizhengForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        QizhengForm.openNote(form);
    }
}
