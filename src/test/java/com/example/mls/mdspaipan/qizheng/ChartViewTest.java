/*
 * Draws ChartView onto a canvas that records each text and line in bitmap coordinates. It checks
 * the chart by bearings around the centre of a 1080 square. Each test builds one fixed 1990-05-17
 * 08:30 chart with chart(scheme), sets up the view with view(), and records and saves a PNG with
 * draw(). The tests cover branch labels centred in their house arcs, stars placed in the right
 * houses for each scheme, aspect lines counted by colour, the 太岁/三方/四正/五行 toggles, and pinch-zoom
 * and drag through real touch events.
 */
package com.example.mls.mdspaipan.qizheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.almanac.chart.Branch;
import app.almanac.chart.ChartBuilder;
import app.almanac.chart.ChartData;
import app.almanac.chart.Planet;
import app.almanac.chart.ming.ChartLayoutBuilder;
import app.almanac.core.astro.chart.aspect.ChartTextFormat;
import app.almanac.core.astro.chart.aspect.AspectEntry;
import app.almanac.core.astro.chart.aspect.AspectType;
import app.almanac.core.lib.chart.ZodiacCalc;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartViewTest {

    /** One drawText or drawLine, in bitmap coordinates. */
    static class Mark {
        /**
         * Null for a line; this is how linesOf tells lines from text.
         */
        String text;
        /**
         * For text both points are the anchor; for a line they are its two ends.
         */
        float x, y, x1, y1;
        int color;
        boolean bold;
    }

    /** A bitmap canvas that remembers what was drawn on it. */
    static class Recorder extends Canvas {
        /**
         * Kept in draw order, which the house-boundary check relies on.
         */
        final List<Mark> marks = new ArrayList<>();

        Recorder(Bitmap b) {
            super(b);
        }

        /**
         * Canvas.getMatrix returns the transform in force, so any translate or scale the view
         * applied is folded in. Colour and fake-bold are read from the paint at the moment of the
         * call.
         */
        Mark add(String text, float x, float y, float x1, float y1, Paint p) {
            float[] pts = {x, y, x1, y1};
            getMatrix().mapPoints(pts);
            Mark m = new Mark();
            m.text = text;
            m.x = pts[0];
            m.y = pts[1];
            m.x1 = pts[2];
            m.y1 = pts[3];
            m.color = p.getColor();
            m.bold = p.isFakeBoldText();
            marks.add(m);
            return m;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            add(text, x, y, x, y, paint);
            // Still draws for real, so the saved PNG shows the chart. Only this drawText overload
            // and drawLine are recorded; text drawn through other Canvas methods leaves no Mark.
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
            add(null, x0, y0, x1, y1, paint);
            super.drawLine(x0, y0, x1, y1, paint);
        }

        List<Mark> texts(String text) {
            List<Mark> out = new ArrayList<>();
            for (Mark m : marks) if (text.equals(m.text)) out.add(m);
            return out;
        }

        /**
         * Asserts exactly one mark with this text, using the text as the failure message, and
         * returns it.
         */
        Mark text(String text) {
            List<Mark> t = texts(text);
            assertEquals(text, 1, t.size());
            return t.get(0);
        }

        /**
         * Counts lines only, since text marks carry a non-null text.
         */
        int linesOf(int color) {
            int n = 0;
            for (Mark m : marks) if (m.text == null && m.color == color) n++;
            return n;
        }
    }

    /** scheme 1 Ming, 2 Song, 3 Qing. */
    static ChartData chart(int scheme) {
        // Every scheme gets the same pillars and birth time. Only the Song and dynamic-ecliptic
        // flags differ.
        ChartBuilder b = new ChartBuilder(1990, "辛", "巳");
        b.setPillars("庚午", "辛巳", "壬午", "甲辰", 1);
        b.setBirthTime(1990, 5, 17, 8, 30);
        b.useSongScheme = scheme == 2;
        b.useDynamicEcliptic = scheme == 3;
        return b.computeChart();
    }

    static ChartView view(int scheme, ChartData data) {
        ChartView v = new ChartView(RuntimeEnvironment.getApplication(), null);
        v.setSongVersion(scheme == 2);
        v.setTropicalVersion(scheme == 3);
        v.setChartData(data);
        // A 1080 square puts the centre at 540,540, which angle() assumes.
        v.layout(0, 0, 1080, 1080);
        return v;
    }

    static Recorder draw(ChartView v, String png) {
        Bitmap bmp = Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888);
        Recorder c = new Recorder(bmp);
        v.draw(c);
        // Any write failure becomes a RuntimeException and fails the test.
        try (FileOutputStream out = new FileOutputStream("/tmp/chartview-" + png + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return c;
    }

    /** Angle of a point seen from the centre, canvas style (0 = right, 90 = down). */
    static double angle(float x, float y) {
        // Example: a point straight above the centre, at (540, 0), gives atan2(−540, 0) = −90°,
        // and adding 360 gives 270.
        return (Math.toDegrees(Math.atan2(y - 540, x - 540)) + 360) % 360;
    }

    static double gap(double from, double to) {
        // The clockwise distance from one bearing to another, always in [0, 360). For example,
        // gap(350, 10) = 20 and gap(10, 350) = 340.
        return ((to - from) % 360 + 360) % 360;
    }

    @Test
    public void drawsEachSchemeWithBranchesStarsAndLabels() {
        for (int scheme = 1; scheme <= 3; scheme++) {
            ChartData d = chart(scheme);
            ChartView v = view(scheme, d);
            Recorder c = draw(v, "scheme" + scheme);
            // 午 must sit straight up, at 270°.
            assertEquals(270, angle(c.text("午").x, c.text("午").y), 1);
            Mark ming = c.text("命宫");
            assertEquals(ChartView.RED_COLOR, ming.color);
            // house bounds: the first 24 lines are each house's solid and dashed boundary
            double[] start = new double[12];
            int n = 0;
            // Takes the first 24 line marks and keeps the bearing of every even one as a house
            // start. start[i] is then paired with houseBranches[i].
            for (Mark m : c.marks) if (m.text == null && n < 24) { if (n % 2 == 0) start[n / 2] = angle(m.x, m.y); n++; }
            for (int i = 0; i < 12; i++) {
                double width = 360;
                // A house's width is the smallest positive clockwise gap from its start to any
                // other start. Its branch label should sit halfway across; for example, a 30°
                // house starting at 100° puts its label near 115°, within 1°.
                for (double s : start) if (gap(start[i], s) > 0.01) width = Math.min(width, gap(start[i], s));
                Mark b = c.text(d.houseBranches[i].name);
                assertEquals(d.houseBranches[i].name, width / 2, gap(start[i], angle(b.x, b.y)), 1);
            }
            // The 命宫 label must share the bearing of house 0's branch.
            assertEquals(angle(c.text(d.houseBranches[0].name).x, c.text(d.houseBranches[0].name).y), angle(ming.x, ming.y), 1);
            // each star stands in the house of the branch that holds its place: Ming by its
            // palaces, Song and Qing by the sign (戌 白羊 0-30°, 酉 金牛 … 子 水瓶, 亥 双鱼)
            assertEquals(11, v.benMingStars.size());
            for (ChartView.BenMingStar s : v.benMingStars) {
                int house = 0;
                // Picks the house whose start lies the shortest clockwise way before the star's
                // drawn bearing.
                for (int i = 0; i < 12; i++) if (gap(start[i], s.normalizedDegree) < gap(start[house], s.normalizedDegree)) house = i;
                double place = d.natalEquatorial[s.planetIndex];
                // For Song and Qing the sign is floor(place mod 360 / 30), and its position in the
                // list gives the Branch ordinal. For example, place 45 gives sign 1, which sits at
                // position 9, so ordinal 9.
                Branch expected = scheme == 1 ? ZodiacCalc.branchAt(place) : Branch.values()[Arrays.asList(10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 11).indexOf((int) (place % 360 / 30))];
                assertEquals(s.label, expected, d.houseBranches[house]);
            }
            // The 主 label is drawn exactly once.
            assertEquals(1, c.texts("主").size());
            // The first character of each mansion name must be drawn at least once.
            for (String name : d.mansionNames) assertFalse(name, c.texts(name.substring(0, 1)).isEmpty());
            assertTrue(c.linesOf(Color.parseColor("#555555")) >= 360);
            // text() asserts each of these rows is drawn exactly once.
            for (String row : new String[]{"阳历 1990年5月17日", "8时30分", d.lunarInfo, d.noteTop, d.noteBottom}) c.text(row);
            if (scheme == 1) {
                // Only the Ming scheme draws the age ranges and the 1991 label.
                for (String range : d.houseAgeRanges) assertFalse(c.texts(range).isEmpty());
                c.text("1991");
            }
            if (scheme == 2) {
                // The Song scheme labels signs as branch·sign, so these two are looked for
                // exactly.
                c.text("子·水瓶");
                c.text("午·狮子");
            }
        }
    }

    /** Counts the 垣/庙 labels the Ming chart should show: one per star whose palace is its home or exaltation. */
    @Test
    public void labelsStarsByTheirOwnPalaceEvenWhenGlyphsAreSpread() {
        ChartData d = chart(1);
        // Saturn (垣 in 子丑) crowded against the Moon at the top of 子, so its glyph is pushed on into 亥
        d.natalEquatorial[4] = 333.6;
        d.natalEquatorial[1] = 332.9;
        Recorder c = draw(view(1, d), "spread");
        int expected = 0;
        for (Planet p : Planet.values()) {
            // The expected count comes from each star's true place, not from where its glyph was
            // pushed. A star whose glyph was shifted into the next house must still get its label.
            if (!ChartTextFormat.format(p, ZodiacCalc.branchAt(d.natalEquatorial[p.ordinal()])).isEmpty()) expected++;
        }
        assertEquals(expected, c.texts("垣").size() + c.texts("庙").size());
    }

    @Test
    public void drawsOnlyTheCheckedAspectTypes() {
        ChartData d = chart(1);
        ChartView v = view(1, d);
        // Indexed by AspectType ordinal. The check relies on no other drawing using these colours.
        int[] colors = {0xFFFF4444, 0xFF4499FF, 0xFFFFAA40, 0xFF00AA00, 0xFFAA00AA};
        assertFalse(d.aspects.isEmpty());
        for (AspectType t : AspectType.values()) {
            int n = 0;
            for (AspectEntry e : d.aspects) if (e.type == t) n++;
            // Only type t is shown, so its colour must have one line per aspect of that type and
            // every other colour none.
            v.setVisibleAspectTypes(Collections.singletonList(t));
            Recorder c = draw(v, "aspect" + t.ordinal());
            for (AspectType u : AspectType.values()) assertEquals(u == t ? n : 0, c.linesOf(colors[u.ordinal()]));
        }
    }

    @Test
    public void togglesChangeWhatIsDrawn() {
        ChartData d = chart(1);
        ChartLayoutBuilder limits = new ChartLayoutBuilder(d, 1990);
        // The year pillar 甲辰 and its 太岁 are applied before the view is built, so the first draw
        // already knows them.
        limits.applyYearPillar("甲辰");
        d.taiSui = limits.taiSuiOf("甲辰");
        ChartView v = view(1, d);
        Recorder plain = draw(v, "plain");
        // With every toggle off there is no 太岁 label and no red line. 辰 is still drawn in the
        // selected colour and bold.
        assertEquals(0, plain.texts("太岁").size());
        assertEquals(0, plain.linesOf(Color.RED));
        assertEquals(ChartView.SELECTED_EARTHLY_COLOR, plain.text("辰").color);
        assertTrue(plain.text("辰").bold);
        // the ★ stands in the house of the 太岁 branch
        assertEquals(angle(plain.text("辰").x, plain.text("辰").y), angle(plain.text("★").x, plain.text("★").y), 1);

        v.setWxColor(true);
        v.setDrawSiZheng(true);
        v.setDrawSanFang(true);
        v.setDrawLiunianShensha(true);
        Recorder all = draw(v, "toggles");
        // With the 五行 toggle on, 午 takes the 火 colour.
        assertEquals(v.getWuxingColor("火"), all.text("午").color);
        assertEquals(v.getWuxingColor("木"), all.text("木").color);
        assertEquals(ChartView.RED_COLOR, all.text("太岁").color);
        // 太岁 is drawn on 辰's bearing and 岁破 on the opposite branch 戌.
        assertEquals(bearing(all, "辰"), bearing(all, "太岁"), 1);
        assertEquals(bearing(all, "戌"), bearing(all, "岁破"), 1);
        // 四正: four spokes out to 子午卯酉; 三方: the triangle of 命宫 巳 with 酉 and 丑
        List<Double> spokes = new ArrayList<>(), corners = new ArrayList<>();
        for (Mark m : all.marks) {
            if (m.text != null || m.color != Color.RED) continue;
            // Exact float equality: a spoke must start at exactly 540,540 after the matrix
            // mapping. Every other red line is counted by its start as a triangle corner.
            if (m.x == 540 && m.y == 540) spokes.add(angle(m.x1, m.y1));
            else corners.add(angle(m.x, m.y));
        }
        assertEquals(4, spokes.size());
        for (String b : new String[]{"子", "午", "卯", "酉"}) assertTrue(b, near(spokes, bearing(all, b)));
        assertEquals(3, corners.size());
        for (String b : new String[]{"巳", "酉", "丑"}) assertTrue(b, near(corners, bearing(all, b)));
    }

    static double bearing(Recorder c, String text) {
        Mark m = c.text(text);
        return angle(m.x, m.y);
    }

    /**
     * The 1° test does not wrap at 0/360, so 359.5 and 0.2 count as far apart.
     */
    static boolean near(List<Double> angles, double a) {
        for (double x : angles) if (Math.abs(x - a) < 1) return true;
        return false;
    }

    @Test
    public void pinchZoomsAndDragPans() {
        ChartView v = new ChartView(RuntimeEnvironment.getApplication(), null);
        // The view is placed in a real activity window so it gets a size and receives dispatched
        // touch events. idle() runs the work posted during attach.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setContentView(v);
        v.setChartData(chart(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isAttachedToWindow());
        Bitmap bmp = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Recorder before = new Recorder(bmp);
        v.draw(before);
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // pinch: two fingers move apart
        v.dispatchTouchEvent(two(t, MotionEvent.ACTION_DOWN, cx, cy, 1));
        // The pointer index 1 goes into the action bits, marking finger 1 as the one going down.
        v.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 100));
        // The span grows from 100 to 300 in steps of 40, so the finger distance triples.
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(two(t + 20 * i, MotionEvent.ACTION_MOVE, cx, cy, 100 + 40 * i));
        v.dispatchTouchEvent(two(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 300));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, cx - 300, cy, 0));
        assertTrue(v.scale > 1.5f);
        // Both fingers move evenly about the centre, so the pinch adds no pan.
        assertEquals(0, v.translateX, 0.001);
        // drag: one finger moves right and down
        float scale = v.scale;
        t += 1000;
        // The drag moves 100 right and 50 down, so translateX should be about twice translateY.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        for (int i = 1; i <= 5; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, cx + 20 * i, cy + 10 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx + 100, cy + 50, 0));
        assertEquals(scale, v.scale, 0.001);
        assertTrue(v.translateX > 50 && v.translateY > 25);
        assertEquals(2 * v.translateY, v.translateX, 2);
        // redrawn, 午 moves out from the centre by the zoom and over by the pan
        Recorder c = new Recorder(bmp);
        v.draw(c);
        Mark wu = c.text("午");
        // 午 was straight above the centre, so its x is just the centre plus the pan.
        assertEquals(cx + v.translateX, wu.x, 1);
        // Its height above the centre grows by the scale. For example, 400 above before at scale 2
        // becomes 800 above the panned centre.
        assertEquals(v.scale * (cy - before.text("午").y), cy + v.translateY - wu.y, 1);
    }

    /** A two-finger event: finger 0 left of the centre, finger 1 right, each half a span out. */
    static MotionEvent two(long t, int action, float cx, float cy, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits span/2 left of the centre and finger 1 span/2 right, so the fingers
            // are span apart.
            coords[i].x = cx + (i == 0 ? -span : span) / 2;
            coords[i].y = cy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // A plain ACTION_DOWN carries only finger 0; obtain then takes just the first entry of
        // each array.
        int count = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN ? 1 : 2;
        // The trailing arguments are meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
