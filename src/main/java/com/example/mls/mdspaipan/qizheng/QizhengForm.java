/*
 * Builds and shows a seven-governors-and-four-remainders (七政四余) chart for the birth data held in
 * BaziInput's static fields, using one of three schemes chosen by qizhengType (2 Song, 3 Qing,
 * anything else Ming) and kept in the "bzotherset" preferences. onCreate copies the input into a
 * ChartSettings and loads pillars and years through ChartInfoLoader. It then binds every control
 * to a listener object that receives this form, and finishes by calling
 * computeChartDetailsForYear. That method builds the natal ChartData with ChartBuilder, then calls
 * computeChartDetails for one age. computeChartDetails adds Swiss Ephemeris transit positions, the
 * scheme's mansions, limits, aspects and month flow, writes a text report to infoTv and pushes the
 * data to chartView. The static helpers take a form and change its public fields and views, so
 * listeners and this class share state through those fields.
 */
package com.example.mls.mdspaipan.qizheng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.almanac.astro.Astro;
import app.almanac.core.lib.bazi.BaziInput;
import app.almanac.core.lib.chart.BackClickListener;
import app.almanac.chart.Branch;
import app.almanac.chart.ChartBuilder;
import app.almanac.chart.ChartData;
import app.almanac.core.lib.chart.ChartInfo;
import app.almanac.core.lib.chart.ChartInfoLoader;
import app.almanac.core.lib.chart.ChartSettings;
import app.almanac.chart.DignityTable;
import app.almanac.core.lib.chart.HouseMap;
import app.almanac.core.lib.chart.LiunianShenshaListener;
import app.almanac.core.lib.chart.LyxwCongListener;
import app.almanac.core.lib.chart.LyxwGongListener;
import app.almanac.core.lib.chart.LyxwHeListener;
import app.almanac.core.lib.chart.LyxwLiuheListener;
import app.almanac.core.lib.chart.LyxwToMingzhuListener;
import app.almanac.core.lib.chart.LyxwXingListener;
import app.almanac.chart.MansionConst;
import app.almanac.core.lib.chart.MingVersionClickListener;
import app.almanac.chart.Planet;
import app.almanac.core.lib.chart.PlanetNames;
import app.almanac.core.lib.chart.QingVersionClickListener;
import app.almanac.core.lib.chart.ReportClose1Listener;
import app.almanac.core.lib.chart.ReportCloseListener;
import app.almanac.core.lib.chart.SanFangListener;
import app.almanac.core.lib.chart.ShowBzClickListener;
import app.almanac.core.lib.chart.SiZhengListener;
import app.almanac.core.lib.chart.SongVersionClickListener;
import app.almanac.chart.SunPosition;
import app.almanac.core.lib.chart.VersionNoteClickListener;
import app.almanac.core.lib.chart.WxColorListener;
import app.almanac.core.lib.chart.XwCongListener;
import app.almanac.core.lib.chart.XwGongListener;
import app.almanac.core.lib.chart.XwHeListener;
import app.almanac.core.lib.chart.XwLiuheListener;
import app.almanac.core.lib.chart.XwXingListener;
import app.almanac.core.lib.chart.YearSelectListener;
import app.almanac.core.lib.chart.YuanJuClickListener;
import app.almanac.core.lib.chart.ZodiacCalc;
import app.almanac.core.lib.chart.aspect.AspectCalc;
import app.almanac.core.astro.chart.aspect.AspectType;
import app.almanac.chart.ming.ChartLayoutBuilder;
import app.almanac.core.lib.chart.qing.QingLimitCalc;
import app.almanac.core.lib.chart.qing.QingPeriodCalc;
import app.almanac.chart.tropical.SolarMansion;
import app.almanac.chart.song.MansionCalc;
import app.almanac.core.lib.chart.song.SongLimitCalc;
import app.almanac.core.lib.chart.song.SongMansionConst;
import app.almanac.core.lib.chart.song.SongZodiacConst;
import app.almanac.core.lib.note.NoteSettings;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.pp.NoteForm;

import swisseph.SwissEph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 七政四余命盘表单页面
 */
public class QizhengForm extends Activity {

    // ========== 出生信息 ==========
    public int birthYear = 0;
    /**
     * The birth fields are copied from the date and time as entered, which may be lunar. They are
     * set only when the loader returns usable pillars; otherwise they stay 0.
     */
    public int birthMonth = 0;
    public int birthDay = 0;
    public int birthHour = 0;
    public int birthMinute = 0;

    // ========== 基准信息 ==========
    public int baseYear = 0;
    /**
     * The base fields come from config's solar fields, read after loader.load returns.
     * computeChartDetails uses them as the transit date, shifted by age in years.
     */
    public int baseMonth = 0;
    public int baseDay = 0;
    public int baseHour = 0;
    public int baseMinute = 0;
    /**
     * startYear comes from info.birthYear and doubles as the "chart loaded" flag: every entry
     * point returns or skips work while it is below 1. It is also the first year offered in the
     * spinner.
     */
    public int startYear = 0;
    /**
     * currentYear comes from info.currentYear. currentYear minus startYear gives the default age
     * shown after a rebuild.
     */
    public int currentYear = 0;
    /**
     * This is the lunar month from config. Month flow is computed only while it is above 0.
     */
    public int bothNlMonth = 0;
    /**
     * selectedYear is set only when the chosen year exists in yearOptions.
     */
    public int selectedYear = 0;

    // ========== 七政版本标志 ==========
    public int qizhengType = 1;  // 1=明版, 2=宋版, 3=清版
    /**
     * Starts false, but once the loader succeeds the stored "qizhengwxcolor" value replaces it,
     * and that value defaults to true.
     */
    public boolean wxColorMode = false;
    /**
     * Set from the "isfrombz" intent extra, false when the extra is absent.
     */
    public boolean fromBz = false;

    // ========== 原局命盘信息 ==========
    public String yearBranch = "子";
    public String yearStem = "甲";
    public String yearPillar = "";
    public String monthPillar = "";
    public String dayPillar = "";
    public String hourPillar = "";
    /**
     * Holds the same value written into config.pillarMode.
     */
    public int pillarMode = 1;

    // ========== 七政显示选项 ==========
    public boolean songVersion = false;     // 是否宋版七政
    public boolean tropicalVersion = false; // 是否清版七政
    public boolean mingVersion = true;      // 是否明版七政

    // ========== 界面控件 ==========
    public ChartView chartView;
    public TextView infoTv;
    public CheckBox wxColorCb;
    public ScrollView reportScroll;
    public TextView reportContentTv;
    public TextView yuanjuBtn;
    public Spinner yearSpinner;
    /**
     * Holds every year from startYear to 2050 inclusive, so spinner position i stands for
     * yearOptions.get(i). For example, startYear 1990 gives 61 entries and position 34 is 2024.
     */
    public List<Integer> yearOptions = new ArrayList<>();
    
    // 七政版本单选控件
    public RadioButton qingVersionRb, songVersionRb, mingVersionRb;

    // 相位筛选复选框
    public CheckBox xwHeCb, xwCongCb, xwXingCb, xwGongCb, xwLiuheCb;
    public CheckBox lyxwHeCb, lyxwCongCb, lyxwXingCb, lyxwGongCb, lyxwLiuheCb, lyxwToMingzhuCb;
    public LinearLayout xwLayout;
    /**
     * updateXwAspects rebuilds this list in place, and the same list instance is handed to
     * chartView on every rebuild.
     */
    public List<AspectType> selectedAspects = new ArrayList<>();
    public List<AspectType> secondaryAspects = new ArrayList<>();  // 流年相位
    /**
     * Read only when updateLyxwAspects copies it into chartView.isFilteredByChart.
     */
    public boolean filteredByChart = false;

    // ========== 命盘数据 ==========
    public String infoText = "";
    /**
     * Null until computeChartDetailsForYear succeeds. computeChartDetails does nothing while it is
     * null.
     */
    public ChartData chartData;

    // 默认排盘参数
    public ChartSettings defaultSettings = new ChartSettings();

    // ========== 初始化 ==========
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qizheng_form);

        // 读取来源标志
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves fromBz false.
            fromBz = intent.getBooleanExtra("isfrombz", false);
        }

        // 从八字输入构造排盘参数
        ChartSettings config = new ChartSettings();
        // The input is copied field by field from static BaziInput state, so the chart reflects
        // whatever input was last stored there when the activity is created.
        config.isSolarDate = BaziInput.isSolarDate;
        config.gender = BaziInput.gender;
        config.inputYear = BaziInput.inputYear;
        config.inputMonth = BaziInput.inputMonth;
        config.inputDay = BaziInput.inputDay;
        config.inputHour = BaziInput.inputHour;
        config.inputMinute = BaziInput.inputMinute;
        config.refYear = BaziInput.refYear;
        config.refMonth = BaziInput.refMonth;
        config.refDay = BaziInput.refDay;
        config.leapMonth = BaziInput.leapMonth;
        config.lunarInput = BaziInput.lunarInput;
        config.trueSolarTime = BaziInput.trueSolarTime;
        config.earlyZi = BaziInput.earlyZi;
        config.daylightSaving = BaziInput.daylightSaving;
        config.location = BaziInput.location;
        pillarMode = config.pillarMode = BaziInput.pillarMode;

        ChartInfoLoader loader = new ChartInfoLoader(config);
        ChartInfo info = loader.load("", 3);
        // The load counts as usable only when it is non-null and the year and month pillars are
        // two characters each. Otherwise every chart field keeps its default, startYear stays 0,
        // and the later compute call returns at once.
        if (info != null && info.yearPillar.length() == 2 && info.monthPillar.length() == 2) {
            startYear = info.birthYear;
            currentYear = info.currentYear;

            // The solar fields are read from config after load, not from BaziInput.
            baseYear = config.solarYear;
            baseMonth = config.solarMonth;
            baseDay = config.solarDay;
            baseHour = config.solarHour;
            baseMinute = config.solarMinute;

            birthYear = config.inputYear;
            birthMonth = config.inputMonth;
            birthDay = config.inputDay;
            birthHour = config.inputHour;
            birthMinute = config.inputMinute;
            bothNlMonth = config.lunarMonth;

            yearPillar = info.yearPillar;
            monthPillar = info.monthPillar;
            dayPillar = info.dayPillar;
            hourPillar = info.hourPillar;

            // The base moment is stored as plain solar input with a fixed reference date and all
            // adjustments cleared.
            defaultSettings.isSolarDate = true;
            defaultSettings.gender = config.gender;
            defaultSettings.inputYear = baseYear;
            defaultSettings.inputMonth = baseMonth;
            defaultSettings.inputDay = baseDay;
            defaultSettings.inputHour = baseHour;
            defaultSettings.inputMinute = baseMinute;
            defaultSettings.refYear = 1978;
            defaultSettings.refMonth = 1;
            defaultSettings.refDay = 1;
            defaultSettings.leapMonth = false;
            defaultSettings.lunarInput = false;
            defaultSettings.trueSolarTime = false;
            defaultSettings.earlyZi = false;
            defaultSettings.daylightSaving = false;
            defaultSettings.location = "";

            // The first character is the stem and the second the branch, so "甲子" yields 甲 and 子.
            if (info.stemBranch.length() == 2) {
                yearStem = info.stemBranch.substring(0, 1);
                yearBranch = info.stemBranch.substring(1, 2);
            }

            // 加载七政设置
            qizhengType = getSharedPreferences("bzotherset", Context.MODE_PRIVATE).getInt("qizhengtype", 1);
            // qizhengType 3 and 2 select Qing and Song; any other stored number falls back to
            // Ming.
            if (qizhengType == 3) {
                tropicalVersion = true;
                songVersion = false;
                mingVersion = false;
            } else if (qizhengType == 2) {
                songVersion = true;
                tropicalVersion = false;
                mingVersion = false;
            } else {
                mingVersion = true;
                tropicalVersion = false;
                songVersion = false;
            }

            // 加载五行配色设置
            wxColorMode = getSharedPreferences("bzotherset", Context.MODE_PRIVATE).getBoolean("qizhengwxcolor", true);
        }

        // 绑定控件
        chartView = findViewById(R.id.qizheng_chart_view);
        infoTv = findViewById(R.id.qizheng_info_tv);
        wxColorCb = findViewById(R.id.qizheng_wx_color_cb);
        CheckBox liunianSsCb = findViewById(R.id.qizheng_liunian_ss_cb);
        CheckBox sanFangCb = findViewById(R.id.qizheng_sanfang_cb);
        CheckBox siZhengCb = findViewById(R.id.qizheng_sizheng_cb);
        TextView versionNoteTv = findViewById(R.id.qizheng_version_note_tv);
        TextView showBzTv = findViewById(R.id.qizheng_showbz_tv);
        ImageView backIv = findViewById(R.id.qizheng_back_iv);

        // 返回按钮
        backIv.setOnClickListener(new BackClickListener(QizhengForm.this));
        // 版本说明按钮
        versionNoteTv.setOnClickListener(new VersionNoteClickListener(QizhengForm.this));
        // 显示八字按钮
        showBzTv.setOnClickListener(new ShowBzClickListener(QizhengForm.this));

        // 流年神煞按钮
        liunianSsCb.setOnCheckedChangeListener(new LiunianShenshaListener(QizhengForm.this));

        // 五行配色复选框
        wxColorCb.setOnCheckedChangeListener(new WxColorListener(QizhengForm.this));
        // The listener is attached before the box is checked, so WxColorListener runs if this call
        // actually changes the state.
        if (wxColorMode) {
            wxColorCb.setChecked(true);
        }

        // 流年三方
        sanFangCb.setOnCheckedChangeListener(new SanFangListener(QizhengForm.this));
        // 流年四正
        siZhengCb.setOnCheckedChangeListener(new SiZhengListener(QizhengForm.this));

        // 流年下拉框
        yearSpinner = findViewById(R.id.qizheng_year_spinner);
        if (yearSpinner != null) {
            // The year list always ends at 2050, whatever startYear is.
            int maxYear = 2050;
            for (int y = startYear; y <= maxYear; y++) {
                yearOptions.add(y);
            }
            ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,
                    android.R.layout.simple_spinner_item, yearOptions);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            yearSpinner.setAdapter(adapter);
            yearSpinner.setOnItemSelectedListener(new YearSelectListener(QizhengForm.this));
        }

        // 原局按钮
        yuanjuBtn = findViewById(R.id.qizheng_btn_yuanju);
        yuanjuBtn.setOnClickListener(new YuanJuClickListener(QizhengForm.this));

        // 选中当前年份
        int selectedYearValue = currentYear > startYear ? currentYear : startYear;
        int selectedIndex = yearOptions.indexOf(selectedYearValue);
        if (selectedIndex >= 0) {
            yearSpinner.setSelection(selectedIndex);
            selectedYear = selectedYearValue;
        }

        // 初始化七政版本单选控件
        qingVersionRb = findViewById(R.id.qizheng_qing_version_rb);
        songVersionRb = findViewById(R.id.qizheng_song_version_rb);
        mingVersionRb = findViewById(R.id.qizheng_ming_version_rb);
        
        qingVersionRb.setOnClickListener(new QingVersionClickListener(QizhengForm.this));
        songVersionRb.setOnClickListener(new SongVersionClickListener(QizhengForm.this));
        mingVersionRb.setOnClickListener(new MingVersionClickListener(QizhengForm.this));

        // 根据qizhengType设置默认选中项
        switch (qizhengType) {
            case 2:
                songVersionRb.setChecked(true);
                break;
            case 3:
                qingVersionRb.setChecked(true);
                break;
            default:
                mingVersionRb.setChecked(true);
                break;
        }

        // 初始化相位筛选控件
        xwLayout = findViewById(R.id.qizheng_xw_ll);

        xwHeCb = findViewById(R.id.qizheng_xw_he_cb);
        xwCongCb = findViewById(R.id.qizheng_xw_cong_cb);
        xwXingCb = findViewById(R.id.qizheng_xw_xing_cb);
        xwGongCb = findViewById(R.id.qizheng_xw_gong_cb);
        xwLiuheCb = findViewById(R.id.qizheng_xw_liuhe_cb);

        lyxwHeCb = findViewById(R.id.qizheng_lyxw_he_cb);
        lyxwCongCb = findViewById(R.id.qizheng_lyxw_cong_cb);
        lyxwXingCb = findViewById(R.id.qizheng_lyxw_xing_cb);
        lyxwGongCb = findViewById(R.id.qizheng_lyxw_gong_cb);
        lyxwLiuheCb = findViewById(R.id.qizheng_lyxw_liuhe_cb);
        lyxwToMingzhuCb = findViewById(R.id.qizheng_lyxw_tomingzhu_cb);

        // 设置相位筛选监听器
        xwHeCb.setOnCheckedChangeListener(new XwHeListener(QizhengForm.this));
        xwCongCb.setOnCheckedChangeListener(new XwCongListener(QizhengForm.this));
        xwXingCb.setOnCheckedChangeListener(new XwXingListener(QizhengForm.this));
        xwGongCb.setOnCheckedChangeListener(new XwGongListener(QizhengForm.this));
        xwLiuheCb.setOnCheckedChangeListener(new XwLiuheListener(QizhengForm.this));

        lyxwHeCb.setOnCheckedChangeListener(new LyxwHeListener(QizhengForm.this));
        lyxwCongCb.setOnCheckedChangeListener(new LyxwCongListener(QizhengForm.this));
        lyxwXingCb.setOnCheckedChangeListener(new LyxwXingListener(QizhengForm.this));
        lyxwGongCb.setOnCheckedChangeListener(new LyxwGongListener(QizhengForm.this));
        lyxwLiuheCb.setOnCheckedChangeListener(new LyxwLiuheListener(QizhengForm.this));
        lyxwToMingzhuCb.setOnCheckedChangeListener(new LyxwToMingzhuListener(QizhengForm.this));

        // 报告弹窗
        reportScroll = findViewById(R.id.qizheng_report_sv);
        reportContentTv = findViewById(R.id.qizheng_report_content_tv);
        TextView reportCloseTv = findViewById(R.id.qizheng_report_close_tv);
        TextView reportClose1Tv = findViewById(R.id.qizheng_report_close1_tv);
        reportCloseTv.setOnClickListener(new ReportCloseListener(QizhengForm.this));
        reportClose1Tv.setOnClickListener(new ReportClose1Listener(QizhengForm.this));

        // 计算初始命盘
        computeChartDetailsForYear();
    }

    // ========== 页面跳转 ==========

    public static void close(QizhengForm form) {
        form.finish();
    }

    /**
     * The static note key is set before the note activity starts, so the note form opens under the
     * "qizhengnote" key.
     */
    public static void openNote(QizhengForm form) {
        NoteSettings.noteKey = "qizhengnote";
        form.startActivity(new Intent(form, NoteForm.class));
    }

    // ========== 相位筛选辅助方法 ==========

    public static void updateXwAspects(QizhengForm form) {
        form.selectedAspects.clear();
        if (form.xwHeCb != null && form.xwHeCb.isChecked()) {
            form.selectedAspects.add(AspectType.CONJUNCTION);
        }
        if (form.xwCongCb != null && form.xwCongCb.isChecked()) {
            form.selectedAspects.add(AspectType.OPPOSITION);
        }
        if (form.xwXingCb != null && form.xwXingCb.isChecked()) {
            form.selectedAspects.add(AspectType.SQUARE);
        }
        if (form.xwGongCb != null && form.xwGongCb.isChecked()) {
            form.selectedAspects.add(AspectType.TRINE);
        }
        if (form.xwLiuheCb != null && form.xwLiuheCb.isChecked()) {
            form.selectedAspects.add(AspectType.SEXTILE);
        }
        form.chartView.setVisibleAspectTypes(form.selectedAspects);
    }

    /**
     * Uses the same box-to-type mapping as updateXwAspects, but for the transit row. The list and
     * filteredByChart are written straight into chartView fields, and invalidate is called to
     * request a redraw.
     */
    public static void updateLyxwAspects(QizhengForm form) {
        form.secondaryAspects.clear();
        if (form.lyxwHeCb != null && form.lyxwHeCb.isChecked()) {
            form.secondaryAspects.add(AspectType.CONJUNCTION);
        }
        if (form.lyxwCongCb != null && form.lyxwCongCb.isChecked()) {
            form.secondaryAspects.add(AspectType.OPPOSITION);
        }
        if (form.lyxwXingCb != null && form.lyxwXingCb.isChecked()) {
            form.secondaryAspects.add(AspectType.SQUARE);
        }
        if (form.lyxwGongCb != null && form.lyxwGongCb.isChecked()) {
            form.secondaryAspects.add(AspectType.TRINE);
        }
        if (form.lyxwLiuheCb != null && form.lyxwLiuheCb.isChecked()) {
            form.secondaryAspects.add(AspectType.SEXTILE);
        }
        form.chartView.visibleAspectsSecondary = form.secondaryAspects == null ? new ArrayList<>() : form.secondaryAspects;
        form.chartView.isFilteredByChart = form.filteredByChart;
        form.chartView.invalidate();
    }

    /**
     * The version flags and the visibility of aspect controls and the yuanju button are updated
     * together. Ming shows both, Song hides both, and Qing shows aspects but hides yuanju. The
     * type is saved to preferences, and the chart is rebuilt only when a chart was loaded.
     */
    public static void setQizhengType(QizhengForm form, int type) {
        // 更新版本标志
        if (type == 3) {
            form.tropicalVersion = true;
            form.songVersion = false;
            form.mingVersion = false;
            // 清版：显示相位控件
            if (form.xwLayout != null) form.xwLayout.setVisibility(View.VISIBLE);
            if (form.yuanjuBtn != null) form.yuanjuBtn.setVisibility(View.GONE);
        } else if (type == 2) {
            form.songVersion = true;
            form.tropicalVersion = false;
            form.mingVersion = false;
            // 宋版：隐藏相位控件
            if (form.xwLayout != null) form.xwLayout.setVisibility(View.GONE);
            if (form.yuanjuBtn != null) form.yuanjuBtn.setVisibility(View.GONE);
        } else {
            form.mingVersion = true;
            form.tropicalVersion = false;
            form.songVersion = false;
            // 明版：显示相位控件
            if (form.xwLayout != null) form.xwLayout.setVisibility(View.VISIBLE);
            if (form.yuanjuBtn != null) form.yuanjuBtn.setVisibility(View.VISIBLE);
        }

        // 持久化保存七政版本选择
        SharedPreferences.Editor editor = form.getSharedPreferences("bzotherset", Context.MODE_PRIVATE).edit();
        editor.putInt("qizhengtype", type);
        editor.commit();
        Log.v("test", "setQizhengTypeSet " + type);

        // 重新计算命盘
        if (form.startYear >= 1) {
            form.computeChartDetailsForYear();
            // 同步清版/宋版模式到 ChartView
            form.chartView.setSongVersion(form.songVersion);
            form.chartView.setTropicalVersion(form.tropicalVersion);
        }
    }

    // ========== 核心计算方法 ==========

    public final void computeChartDetailsForYear() {
        if (startYear < 1) {
            return;
        }

        try {
            // 1. 创建 ChartBuilder
            ChartBuilder builder = new ChartBuilder(startYear, yearStem, yearBranch);
            // 2. 设置四柱
            builder.setPillars(yearPillar, monthPillar, dayPillar, hourPillar,
                        defaultSettings.gender);
            // 3. 设置出生时间
            builder.setBirthTime(baseYear, baseMonth, baseDay,
                        baseHour, baseMinute);
            // 4. 设置版本
            builder.useSongScheme = songVersion;
            builder.useDynamicEcliptic = tropicalVersion;

            // 5. 构建 ChartData
            chartData = builder.computeChart();

            // 6. 生成信息文本
            infoText = formatInfo(chartData);
            infoTv.setText(infoText);

            // 7. 设置到 ChartView
            chartView.setChartData(chartData);
            // The current aspect filter is passed again so it carries over to the new chart.
            chartView.setVisibleAspectTypes(selectedAspects);
            Log.d("PanInfo", infoText);
            Log.d("DaXian", "limitStartAges = " + Arrays.toString((double[]) null));
            Log.d("DaXian", "limitYears = " + Arrays.toString((double[]) null));

            // 8. 默认计算当前年份
            int defaultAge = (currentYear - startYear);
            if (defaultAge < 0) defaultAge = 0;
            computeChartDetails(defaultAge);

        } catch (NumberFormatException e) {
            infoTv.setText("请输入有效数字");
        }
    }

    /**
     * Adds transit data for a given age, counted in years after the base year, to the existing
     * chartData. It then appends the transit report to infoText and pushes the chart back to
     * chartView.
     */
    public final void computeChartDetails(int age) {
        if (chartData == null) return;

        // 计算当前年份
        int nowyear = baseYear + age;
        int nowmonth = baseMonth;
        int nowday = baseDay;
        // A 29 February base date is moved to the 28th in a later non-leap year. Base 2000-02-29
        // with age 1 gives 2001-02-28. Age 0 keeps the 29th, because the base date itself is
        // valid.
        if (baseMonth == 2 && baseDay == 29 && age > 0 && !isLeapYear(nowyear)) {
            nowday = 28;
        }

        chartData.currentYear = nowyear;
        chartData.currentMonth = nowmonth;
        chartData.currentDay = nowday;
        chartData.currentHour = baseHour;
        chartData.currentMinute = baseMinute;

        // The ephemeris calls below use this Julian day, while the mansion tables use the shifted
        // currentJulianDay.
        double julianDay = Astro.julianDay(nowyear, nowmonth, nowday, baseHour, baseMinute, 0);
        // 加 69 秒
        double currentJulianDay = julianDay + 69.0 / 86400.0;

        // True only when neither the Song nor the Qing flag is set.
        boolean mingMode = !tropicalVersion && !songVersion;

        // 计算星曜位置
        SwissEph eph = new SwissEph();
        eph.swe_set_ephe_path(null);

        // The array is sized by Planet, but slots 0 to 10 are written directly, so Planet needs at
        // least 11 values or these writes throw.
        double[] transitLon = new double[Planet.values().length];

        // res and serr are reused by every call. Only res[0], the longitude, is kept from each.
        double[] res = new double[6];
        StringBuffer serr = new StringBuffer();

        // Each call writes one body's longitude into a fixed slot of transitLon. The rest of the file
        // reads these slots by Planet ordinal, so changing the order of these calls changes what
        // every slot means. If a call returns a negative code, its slot keeps 0.0 and no error is
        // raised.
        if (eph.swe_calc_ut(julianDay, 0, 4, res, serr) >= 0)
            transitLon[0] = res[0];
        if (eph.swe_calc_ut(julianDay, 1, 4, res, serr) >= 0)
            transitLon[1] = res[0];
        if (eph.swe_calc_ut(julianDay, 5, 4, res, serr) >= 0)
            transitLon[2] = res[0];
        if (eph.swe_calc_ut(julianDay, 4, 4, res, serr) >= 0)
            transitLon[3] = res[0];
        if (eph.swe_calc_ut(julianDay, 6, 4, res, serr) >= 0)
            transitLon[4] = res[0];
        if (eph.swe_calc_ut(julianDay, 3, 4, res, serr) >= 0)
            transitLon[5] = res[0];
        if (eph.swe_calc_ut(julianDay, 2, 4, res, serr) >= 0)
            transitLon[6] = res[0];
        if (eph.swe_calc_ut(julianDay, 11, 4, res, serr) >= 0)
            transitLon[7] = res[0];
        // 8 号取 7 号的对冲点
        transitLon[8] = (transitLon[7] + 180.0) % 360.0;
        if (eph.swe_calc_ut(julianDay, 12, 4, res, serr) >= 0)
            transitLon[9] = res[0];
        // Slot 10 comes from SunPosition, not from Swiss Ephemeris, and it is given the transit
        // year.
        transitLon[10] = SunPosition.longitude(julianDay, nowyear);

        // 流年星曜黄经
        chartData.transitLongitudes = transitLon;

        // 用于存储起始索引和年索引
        int houseidx = -1;
        int yearindex = -1;

    // These stay empty unless the Ming branch finds a limit; the Song and Qing branches only reset
    // them.
    List<Planet> ming = new ArrayList<>();
    List<Planet> an = new ArrayList<>();
    String nianshenzhu;
    Branch taiSui;

    // arrgong turns a limit order index into a house index, and xcarr gives house names by house
    // index.
    int[] arrgong = HouseMap.houseOrder();
    String[] xcarr = HouseMap.houseNames();
    // When limitStartAges is missing, Song and Qing fall back to a first limit at age 1 and Ming
    // to age 0.
    double minstartage = 0.0;

    if (songVersion) {
            SongLimitCalc songCalc = new SongLimitCalc(chartData, startYear);
            // The transit year pillar for this age is computed and applied through the calculator
            // before the limit lookup.
            nianshenzhu = songCalc.yearPillarAt(age);
            taiSui = songCalc.taiSuiOf(nianshenzhu);
            songCalc.applyYearPillar(nianshenzhu);
            // Per the debug labels, xian[0] is the limit order index and xian[1] the year within
            // that limit.
            int[] xian = songCalc.limitAt(age);
            minstartage = (songCalc.limitStartAges == null) ? 1 : songCalc.limitStartAges[0];
            // The small-limit house index from the calculator is turned straight into a name.
            chartData.smallLimitPalace = xcarr[songCalc.smallLimitAt(age)];

            // ========== 调试信息 ==========
            Log.d("DaXianDebug", "=== 宋版大限调试 ===");
            Log.d("DaXianDebug", "当前虚岁年龄: " + age);
            Log.d("DaXianDebug", "minStart = " + minstartage);
            if (xian != null) {
                Log.d("DaXianDebug", "xian[0] (大限顺序索引) = " + xian[0]);
                Log.d("DaXianDebug", "xian[1] (限内年索引) = " + xian[1]);
                int originalHouseIdx = arrgong[xian[0]];
                Log.d("DaXianDebug", "映射后 houseIdx = " + originalHouseIdx);
                Log.d("DaXianDebug", "对应宫位名称: " + xcarr[originalHouseIdx]);
            } else {
                Log.d("DaXianDebug", "xian == null");
            }
            Log.d("DaXianDebug", "limitStartAges = " + Arrays.toString(songCalc.limitStartAges));
            Log.d("DaXianDebug", "limitYears = " + Arrays.toString(songCalc.limitYears));
            if (xian != null) {
                Log.d("DaXianDebug", "xian[0] = " + xian[0]);
                Log.d("DaXianDebug", "映射后的 houseIdx = " + arrgong[xian[0]]);
                Log.d("DaXianDebug", "对应宫位名称 = " + xcarr[arrgong[xian[0]]]);
            }
            // =================================

            List<MansionCalc.MansionSpan> wangxiu = MansionCalc.spans(currentJulianDay);
            // A limit is recorded only from the first start age on. With minstartage 1, age 0
            // leaves both indexes at -1.
            if (age >= minstartage && xian != null) {
                houseidx = arrgong[xian[0]];
                yearindex = xian[1];
            }

            ming = new ArrayList<>();
            an = new ArrayList<>();

            // New arrays are made on every call, so no values from an earlier age or scheme
            // remain.
            chartData.transitMansions = new int[Planet.values().length];
            chartData.transitMansionDegrees = new double[Planet.values().length];
            // Slot 10 is located with Astro.songMansionOf, while every other slot uses
            // MansionCalc.locate on the same spans.
            int[] xinfo = Astro.songMansionOf(chartData.transitLongitudes[10], wangxiu);
            chartData.transitMansions[10] = xinfo[0];
            chartData.transitMansionDegrees[10] = xinfo[1];
            for (int k = 0; k < Planet.values().length; k++) {
                if (k != 10) {
                    xinfo = MansionCalc.locate(chartData.transitLongitudes[k], wangxiu);
                    chartData.transitMansions[k] = xinfo[0];
                    chartData.transitMansionDegrees[k] = xinfo[1];
                }
            }

            // 各星的绝对度数（与本命位置同一圆周）
            double[] offset = new double[Planet.values().length];
            Arrays.fill(offset, -1.0);

            // 基准位置：0 度，与本命位置及所画宿界相同
            double startpointDu = 0;

            // 预计算28宿的偏移
            double[] houPianyi = new double[28];
            // Each mansion's start is measured from 0 and wrapped into [0, 360). For example, a
            // start of 365 gives 5.
            // wangxiu must hold at least 28 entries.
            for (int k = 0; k < 28; k++) {
                houPianyi[k] = wangxiu.get(k).start - startpointDu;
                houPianyi[k] = (houPianyi[k] + 360) % 360;
            }

            // 遍历所有星曜
            for (int k = 0; k < Planet.values().length; k++) {
                int hou = chartData.transitMansions[k];
                double hould = chartData.transitMansionDegrees[k];  // 在某宿内的度数
                if (hou >= 0 && hou < 28) {
                    double hcc = houPianyi[hou];
                    // Degrees within a mansion count from 1, hence the - 1. A star at degree 1 of
                    // a mansion starting at 15 degrees gets 15. A star whose mansion
                    // index is outside 0..27 keeps the -1.0 fill value.
                    offset[k] = (hcc + hould - 1.0) % 360;
                }
            }

            // 保存偏移数组
            chartData.transitEquatorial = offset;

            // 保存值日星
            chartData.transitValueDays = new int[Planet.values().length];
            // Value-day index: the longitude is folded into [0, 360), divided into 6-degree steps
            // (0 to 59), then taken modulo 7. For example, 100 degrees gives step 16, and 16 % 7 =
            // 2. A negative -10 becomes 350 first. The result indexes SongZodiacConst.NAMES in the
            // report.
            for (int k = 0; k < Planet.values().length; k++) {
                double v = chartData.transitLongitudes[k] % 360.0;
                if (v < 0) v += 360.0;
                int zodiac = (int)(v / 6.0);
                chartData.transitValueDays[k] = zodiac % 60 % 7;
            }
        } else if (tropicalVersion) {
            // The Qing scheme follows the Song pattern, but takes its mansions from
            // Astro.qingMansions.
            QingLimitCalc qingCalc = new QingLimitCalc(chartData, startYear);
            nianshenzhu = qingCalc.yearPillarAt(age);
            taiSui = qingCalc.taiSuiOf(nianshenzhu);
            qingCalc.applyYearPillar(nianshenzhu);
            int[] xian = qingCalc.limitAt(age);
            minstartage = (qingCalc.limitStartAges == null) ? 1 : qingCalc.limitStartAges[0];
            chartData.smallLimitPalace = xcarr[qingCalc.smallLimitAt(age)];

            // ========== 调试信息 ==========
            Log.d("DaXianDebug", "=== 清版大限调试 ===");
            Log.d("DaXianDebug", "当前虚岁年龄: " + age);
            Log.d("DaXianDebug", "minStart = " + minstartage);
            if (xian != null) {
                Log.d("DaXianDebug", "xian[0] (大限顺序索引) = " + xian[0]);
                Log.d("DaXianDebug", "xian[1] (限内年索引) = " + xian[1]);
                int originalHouseIdx = arrgong[xian[0]];
                Log.d("DaXianDebug", "映射后 houseIdx = " + originalHouseIdx);
                Log.d("DaXianDebug", "对应宫位名称: " + xcarr[originalHouseIdx]);
            } else {
                Log.d("DaXianDebug", "xian == null");
            }
            Log.d("DaXianDebug", "limitStartAges = " + Arrays.toString(qingCalc.limitStartAges));
            Log.d("DaXianDebug", "limitYears = " + Arrays.toString(qingCalc.limitYears));
            if (xian != null) {
                Log.d("DaXianDebug", "xian[0] = " + xian[0]);
                Log.d("DaXianDebug", "映射后的 houseIdx = " + arrgong[xian[0]]);
                Log.d("DaXianDebug", "对应宫位名称 = " + xcarr[arrgong[xian[0]]]);
            }
            // =================================

            List<SolarMansion> wangxiu = Astro.qingMansions(currentJulianDay);
            if (age >= minstartage && xian != null) {
                houseidx = arrgong[xian[0]];
                yearindex = xian[1];
            }

            ming = new ArrayList<>();
            an = new ArrayList<>();

            chartData.transitMansions = new int[Planet.values().length];
            chartData.transitMansionDegrees = new double[Planet.values().length];
            // Slot 10 goes through the same qingMansionOf call as the other slots.
            int[] xinfo = Astro.qingMansionOf(chartData.transitLongitudes[10], wangxiu);
            chartData.transitMansions[10] = xinfo[0];
            chartData.transitMansionDegrees[10] = xinfo[1];
            for (int k = 0; k < Planet.values().length; k++) {
                if (k != 10) {
                    xinfo = Astro.qingMansionOf(chartData.transitLongitudes[k], wangxiu);
                    chartData.transitMansions[k] = xinfo[0];
                    chartData.transitMansionDegrees[k] = xinfo[1];
                }
            }

            double[] offset = new double[Planet.values().length];
            Arrays.fill(offset, -1.0);

            double startpointDu = 0;
            double[] houPianyi = new double[28];
            for (int k = 0; k < 28; k++) {
                // The offsets are computed exactly as in the Song branch, so wangxiu again needs
                // at least 28 entries.
                houPianyi[k] = wangxiu.get(k).start - startpointDu;
                houPianyi[k] = (houPianyi[k] + 360) % 360;
            }
            for (int k = 0; k < Planet.values().length; k++) {
                int hou = chartData.transitMansions[k];
                double hould = chartData.transitMansionDegrees[k];
                if (hou >= 0 && hou < 28) {
                    double hcc = houPianyi[hou];
                    offset[k] = (hcc + hould - 1.0) % 360;
                }
            }

            // 保存偏移数组
            chartData.transitEquatorial = offset;

            // Null value days make the report skip the 值日 text for Qing.
            chartData.transitValueDays = null;

            QingPeriodCalc qingPeriodCalc = new QingPeriodCalc();
            // Qing patterns compare transit and natal ecliptic longitudes directly.
            chartData.patternData = qingPeriodCalc.compute(chartData.transitLongitudes, chartData.natalLongitudes);
        } else {
        // ========== 明版 ==========
            ChartLayoutBuilder layoutBuilder = new ChartLayoutBuilder(chartData, startYear);
            nianshenzhu = layoutBuilder.yearPillarAt(age);
            taiSui = layoutBuilder.taiSuiOf(nianshenzhu);
            layoutBuilder.applyYearPillar(nianshenzhu);
            int[] xian = layoutBuilder.limitAt(age);
            minstartage = (layoutBuilder.limitStartAges == null) ? 0 : layoutBuilder.limitStartAges[0];
            chartData.smallLimitPalace = xcarr[layoutBuilder.smallLimitAt(age)];

            // ========== 调试信息 ==========
            Log.d("DaXianDebug", "=== 明版大限调试 ===");
            Log.d("DaXianDebug", "当前虚岁年龄: " + age);
            Log.d("DaXianDebug", "minStart = " + minstartage);
            if (xian != null) {
                Log.d("DaXianDebug", "xian[0] (大限顺序索引) = " + xian[0]);
                Log.d("DaXianDebug", "xian[1] (限内年索引) = " + xian[1]);
                int originalHouseIdx = arrgong[xian[0]];
                Log.d("DaXianDebug", "映射后 houseIdx = " + originalHouseIdx);
                Log.d("DaXianDebug", "对应宫位名称: " + xcarr[originalHouseIdx]);
            } else {
                Log.d("DaXianDebug", "xian == null");
            }
            Log.d("DaXianDebug", "limitStartAges = " + Arrays.toString(layoutBuilder.limitStartAges));
            Log.d("DaXianDebug", "limitYears = " + Arrays.toString(layoutBuilder.limitYears));
            if (xian != null) {
                Log.d("DaXianDebug", "xian[0] = " + xian[0]);
                Log.d("DaXianDebug", "映射后的 houseIdx = " + arrgong[xian[0]]);
                Log.d("DaXianDebug", "对应宫位名称 = " + xcarr[arrgong[xian[0]]]);
            }
            // =================================

            if (age >= minstartage && xian != null) {
                houseidx = arrgong[xian[0]];
                yearindex = xian[1];
                ming = layoutBuilder.brightTopStars(houseidx, yearindex);
                an = layoutBuilder.darkTopStars(houseidx, yearindex);
            }

            // 1. 计算修正后的黄经
            double[] mingLon = Astro.correctedLongitudes(currentJulianDay, transitLon[10]);

            // 2. 换算成宿和宿内度数
            int[][] gongAnddegree = Astro.mansionPositions(mingLon);

            // Each row of gongAnddegree is [mansion, degree]; it must have a row for every Planet.
            int[] houseposit = new int[Planet.values().length];
            double[] truedu = new double[Planet.values().length];

            for (int k = 0; k < Planet.values().length; k++) {
                houseposit[k] = gongAnddegree[k][0];
                truedu[k] = gongAnddegree[k][1];
            }

            chartData.transitMansions = houseposit;
            chartData.transitMansionDegrees = truedu;

            // 3. 保存修正后的黄经
            chartData.transitEquatorial = mingLon.clone();

            // 4. 明版无值日星
            chartData.transitValueDays = null;

            // 5. 数据齐全时计算格局
            // Pattern data is recomputed only when all three natal arrays exist. Otherwise the
            // previous value remains.
            if (chartData.natalEquatorial != null && chartData.limitStartDegrees != null && chartData.limitSpans != null) {
                chartData.patternData = Astro.patternData(mingLon, chartData.natalEquatorial, chartData.limitStartDegrees, chartData.limitSpans);
            }
        }

        // This tail runs for every scheme. AspectCalc receives the whole chartData, so it must run
        // after the branch above has written its transit fields.
        chartData.transitYearPillar = nianshenzhu;
        chartData.taiSui = taiSui;
        AspectCalc.AspectResult aspectResult = AspectCalc.calculate(chartData);
        chartData.primaryAspects = aspectResult.primary;
        chartData.secondaryAspects = aspectResult.secondary;
        // A houseidx of -1 is stored as is; the report below reads -1 as "not yet in a limit".
        chartData.bigLimitHouse = houseidx;
        chartData.bigLimitYear = yearindex;
        chartData.brightTopStars = ming;
        chartData.darkTopStars = an;

        Log.d("test", "both_nl_month " + bothNlMonth + ", yearZhu " + yearPillar);
        // The year branch is the second character of the natal year pillar. For example, "甲子"
        // gives 子. Without a lunar month or a two-character pillar, monthFlow is cleared.
        if (bothNlMonth > 0 && yearPillar.length() == 2) {
            String yearZhu = yearPillar.substring(1, 2);
            Branch yearZhuBranch = Branch.parse(yearZhu);
            chartData.monthFlow = Astro.computeMonthFlow(chartData.lifePalaceBranch, yearZhuBranch, chartData.taiSui, bothNlMonth);
        } else {
            chartData.monthFlow = null;
        }

        // 构建详细信息
        StringBuilder info = new StringBuilder();

        // 当前大限
        if (age >= minstartage && chartData.bigLimitHouse >= 0) {
            info.append("\n[当前大限]\n");
            chartData.bigLimitPalace = xcarr[chartData.bigLimitHouse];
            String limitAges = chartData.houseAgeRanges[chartData.bigLimitHouse];
            // bigLimitYear counts from 0, so index 3 is shown as 第4年.
            int nyears = chartData.bigLimitYear + 1;
            info.append(chartData.bigLimitPalace)
                    .append("(").append(limitAges).append("岁)")
                    .append("第").append(nyears).append("年 ");
            // 大限星宿：清版优先用 limitStartDegrees
            Branch luoxiu = chartData.houseBranches[chartData.bigLimitHouse];
            double qishidu;
            // Qing uses the stored limit start degree only when that array covers the house;
            // otherwise the start degree is looked up from the house's branch.
            if (tropicalVersion && chartData.limitStartDegrees != null && chartData.bigLimitHouse < chartData.limitStartDegrees.length) {
                qishidu = chartData.limitStartDegrees[chartData.bigLimitHouse];
            } else {
                qishidu = ZodiacCalc.startDegreeOf(luoxiu);
            }
            // The position moves one degree for each year into the limit. A start of 120 with year
            // index 3 gives 123.
            double dqd = qishidu + chartData.bigLimitYear;
            int[] currentlimitxw;
            // Qing with its own mansion starts uses findSegment; every other case uses
            // ZodiacCalc.mansionAt. Both return [mansion index, degree].
            if (tropicalVersion && chartData.mansionStartDegrees != null) {
                currentlimitxw = findSegment(dqd, chartData.mansionStartDegrees);
            } else {
                currentlimitxw = ZodiacCalc.mansionAt(dqd);
            }
            String currentlimitstar = getMansionNames()[currentlimitxw[0]];
            int currentlimitdegree = currentlimitxw[1];
            info.append(currentlimitstar).append(" ").append(currentlimitdegree).append("度\n");
        } else {
            // Clearing the palace name keeps an earlier age's limit from remaining on the chart.
            chartData.bigLimitPalace = null;
            info.append("\n[当前大限]\n未入大限\n");
        }

        // 流年信息
        int transitYear = startYear + age;
        // transitYear is startYear plus age, e.g. 1990 + 34 = 2024. nowyear above
        // uses baseYear instead, so the two can differ.
        info.append("流年:").append(chartData.transitYearPillar).append("(").append(transitYear).append(")");
        // taiSui is dereferenced here, so every scheme's taiSuiOf must return a non-null Branch.
        info.append("太岁在").append(chartData.taiSui.name).append("\n");

        // 流年明顶星
        info.append("明顶星:");
        if (chartData.brightTopStars != null && !chartData.brightTopStars.isEmpty()) {
            boolean first = true;
            for (Planet star : chartData.brightTopStars) {
                if (!first) info.append("，");
                first = false;
                String sx = PlanetNames.names[star.ordinal()];
                // The hua yao name depends only on the first character of the transit pillar, its
                // stem.
                String newGan = chartData.transitYearPillar.substring(0, 1);
                String xgong = getHuaYaoName(newGan, star);
                if (!xgong.isEmpty()) {
                    sx = sx + "(" + xgong + ")";
                }
                info.append(sx);
            }
        } else {
            info.append("无");
        }
        info.append("\n");

        // 流年暗顶星
        info.append("暗顶星:");
        if (chartData.darkTopStars != null && !chartData.darkTopStars.isEmpty()) {
            boolean first = true;
            for (Planet star : chartData.darkTopStars) {
                if (!first) info.append("，");
                first = false;
                String sx = PlanetNames.names[star.ordinal()];
                String newGan = chartData.transitYearPillar.substring(0, 1);
                String xgong = getHuaYaoName(newGan, star);
                if (!xgong.isEmpty()) {
                    sx = sx + "(" + xgong + ")";
                }
                // 获取该星的原局宿度，换算所在宫位
                int mansionIdx = chartData.natalMansions[star.ordinal()];
                double mansionDegree = chartData.natalMansionDegrees[star.ordinal()];
                if (mansionIdx >= 0 && mansionIdx < 28 && mansionDegree > 0) {
                    double dingdu;
                    if (tropicalVersion && chartData.mansionStartDegrees != null) {
                        dingdu = chartData.mansionStartDegrees[mansionIdx] + mansionDegree - 1;
                    } else {
                        dingdu = getMansionStarts()[mansionIdx] + mansionDegree - 1;
                    }
                    Branch currentBranch;
                    if (tropicalVersion) {
                        // Qing maps 30-degree sections straight onto Branch order. 75 degrees
                        // gives 2, and 370 gives 12 % 12 = 0.
                        int zw = (int)(dingdu / 30.0) % 12;
                        currentBranch = Branch.values()[zw];
                    } else {
                        currentBranch = ZodiacCalc.branchAt(dingdu);
                    }
                    if (currentBranch != null) {
                        // The house is found by looking up the branch in chartData.houseBranches
                        // and naming that index.
                        sx = sx + " 在" + xcarr[Arrays.asList(chartData.houseBranches).indexOf(currentBranch)];
                    }
                }
                info.append(sx);
            }
        } else {
            info.append("无");
        }
        info.append("\n");

        // 七政信息
        info.append("[流年星曜]\n");
        // 有宿名数组时使用其宿名
        boolean isSiyu = tropicalVersion || mingMode || songVersion;
        if (chartData.transitMansions != null) {
            String[] xcNames = getMansionNames();
            for (int k = 0; k < Planet.values().length; k++) {
                int hou = chartData.transitMansions[k];
                double hould = chartData.transitMansionDegrees[k];
                // Stars without a valid mansion or with a degree of 0 or less are left out of the
                // transit list.
                if (hou >= 0 && hou < 28 && hould > 0) {
                    String star = PlanetNames.names[k];
                    String xname;
                    if (isSiyu && chartData.mansionNames != null) {
                        xname = chartData.mansionNames[hou];
                    } else {
                        xname = xcNames[hou];
                    }
                    info.append(star).append(":").append(xname).append(" ").append((int) hould);
                    // This condition holds exactly for the Qing scheme.
                    if (!mingMode && !songVersion) {
                        // 清版：只显示 J2000 黄经
                        double[] positionArray = chartData.transitLongitudes;
                        if (positionArray != null && k < positionArray.length) {
                            // Adding 360 before the modulo handles values down to -360.
                            double longitude = (positionArray[k] + 360.0) % 360.0;
                            info.append(" J2000.0:");
                            info.append(String.format("%.2f", longitude));
                        }
                    } else {
                        // 明版/宋版：显示 J2000 黄经和赤值
                        if (chartData.transitEquatorial != null && chartData.transitLongitudes != null && k < chartData.transitEquatorial.length && k < chartData.transitLongitudes.length) {
                            double longitudeSource = chartData.transitLongitudes[k];
                            // The double modulo handles any negative value. -370 % 360 = -10, then
                            // +360 gives 350, and % 360 leaves 350.
                            longitudeSource = (longitudeSource % 360 + 360) % 360;
                            double equatorial = chartData.transitEquatorial[k];
                            equatorial = (equatorial % 360 + 360) % 360;
                            info.append(String.format(" J2000.0 :%.2f 赤:%.2f", longitudeSource, equatorial));
                        }
                    }
                    // Only the Song scheme fills transitValueDays, so this text appears only
                    // there.
                    if (songVersion && chartData.transitValueDays != null && k < chartData.transitValueDays.length) {
                        int valueDayIdx = chartData.transitValueDays[k];
                        String valueDayName = SongZodiacConst.NAMES[valueDayIdx];
                        info.append(" 值日:").append(valueDayName);
                    }
                    info.append("\n");
                }
            }
        } else {
            info.append("无数据\n");
        }

        // 显示完整信息
        infoTv.setText(infoText + info.toString());
        Log.d("PanInfo", info.toString());

        // 更新 ChartView
        chartView.setChartData(chartData);
        chartView.setSongVersion(songVersion);
        chartView.setTropicalVersion(tropicalVersion);
    }

    /**
     * 公历闰年判定
     */
    public static boolean isLeapYear(int year) {
        // The Gregorian rule: 2024 and 2000 are leap years, 1900 and 2023 are not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    // ========== 工具方法 ==========

    /**
     * 将经度转换为宿索引和度数
     */
    public final int[] findSegment(double longitude, double[] segmentDegrees) {
        double lon = (longitude + 360) % 360;
        // Below the first start, the longitude is raised into the wrapped last segment.
        if (lon < segmentDegrees[0]) lon += 360;
        for (int i = 0; i < segmentDegrees.length; i++) {
            double start = segmentDegrees[i];
            double end = (i < segmentDegrees.length - 1) ? segmentDegrees[i + 1] : segmentDegrees[0] + 360;
            if (lon >= start && lon < end) {
                double deg = lon - start;
                if (deg < 0) deg += 360;
                return new int[]{i, (int) Math.floor(deg) + 1};
            }
        }
        return new int[]{segmentDegrees.length - 1, 1};
    }

    /**
     * 格式化基础信息
     */
    public final String formatInfo(ChartData data) {
        StringBuilder sb = new StringBuilder();

        // The label checks Qing first, in the same order of precedence as the builder flags.
        String panType = tropicalVersion ? "清版" : (songVersion ? "宋版" : "明版");
        sb.append(panType).append("\n");

        sb.append("阳历:").append(data.solarYear).append("年")
                .append(data.solarMonth).append("月")
                .append(data.solarDay).append("日\n");
        sb.append("节气:").append(data.solarTerm).
                append("\n");
        sb.append("命宫:").append(data.lifePalaceStem.name).append(data.lifePalaceBranch.name).
                append("\n");
        sb.append("五行局:").append(DignityTable.names[data.fiveElementIndex]).
                append("\n");
        String[] xcarr = getMansionNames();
        // data.lifeMansion indexes the same names array used for every natal row.
        sb.append("命度主:").append(xcarr[data.lifeMansion]).append(" ").append((int) data.lifeDegree).append("度\n");
        sb.append("\n");

        sb.append("[七政四余躔度]\n");
        for (int k = 0; k < Planet.values().length; k++) {
            int mansion = data.natalMansions[k];
            double degree = data.natalMansionDegrees[k];
            if (mansion >= 0 && mansion < 28 && degree > 0) {
                String star = PlanetNames.names[k];
                String xname = xcarr[mansion];

                // Since one flag is always set, this Qing test reduces to tropicalVersion alone.
                if (!songVersion && tropicalVersion) {
                    // 清版显示：宿 度 J2000
                    sb.append(star).append("：").append(xname).append(" ").append((int) degree);
                    if (data.natalLongitudes != null && k < data.natalLongitudes.length) {
                        double longitude = (data.natalLongitudes[k] + 360.0) % 360.0;
                        sb.append(" J2000.0 :").append(String.format("%.2f", longitude));
                    }
                } else {
                    // 明版/宋版显示：宿 度 J2000 赤
                    if (data.natalEquatorial != null && data.natalLongitudes != null && k < data.natalLongitudes.length) {
                        double hjdegree = data.natalEquatorial[k];
                        double qjdegree = data.natalLongitudes[k];
                        sb.append(String.format("%s：%s %d J2000.0 :%.2f 赤:%.2f", star, xname, (int)degree,
                                (qjdegree % 360 + 360) % 360, (hjdegree % 360 + 360) % 360));
                    }
                }

                // 宋版额外显示化曜和值日星
                if (songVersion && data.huaYaoInfo != null) {
                    // 化曜
                    Planet star2 = Planet.values()[k];
                    String huayao = Astro.huaYao(data.huaYaoInfo, star2);
                    if (!huayao.isEmpty()) {
                        sb.append(" 化曜:").append(huayao);
                    }
                    // 值日星
                    if (data.natalValueDays != null && k < data.natalValueDays.length) {
                        int zhirizhu = data.natalValueDays[k];
                        String zhiriName = SongZodiacConst.NAMES[zhirizhu];
                        sb.append(" 值日:").append(zhiriName);
                    }
                }
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * 根据流年天干和星曜获取化曜名称
     * @param gan 流年天干
     * @param star 星曜
     * @return 化曜名称，无对应时返回空串
     */
    public final String getHuaYaoName(String gan, Planet star) {
        if (gan == null || gan.isEmpty()) {
            return "";
        }
        switch (gan) {
            case "甲":
                if (star == Planet.MARS) return "天禄";
                if (star == Planet.MOON_APOGEE) return "天暗";
                if (star == Planet.JUPITER) return "天福";
                if (star == Planet.VENUS) return "天耗";
                if (star == Planet.SATURN) return "天荫";
                if (star == Planet.MOON) return "天贵";
                if (star == Planet.MERCURY) return "天刑";
                if (star == Planet.ZI_QI) return "天印";
                if (star == Planet.KETU) return "天囚";
                if (star == Planet.RAHU) return "天权";
                break;
            case "乙":
                if (star == Planet.MOON_APOGEE) return "天禄";
                if (star == Planet.JUPITER) return "天暗";
                if (star == Planet.VENUS) return "天福";
                if (star == Planet.SATURN) return "天耗";
                if (star == Planet.MOON) return "天荫";
                if (star == Planet.MERCURY) return "天贵";
                if (star == Planet.ZI_QI) return "天刑";
                if (star == Planet.KETU) return "天印";
                if (star == Planet.RAHU) return "天囚";
                if (star == Planet.MARS) return "天权";
                break;
            case "丙":
                if (star == Planet.JUPITER) return "天禄";
                if (star == Planet.VENUS) return "天暗";
                if (star == Planet.SATURN) return "天福";
                if (star == Planet.MOON) return "天耗";
                if (star == Planet.MERCURY) return "天荫";
                if (star == Planet.ZI_QI) return "天贵";
                if (star == Planet.KETU) return "天刑";
                if (star == Planet.RAHU) return "天印";
                if (star == Planet.MARS) return "天囚";
                if (star == Planet.MOON_APOGEE) return "天权";
                break;
            case "丁":
                if (star == Planet.VENUS) return "天禄";
                if (star == Planet.SATURN) return "天暗";
                if (star == Planet.MOON) return "天福";
                if (star == Planet.MERCURY) return "天耗";
                if (star == Planet.ZI_QI) return "天荫";
                if (star == Planet.KETU) return "天贵";
                if (star == Planet.RAHU) return "天刑";
                if (star == Planet.MARS) return "天印";
                if (star == Planet.MOON_APOGEE) return "天囚";
                if (star == Planet.JUPITER) return "天权";
                break;
            case "戊":
                if (star == Planet.SATURN) return "天禄";
                if (star == Planet.MOON) return "天暗";
                if (star == Planet.MERCURY) return "天福";
                if (star == Planet.ZI_QI) return "天耗";
                if (star == Planet.KETU) return "天荫";
                if (star == Planet.RAHU) return "天贵";
                if (star == Planet.MARS) return "天刑";
                if (star == Planet.MOON_APOGEE) return "天印";
                if (star == Planet.JUPITER) return "天囚";
                if (star == Planet.VENUS) return "天权";
                break;
            case "己":
                if (star == Planet.MOON) return "天禄";
                if (star == Planet.MERCURY) return "天暗";
                if (star == Planet.ZI_QI) return "天福";
                if (star == Planet.KETU) return "天耗";
                if (star == Planet.RAHU) return "天荫";
                if (star == Planet.MARS) return "天贵";
                if (star == Planet.MOON_APOGEE) return "天刑";
                if (star == Planet.JUPITER) return "天印";
                if (star == Planet.VENUS) return "天囚";
                if (star == Planet.SATURN) return "天权";
                break;
            case "庚":
                if (star == Planet.MERCURY) return "天禄";
                if (star == Planet.ZI_QI) return "天暗";
                if (star == Planet.KETU) return "天福";
                if (star == Planet.RAHU) return "天耗";
                if (star == Planet.MARS) return "天荫";
                if (star == Planet.MOON_APOGEE) return "天贵";
                if (star == Planet.JUPITER) return "天刑";
                if (star == Planet.VENUS) return "天印";
                if (star == Planet.SATURN) return "天囚";
                if (star == Planet.MOON) return "天权";
                break;
            case "辛":
                if (star == Planet.ZI_QI) return "天禄";
                if (star == Planet.KETU) return "天暗";
                if (star == Planet.RAHU) return "天福";
                if (star == Planet.MARS) return "天耗";
                if (star == Planet.MOON_APOGEE) return "天荫";
                if (star == Planet.JUPITER) return "天贵";
                if (star == Planet.VENUS) return "天刑";
                if (star == Planet.SATURN) return "天印";
                if (star == Planet.MOON) return "天囚";
                if (star == Planet.MERCURY) return "天权";
                break;
            case "壬":
                if (star == Planet.KETU) return "天禄";
                if (star == Planet.RAHU) return "天暗";
                if (star == Planet.MARS) return "天福";
                if (star == Planet.MOON_APOGEE) return "天耗";
                if (star == Planet.JUPITER) return "天荫";
                if (star == Planet.VENUS) return "天贵";
                if (star == Planet.SATURN) return "天刑";
                if (star == Planet.MOON) return "天印";
                if (star == Planet.MERCURY) return "天囚";
                if (star == Planet.ZI_QI) return "天权";
                break;
            case "癸":
                if (star == Planet.RAHU) return "天禄";
                if (star == Planet.MARS) return "天暗";
                if (star == Planet.MOON_APOGEE) return "天福";
                if (star == Planet.JUPITER) return "天耗";
                if (star == Planet.VENUS) return "天荫";
                if (star == Planet.SATURN) return "天贵";
                if (star == Planet.MOON) return "天刑";
                if (star == Planet.MERCURY) return "天印";
                if (star == Planet.ZI_QI) return "天囚";
                if (star == Planet.KETU) return "天权";
                break;
        }
        return "";
    }

    /**
     * 获取二十八宿名称
     * 优先使用命盘自带的宿名数组；
     * 否则宋版使用 SongMansionConst.NAMES，其他使用 MansionConst.NAMES
     */
    public final String[] getMansionNames() {
        if (chartData != null && chartData.mansionNames != null && chartData.mansionNames.length == 28) {
            return chartData.mansionNames;
        }
        return songVersion ? SongMansionConst.NAMES : MansionConst.NAMES;
    }

    /**
     * 获取二十八宿端点度数（根据版本）
     */
    public final double[] getMansionStarts() {
        return songVersion ? SongMansionConst.START_LONG : MansionConst.START_LONG;
    }
}
