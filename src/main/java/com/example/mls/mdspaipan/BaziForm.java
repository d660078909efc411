/*
 * Start screen that reads the birth date and time, copies them and the calendar, leap-month and
 * gender choices into BaziInput's static fields, then opens QizhengForm with the isfrombz extra
 * set. The link text opens the TkNote page instead. Since the input travels through static fields
 * rather than the intent, every field is written before startActivity is called.
 */
package com.example.mls.mdspaipan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.almanac.core.lib.bazi.BaziInput;
import com.example.mls.mdspaipan.qizheng.QizhengForm;

/**
 * 启动页：输入出生时间，打开七政盘
 */
public class BaziForm extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazi_form);
        findViewById(R.id.bazi_start_btn).setOnClickListener(v -> startChart());
        findViewById(R.id.bazi_tk_tv).setOnClickListener(v -> startActivity(new Intent(this, TkNote.class)));
    }

    // 读出生时间，填入 BaziInput，打开七政盘；有一栏不是数字就只显示提示
    void startChart() {
        TextView msgTv = findViewById(R.id.bazi_msg_tv);
        int year, month, day, hour, minute;
        // All five fields are parsed before any BaziInput field is written, so a bad entry leaves
        // the previous input as it was.
        try {
            year = number(R.id.bazi_year_et);
            month = number(R.id.bazi_month_et);
            day = number(R.id.bazi_day_et);
            hour = number(R.id.bazi_hour_et);
            minute = number(R.id.bazi_minute_et);
        } catch (NumberFormatException e) {
            msgTv.setText(R.string.start_invalid);
            return;
        }
        // Clears an earlier error message once every field parses.
        msgTv.setText("");
        BaziInput.isSolarDate = ((RadioButton) findViewById(R.id.bazi_solar_rb)).isChecked();
        // lunarInput is always the opposite of isSolarDate.
        BaziInput.lunarInput = !BaziInput.isSolarDate;
        BaziInput.leapMonth = ((CheckBox) findViewById(R.id.bazi_leap_cb)).isChecked();
        // gender is 1 when the male button is checked and 0 otherwise.
        BaziInput.gender = ((RadioButton) findViewById(R.id.bazi_male_rb)).isChecked() ? 1 : 0;
        BaziInput.inputYear = year;
        BaziInput.inputMonth = month;
        BaziInput.inputDay = day;
        BaziInput.inputHour = hour;
        BaziInput.inputMinute = minute;
        Intent intent = new Intent(this, QizhengForm.class);
        intent.putExtra("isfrombz", true);
        startActivity(intent);
    }

    int number(int id) {
        // trim allows surrounding spaces; an empty or non-numeric field throws
        // NumberFormatException, which startChart catches. Any integer passes, including
        // negatives, because only the parse is checked.
        return Integer.parseInt(((EditText) findViewById(id)).getText().toString().trim());
    }
}
