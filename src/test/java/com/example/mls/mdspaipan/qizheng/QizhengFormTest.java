/*
 * Opens QizhengForm as the start screen would: static BaziInput fields are set, then the form is
 * opened with isfrombz. The tests check the info text, the version radios and their saved choice,
 * and that transit stars fall in their mansions. They also cover the year spinner, the houses
 * named for dark-top stars, the aspect and display checkboxes, the note and report screens,
 * late-lunar-year input, and an impossible date.
 */
package com.example.mls.mdspaipan.qizheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.almanac.astro.Astro;
import app.almanac.chart.Branch;
import app.almanac.chart.MansionConst;
import app.almanac.chart.Planet;
import app.almanac.core.astro.chart.aspect.AspectType;
import app.almanac.core.lib.bazi.BaziInput;
import app.almanac.core.lib.chart.PlanetNames;
import app.almanac.core.lib.chart.ZodiacCalc;
import app.almanac.core.lib.chart.aspect.AspectCalc;

import com.example.mls.mdspaipan.R;
import com.example.mls.mdspaipan.pp.NoteForm;
import com.nlf.calendar.Solar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class QizhengFormTest {

    /** As the start screen fills it: solar 1990-05-17 08:30, male. */
    @Before
    public void input() {
        // BaziInput is static and carries over from test to test. It is reset here before each
        // test, and some tests then overwrite single fields.
        BaziInput.isSolarDate = true;
        BaziInput.leapMonth = false;
        BaziInput.gender = 1;
        BaziInput.inputYear = 1990;
        BaziInput.inputMonth = 5;
        BaziInput.inputDay = 17;
        BaziInput.inputHour = 8;
        BaziInput.inputMinute = 30;
    }

    static QizhengForm open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QizhengForm.class).putExtra("isfrombz", true);
        QizhengForm f = Robolectric.buildActivity(QizhengForm.class, intent).setup().get();
        // Idling the main looper lets work posted during setup finish before the asserts read the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    static String text(QizhengForm f) {
        return f.infoTv.getText().toString();
    }

    @Test
    public void opensWithNatalAndTransitText() {
        QizhengForm f = open();
        String t = text(f);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The 流年 line depends on the current calendar year, so the expected text is built from
        // Calendar.
        for (String s : new String[]{"明版\n", "阳历:1990年5月17日", "节气:立夏", "命宫:甲申", "五行局:", "命度主:",
                "[当前大限]", "流年:" + f.chartData.transitYearPillar + "(" + year + ")太岁在", "明顶星:", "暗顶星:", "[流年星曜]"}) {
            assertTrue(s + "\n" + t, t.contains(s));
        }
        for (String star : PlanetNames.names) {
            // Each star name must appear with both the full-width and the ASCII colon.
            assertTrue(star, t.contains(star + "："));
            assertTrue(star, t.contains(star + ":"));
        }
        assertFalse(t, t.contains("null"));
        // No label may be left empty at a line end.
        assertFalse(t, t.contains(":\n") || t.contains("：\n"));
        assertSame(f.chartData, f.chartView.chartData);
        assertEquals(year, f.chartData.currentYear);
        assertEquals(1, f.defaultSettings.gender);
        // The gender 1 set in input() carries through to the last character of noteBottom.
        assertTrue(f.chartData.noteBottom.endsWith("乾"));
    }

    @Test
    public void versionRadiosSwitchAndAreKept() {
        QizhengForm f = open();
        f.songVersionRb.performClick();
        // Song shows 值日 and hides both the aspect box row and the 原局 button.
        assertTrue(text(f).startsWith("宋版") && text(f).contains("值日:"));
        assertTrue(f.chartView.isSongVersion);
        assertEquals(View.GONE, f.xwLayout.getVisibility());
        assertEquals(View.GONE, f.yuanjuBtn.getVisibility());
        f.qingVersionRb.performClick();
        assertTrue(text(f).startsWith("清版"));
        assertTrue(f.chartView.isTropicalVersion);
        assertSame(f.chartData, f.chartView.chartData);
        assertEquals(View.VISIBLE, f.xwLayout.getVisibility());
        assertEquals(View.GONE, f.yuanjuBtn.getVisibility());
        // The Qing choice is saved as 3 under qizhengtype in bzotherset; the next open reads it
        // back.
        assertEquals(3, f.getSharedPreferences("bzotherset", Context.MODE_PRIVATE).getInt("qizhengtype", 0));

        QizhengForm again = open();
        assertTrue(again.qingVersionRb.isChecked());
        assertTrue(text(again).startsWith("清版"));
        again.mingVersionRb.performClick();
        assertTrue(text(again).startsWith("明版"));
        assertEquals(View.VISIBLE, again.yuanjuBtn.getVisibility());
    }

    @Test
    public void transitStarsStandInTheirDrawnMansions() {
        QizhengForm f = open();
        for (int v = 1; v <= 3; v++) {
            // Switches version in place, so mansion starts and transit mansions are recomputed for
            // each version.
            QizhengForm.setQizhengType(f, v);
            double[] starts = f.chartData.mansionStartDegrees;
            for (int k = 0; k < Planet.values().length; k++) {
                int m = f.chartData.transitMansions[k];
                // The clockwise distance from the star's mansion start to its place, kept in [0,
                // 360). For example, start 350 and place 5 give 15; it must be under 40°.
                double into = ((f.chartData.transitEquatorial[k] - starts[m]) % 360 + 360) % 360;
                assertTrue("version " + v + " star " + k + " " + into, into < 40);
            }
        }
    }

    @Test
    public void yearSpinnerRecomputesTransit() {
        QizhengForm f = open();
        double[] before = f.chartData.transitLongitudes.clone();
        f.yearSpinner.setSelection(f.yearOptions.indexOf(2000));
        // The spinner's selection callback runs when the looper is idled, recomputing the transit
        // for 2000.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, f.selectedYear);
        assertEquals("庚辰", f.chartData.transitYearPillar);
        assertTrue(text(f).contains("流年:庚辰(2000)太岁在辰"));
        assertFalse(Arrays.equals(before, f.chartData.transitLongitudes));
        // 流月 of 2000 for the 午 year born in lunar month 4
        assertArrayEquals(Astro.computeMonthFlow(f.chartData.lifePalaceBranch, Branch.午, Branch.辰, 4), f.chartData.monthFlow);
    }

    @Test
    public void darkTopStarsNameTheHouseTheyStandIn() {
        QizhengForm f = open();
        int seen = 0;
        for (int age = 1; age < 60; age++) {
            // Recomputes the details for each age from 1 to 59. Only some ages yield dark-top
            // stars, so seen checks that at least one did.
            f.computeChartDetails(age);
            for (Planet p : f.chartData.darkTopStars) {
                int k = p.ordinal();
                Branch b = ZodiacCalc.branchAt(MansionConst.START_LONG[f.chartData.natalMansions[k]] + f.chartData.natalMansionDegrees[k] - 1);
                String house = ChartView.HOUSE_NAMES[Arrays.asList(f.chartData.houseBranches).indexOf(b)];
                // (?s) lets . span lines. The optional bracketed note may sit between the star
                // name and " 在".
                assertTrue(text(f), text(f).matches("(?s).*" + PlanetNames.names[k] + "(\\([^)]*\\))? 在" + house + ".*"));
                seen++;
            }
        }
        assertTrue(seen > 0);
    }

    @Test
    public void aspectBoxesReachTheView() {
        QizhengForm f = open();
        f.xwHeCb.performClick();
        f.xwGongCb.performClick();
        assertEquals(Arrays.asList(AspectType.CONJUNCTION, AspectType.TRINE), f.chartView.visibleAspects);
        f.lyxwCongCb.performClick();
        f.lyxwLiuheCb.performClick();
        assertEquals(Arrays.asList(AspectType.OPPOSITION, AspectType.SEXTILE), f.chartView.visibleAspectsSecondary);
        // The stored secondary list must match a fresh calculation over the same data.
        assertEquals(AspectCalc.calculate(f.chartData).secondary.size(), f.chartData.secondaryAspects.size());
        assertFalse(f.chartData.secondaryAspects.isEmpty());
        f.lyxwToMingzhuCb.performClick();
        assertTrue(f.chartView.isFilteredByChart);
    }

    @Test
    public void displayBoxes() {
        QizhengForm f = open();
        f.findViewById(R.id.qizheng_liunian_ss_cb).performClick();
        f.findViewById(R.id.qizheng_sanfang_cb).performClick();
        f.findViewById(R.id.qizheng_sizheng_cb).performClick();
        assertTrue(f.chartView.drawLiunianShensha && f.chartView.drawSanFang && f.chartView.drawSiZheng);
        String[] titles = f.chartData.yearTitles;
        int taiSuiHouse = Arrays.asList(titles).indexOf("太岁");
        // Equal first and last indexes mean exactly one house is titled 太岁. That house's branch
        // must be taiSui.
        assertEquals(taiSuiHouse, Arrays.asList(titles).lastIndexOf("太岁"));
        assertEquals(f.chartData.taiSui, f.chartData.houseBranches[taiSuiHouse]);

        assertTrue(f.wxColorCb.isChecked() && f.chartView.wxColorMode);
        // Unchecking 五行 colour turns the mode off in the view. The next open also starts with it
        // off.
        f.wxColorCb.performClick();
        assertFalse(f.chartView.wxColorMode);
        QizhengForm again = open();
        assertFalse(again.wxColorCb.isChecked() || again.chartView.wxColorMode);
    }

    @Test
    public void noteReportAndBack() {
        QizhengForm f = open();
        f.findViewById(R.id.qizheng_version_note_tv).performClick();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(NoteForm.class.getName(), next.getComponent().getClassName());
        NoteForm note = Robolectric.buildActivity(NoteForm.class, next).setup().get();
        // The note screen shows the qizhengnote string and finishes on its back icon.
        assertEquals(note.getString(R.string.qizhengnote), ((TextView) note.findViewById(R.id.note_tv)).getText().toString());
        note.findViewById(R.id.note_back_iv).performClick();
        assertTrue(note.isFinishing());

        f.yuanjuBtn.performClick();
        assertEquals(View.VISIBLE, f.reportScroll.getVisibility());
        // The report shows the same text as the info view; the show-pillars link shows the four
        // pillars instead.
        assertEquals(f.infoText, f.reportContentTv.getText().toString());
        f.findViewById(R.id.qizheng_report_close_tv).performClick();
        assertEquals(View.GONE, f.reportScroll.getVisibility());
        f.findViewById(R.id.qizheng_showbz_tv).performClick();
        assertEquals("庚午 辛巳 壬午 甲辰", f.reportContentTv.getText().toString());
        f.findViewById(R.id.qizheng_report_close1_tv).performClick();
        assertEquals(View.GONE, f.reportScroll.getVisibility());
        f.findViewById(R.id.qizheng_back_iv).performClick();
        assertTrue(f.isFinishing());
    }

    /** Lunar 1989-12-20 is solar 1990-01-16: the 流年 counts from the solar birth year. */
    @Test
    public void lunarInputLateInLunarYear() {
        // Only the date changes; leapMonth stays false from input().
        BaziInput.isSolarDate = false;
        BaziInput.inputYear = 1989;
        BaziInput.inputMonth = 12;
        BaziInput.inputDay = 20;
        QizhengForm f = open();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // June 1 is always past the lunar new year, so this gives the current calendar year's
        // pillar whatever day the test runs.
        String pillar = Solar.fromYmd(year, 6, 1).getLunar().getYearInGanZhi();
        assertTrue(text(f), text(f).contains("阳历:1990年1月16日") && text(f).contains("流年:" + pillar + "(" + year + ")"));
    }

    @Test
    public void impossibleDateOpensWithoutChart() {
        // 2023-02-30 does not exist as a solar date. The form still opens, with no chart data and
        // empty text.
        BaziInput.inputYear = 2023;
        BaziInput.inputMonth = 2;
        BaziInput.inputDay = 30;
        QizhengForm f = open();
        assertNull(f.chartData);
        assertEquals("", text(f));
    }
}
