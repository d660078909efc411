/*
 * Drives the BaziForm activity through its views. The start button must copy the entered time, the
 * lunar, leap and gender choices into the static BaziInput fields, then open QizhengForm with
 * isfrombz set. A missing field must show a message and open nothing, and the agreement link must
 * open TkNote.
 */
package com.example.mls.mdspaipan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.almanac.core.lib.bazi.BaziInput;
import com.example.mls.mdspaipan.qizheng.QizhengForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaziFormTest {

    /**
     * Fills the time fields in order year, month, day, hour, minute, but only as many as strings
     * are given. The rest keep whatever the layout starts them with.
     */
    static BaziForm form(String... time) {
        BaziForm a = Robolectric.buildActivity(BaziForm.class).setup().get();
        int[] ids = {R.id.bazi_year_et, R.id.bazi_month_et, R.id.bazi_day_et, R.id.bazi_hour_et, R.id.bazi_minute_et};
        for (int i = 0; i < time.length; i++) ((EditText) a.findViewById(ids[i])).setText(time[i]);
        return a;
    }

    @Test
    public void startFillsBaziInputAndOpensChart() {
        BaziForm a = form("1990", "5", "23", "8", "30");
        ((RadioButton) a.findViewById(R.id.bazi_lunar_rb)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.bazi_leap_cb)).setChecked(true);
        ((RadioButton) a.findViewById(R.id.bazi_female_rb)).setChecked(true);
        a.findViewById(R.id.bazi_start_btn).performClick();

        assertFalse(BaziInput.isSolarDate);
        // Checking the lunar radio sets lunarInput and clears isSolarDate. The leap box sets
        // leapMonth.
        assertTrue(BaziInput.lunarInput && BaziInput.leapMonth);
        // The female radio stores gender 0; QizhengFormTest treats 1 as male.
        assertEquals(0, BaziInput.gender);
        assertArrayEquals(new int[]{1990, 5, 23, 8, 30}, new int[]{BaziInput.inputYear, BaziInput.inputMonth,
                BaziInput.inputDay, BaziInput.inputHour, BaziInput.inputMinute});
        // The next started activity is read from the shadow, because Robolectric records the start
        // instead of launching.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QizhengForm.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isfrombz", false));
    }

    @Test
    public void emptyFieldShowsMessageAndOpensNothing() {
        // Only four values are given, so the minute field is left unfilled.
        BaziForm a = form("1990", "5", "17", "8");
        a.findViewById(R.id.bazi_start_btn).performClick();
        assertEquals("请输入有效数字", ((TextView) a.findViewById(R.id.bazi_msg_tv)).getText().toString());
        // A null next activity means the click started nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void linkOpensTkNote() {
        // No fields are filled; the link works regardless of the form's content.
        BaziForm a = form();
        a.findViewById(R.id.bazi_tk_tv).performClick();
        assertEquals(TkNote.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
