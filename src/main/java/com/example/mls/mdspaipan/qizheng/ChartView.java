/*
 * Draws a circular twelve-house chart from a ChartData onto an Android canvas and lets the user
 * pinch and drag it. onSizeChanged derives the centre, the ring width and every text size from the
 * view's size. onDraw writes the corner info text, then picks a rotation that puts the 午 house's
 * centre at the top, and calls the ring helpers in a fixed order: branches, house names, natal
 * stars, mansion lines and names, degree ticks, transit stars, minor stars or sign labels, age
 * cells, limit marks, and 三方四正 lines. The helpers share the paints, and each sets its own colour
 * and size before drawing. drawBenMingStars stores its star list in benMingStars, which
 * drawLiuNianStars reads for transit-to-natal aspect lines, so the natal layer must be drawn first
 * in each frame.
 */
package com.example.mls.mdspaipan.qizheng;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.almanac.astro.Astro;
import app.almanac.chart.BenMingStarComparator;
import app.almanac.chart.Branch;
import app.almanac.chart.ChartData;
import app.almanac.chart.GestureListener;
import app.almanac.chart.LiuNianStarComparator;
import app.almanac.chart.MansionConst;
import app.almanac.chart.Planet;
import app.almanac.chart.ScaleGestureListener;
import app.almanac.chart.StarEntry;
import app.almanac.core.astro.chart.aspect.AspectCalculator;
import app.almanac.core.astro.chart.aspect.AspectEntry;
import app.almanac.core.astro.chart.aspect.AspectType;
import app.almanac.core.astro.chart.aspect.ChartTextFormat;
import app.almanac.core.astro.chart.aspect.SongAspectCalculator;
import app.almanac.core.astro.chart.aspect.StandardAspectCalculator;
import app.almanac.core.lib.chart.song.SongMansionConst;
import app.almanac.core.lib.chart.song.SongZodiacConst;
import app.almanac.chart.tropical.SignOffsets;
import app.almanac.core.astro.util.WuxingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义View，用于绘制12宫位星盘，并处理缩放与拖动手势。
 */
public class ChartView extends View {

    // ==================== 颜色定义 ====================
    public static final int BACKGROUND_COLOR = Color.parseColor("#D0D0D0");
    public static final int BLUE_COLOR = Color.parseColor("#2222FF");
    public static final int DARK_TEXT_COLOR = Color.parseColor("#1A1A1A");
    public static final int RED_COLOR = Color.parseColor("#FF2200");
    public static final int ACCENT_BLUE_COLOR = Color.parseColor("#0022FF");
    public static final int LIGHT_RED_COLOR = Color.parseColor("#FF8888");
    public static final int GREY_COLOR = Color.parseColor("#666666");
    public static final int BLUE_LABEL_COLOR = Color.parseColor("#0022FF");
    public static final int DEEP_BLUE_COLOR = Color.parseColor("#2200FF");
    public static final int MANSION_TEXT_COLOR = Color.parseColor("#2200FF");
    public static final int MANSION_LINE_COLOR = Color.parseColor("#0022FF");
    public static final int DARK_GREY_COLOR = Color.parseColor("#555555");
    public static final int BLUE_NOTE_COLOR = Color.parseColor("#0022FF");
    public static final int GRID_COLOR = Color.parseColor("#555555");
    public static final int RED_ACCENT_COLOR = Color.parseColor("#FF0022");
    public static final int MAIN_PLANET_COLOR = Color.parseColor("#FF2200");
    public static final int DARK_GREY2_COLOR = Color.parseColor("#333333");
    public static final int SELECTED_EARTHLY_COLOR = Color.parseColor("#FF0022");

    /**
     * Indexed by house position, not by branch. Index 0 is the life house, which drawHouseNames
     * finds by comparing against the first entry and draws in red bold.
     */
    public static final String[] HOUSE_NAMES = {"命宫", "财帛", "兄弟", "田宅", "男女", "奴仆", "妻妾", "疾厄", "迁移", "官禄", "福德", "相貌"};
    /**
     * Indexed by Planet ordinal. Both star layers read PLANET_SYMBOLS[i] for every ordinal, so
     * Planet must not declare more values than this array holds. toWuxingElement maps these same
     * glyphs to elements.
     */
    public static final String[] PLANET_SYMBOLS = {"日", "月", "木", "火", "土", "金", "水", "罗", "计", "孛", "炁"};

    /**
     * These four offsets are filled in by onSizeChanged from the base radii below, times the width
     * scale. labelOffset moves the degree label along the radius, innerLabelOffset moves the Song
     * notes inward, and outerLabelOffset moves the Song value-day names outward.
     */
    public float labelOffset;
    public float innerLabelOffset;
    public float outerLabelOffset;
    public float minPadding;

    /**
     * Holds the transit star list from the last non-Song drawLiuNianStars run. The same method
     * then reads it back to build transit-to-natal aspect lines.
     */
    public List<LiuNianStar> liuNianStars;
    // ==================== 核心数据 ====================
    public ChartData chartData;
    /**
     * Set at the end of drawBenMingStars, and at its early filter returns, to the natal stars with
     * their spread positions. drawLiuNianStars reads it to find the natal end of each secondary
     * aspect. If a natal pass finds no placeable star, it returns without touching this field.
     */
    public List<BenMingStar> benMingStars;

    /**
     * Set only by onSizeChanged. A baseRadius of 0 marks a view that has not been measured yet,
     * and onDraw then calls onSizeChanged itself.
     */
    public float centerX, centerY;
    public float baseRadius, ringWidth;

    /**
     * These are fallback pixel sizes. onSizeChanged overwrites all of them with base sizes times
     * the width scale, and several of them become aliases of one another there.
     */
    public float titleTextSize = 40.0F;
    public float secondaryTextSize = 40.0F;
    public float mansionTextSize = 35.0F;
    public float houseTextSize = 32.0F;
    public float smallTextSize = 30.0F;
    public float auxTextSize = 22.0F;
    public float dayTextSize = 22.0F;
    public float smallLabelSize = 20.0F;
    public float planetTextSize = 20.0F;
    public float labelTextSize = 25.0F;
    public float infoTextSize = 30.0F;
    public float bottomTextSize = 30.0F;
    public float starTextSize = 20.0F;
    public float ringTextSize = 27.0F;
    public float noteTextSize = 25.0F;
    public float ageTextSize = 17.0F;

    /**
     * houseNameShift doubles as ringShift after onSizeChanged. yearTitleInset is reset to
     * mansionTextSize, so year titles sit one mansion-glyph height inside the house names.
     */
    public float houseNameShift = 7.0F;
    public float yearTitleInset = 35.0F;
    public float starSpacing = 5.0F;
    public float ringShift = 7.0F;

    /**
     * Unscaled radii, in pixels at the 1080-wide reference. onSizeChanged multiplies them into
     * labelOffset, innerLabelOffset and outerLabelOffset.
     */
    public float baseLabelRadius = 25.0F;
    public float mansionLabelRadius = 45.0F;
    public float innerRingRadius = 35.0F;
    public float liuNianRadius = 55.0F;
    public float minRadiusPadding = 15.0F;

    /**
     * isSongVersion is checked before isTropicalVersion when house bounds are chosen, so Song wins
     * if both are set. With both false, the layout that uses dynamic house bounds and minor stars
     * is drawn.
     */
    public boolean isSongVersion = false;
    public boolean isTropicalVersion = false;

    /**
     * onDraw applies this zoom and pan to everything except the corner text. onSizeChanged resets
     * all three to identity. When scaleLocked is set, onTouchEvent stops feeding the drag
     * detector, but pinch events still reach the scale detector.
     */
    public float scale = 1.0F;
    public float translateX = 0.0F;
    public float translateY = 0.0F;
    public boolean scaleLocked = false;

    /**
     * Display toggles read by onDraw and its helpers. wxColorMode recolours glyphs by element and
     * bolds star glyphs, and the three drawX flags switch optional layers on.
     */
    public boolean wxColorMode = false;
    public boolean drawLiunianShensha = false;
    public boolean drawSiZheng = false;
    public boolean drawSanFang = false;

    /**
     * visibleAspects filters natal-to-natal lines, and visibleAspectsSecondary filters
     * transit-to-natal lines. An empty list hides that kind of line. When isFilteredByChart is
     * set, only lines touching chartData.filterPlanetIndex are drawn.
     */
    public List<AspectType> visibleAspects = new ArrayList<>();
    public List<AspectType> visibleAspectsSecondary = new ArrayList<>();
    public boolean isFilteredByChart = false;

    /**
     * Created once in the constructor and reused every frame. The draw helpers change colour,
     * size, alignment and fake-bold on textPaint, mansionPaint and subTextPaint without resetting
     * them, so each step sets what it needs before drawing.
     */
    public Paint strokePaint;
    public Paint textPaint;
    public Paint mansionPaint;
    public Paint aspectLinePaint;
    public Paint dashedPaint;
    public Paint subTextPaint;
    public Paint mansionLinePaint;
    public Paint dividerPaint;
    public Paint gridPaint;
    public Paint dashedLinePaint;
    public Paint infoPaint;
    public Paint redPaint;

    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    /**
     * Both detectors get listener objects that hold this view, so gesture callbacks can act on the
     * view's public fields.
     */
    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2f);
        strokePaint.setColor(BLUE_COLOR);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(DARK_TEXT_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);

        mansionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mansionPaint.setStyle(Paint.Style.FILL);
        mansionPaint.setColor(DARK_TEXT_COLOR);
        mansionPaint.setTextAlign(Paint.Align.CENTER);

        aspectLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        aspectLinePaint.setStyle(Paint.Style.STROKE);
        aspectLinePaint.setStrokeWidth(2f);
        aspectLinePaint.setColor(LIGHT_RED_COLOR);

        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setStrokeWidth(1.5f);
        dashedPaint.setColor(GREY_COLOR);
        // Short 5-on, 5-off dashes for the link from each star glyph to its degree label.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5f, 5f}, 0f));

        subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subTextPaint.setStyle(Paint.Style.FILL);
        subTextPaint.setColor(DEEP_BLUE_COLOR);
        subTextPaint.setTextAlign(Paint.Align.CENTER);

        mansionLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mansionLinePaint.setStyle(Paint.Style.STROKE);
        mansionLinePaint.setStrokeWidth(2f);
        mansionLinePaint.setColor(MANSION_LINE_COLOR);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(1.5f);
        dividerPaint.setColor(DARK_GREY_COLOR);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(2f);
        gridPaint.setColor(GRID_COLOR);

        dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedLinePaint.setStyle(Paint.Style.STROKE);
        dashedLinePaint.setStrokeWidth(2f);
        dashedLinePaint.setColor(BLUE_COLOR);
        // Long gaps (15 on, 30 off) for the outer part of each house spoke, beyond wheelRadii[2].
        dashedLinePaint.setPathEffect(new DashPathEffect(new float[]{15f, 30f}, 0f));

        infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        infoPaint.setStyle(Paint.Style.FILL);
        infoPaint.setColor(DARK_GREY2_COLOR);
        infoPaint.setTextAlign(Paint.Align.LEFT);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.RED);
        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(3f);

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener(this));
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    }

    /**
     * 绘制本命星 - 根据版本选择不同的入宿字段
     */
    public final void drawBenMingStars(Canvas canvas, double startAngle, float[] wheelRadii, double[] mansionStarts, String[] mansionNames,
                                       float[] houseStartAngles, float[] houseEndAngles, Branch[] houseBranches) {
        // starInnerR is the outer edge of the natal ring, and starOuterR is the midpoint between
        // rings 2 and 3. Despite the names, starOuterR is the smaller radius. Glyphs sit at
        // starOuterR, and a line joins each glyph to the ring edge at starInnerR.
        float starInnerR = wheelRadii[3];
        float starOuterR = (wheelRadii[2] + wheelRadii[3]) / 2f;

        List<BenMingStar> starList = new ArrayList<>();

        // natalMansions and natalMansionDegrees are read at every Planet ordinal, so both arrays
        // need at least that many entries. A planet whose mansion falls outside 0..27 is left off
        // the chart.
        for (int i = 0; i < Planet.values().length; i++) {
            int mansion = chartData.natalMansions[i];
            double degreeInMansion = chartData.natalMansionDegrees[i];

            if (mansion < 0 || mansion >= 28) continue;

            // natalEquatorial takes priority when it has an entry for this planet. Otherwise the
            // longitude is rebuilt from the mansion table, treating the in-mansion degree as
            // 1-based, so degree 1 falls on the mansion's start.
            double rawAngle = chartData.natalEquatorial != null && chartData.natalEquatorial.length > i ?
                    chartData.natalEquatorial[i] :
                    mansionStarts[mansion] + degreeInMansion - 1;

            // This rotates the longitude into canvas degrees, where 0 points right and angles grow
            // clockwise because canvas y grows downward. Example: startAngle 200 and rawAngle 250
            // give 450 % 360 = 90, which is straight down.
            float finalAngle = (float) ((startAngle + rawAngle) % 360);
            double rad = Math.toRadians(finalAngle);

            BenMingStar star = new BenMingStar();
            star.planetIndex = i;
            star.degree = finalAngle;
            star.radians = rad;
            star.normalizedDegree = finalAngle;
            // The start point is the glyph anchor and may later be moved by the spreading step.
            // The end point stays at the true longitude on the ring edge.
            star.startX = centerX + (float) Math.cos(rad) * starOuterR;
            star.startY = centerY + (float) Math.sin(rad) * starOuterR;

            star.endX = centerX + (float) Math.cos(rad) * starInnerR;
            star.endY = centerY + (float) Math.sin(rad) * starInnerR;

            star.label = PLANET_SYMBOLS[i];
            // The label casts the degree to int, which drops the fraction. Example: 12.9 shows as
            // "12".
            star.detail = String.valueOf((int) degreeInMansion);

            starList.add(star);

            Log.d("ChartDraw", String.format(
                    "本命星 %s 宿=%s 宿内度=%d 计算经度=%.2f 原始角度=%.2f",
                    star.label, mansionNames[mansion], (int) degreeInMansion, rawAngle, finalAngle
            ));
        }

        if (starList.isEmpty()) return;

        // Spreading needs at least two stars. A single star keeps its true angle.
        if (starList.size() > 1) {
            textPaint.setTextSize(titleTextSize);
            // The width of the first symbol at title size stands in for every glyph, since all the
            // symbols are single characters.
            float starTextWidth = textPaint.measureText(PLANET_SYMBOLS[0]);

            float totalStarSpace = starTextWidth + starSpacing;
            // This is the angle that a glyph's width plus starSpacing subtends at starOuterR (arc length
            // / radius). Example: width 40, starSpacing 5, radius 300 → 0.15 rad = 8.59°, then ×1.1 →
            // 9.45°. The 0.5° floor applies before the factor, so the step is never below 0.55°.
            float minAngleDegrees = (float) Math.toDegrees(totalStarSpace / starOuterR);
            // 设置一个合理的最小角度，不要太小
            float minAngleStep = minAngleDegrees < 0.5f ? 0.5f : minAngleDegrees;
            minAngleStep *= 1.1f;

            Log.d("ChartDraw", "星曜最小角度差=" + minAngleStep + "°");

            // The comparator's order decides which of two crowded stars gets pushed. The unwrap
            // loop below then adds 360 to any entry that is below its predecessor, so the working
            // sequence is non-decreasing whatever order comes out.
            Collections.sort(starList, new BenMingStarComparator(this));

            final int n = starList.size();
            float[] adjustedAngles = new float[n];

            // 原始角度（统一到0-360）
            for (int i = 0; i < n; i++) {
                adjustedAngles[i] = starList.get(i).normalizedDegree;
            }

            // 连续窗口调整
            for (int i = 1; i < n; i++) {
                // Example: angles 350 then 10 become 350 then 370, so the gap is measured as 20
                // and not as −340.
                while (adjustedAngles[i] < adjustedAngles[i - 1]) {
                    adjustedAngles[i] += 360;
                }
            }

            // 向后推开拥挤的点
            for (int iter = 0; iter < 20; iter++) {
                boolean changed = false;
                for (int i = 1; i < n; i++) {
                    float gap = adjustedAngles[i] - adjustedAngles[i - 1];
                    if (gap < minAngleStep) {
                        adjustedAngles[i] += (minAngleStep - gap);
                        changed = true;
                    }
                }
                if (!changed) break;
            }

            // 转回 0-360，并限制最大偏移
            final float MAX_SHIFT_DEG = 30f;
            float[] finalAngles = new float[n];
            for (int i = 0; i < n; i++) {
                // The modulo folds the unwrapped angle back below 360. candidate2 wins only when
                // shifted is more than 180° ahead of raw, so that the nearer turn of the circle is
                // taken. The clamp then limits the move to 30°. Example: raw 100 pushed to 150 is
                // cut back to 130.
                float shifted = adjustedAngles[i] % 360;
                float raw = starList.get(i).normalizedDegree;

                // 选择更接近原始经度的解决方案
                float candidate1 = shifted;
                float candidate2 = shifted - 360;

                float diff1 = Math.abs(candidate1 - raw);
                float diff2 = Math.abs(candidate2 - raw);

                if (diff2 < diff1) {
                    shifted = candidate2;
                }

                float delta = shifted - raw;
                if (delta > MAX_SHIFT_DEG) shifted = raw + MAX_SHIFT_DEG;
                if (delta < -MAX_SHIFT_DEG) shifted = raw - MAX_SHIFT_DEG;

                // Adding 360 before the modulo brings a clamped value such as −10 back to 350.
                shifted = (shifted + 360) % 360;
                finalAngles[i] = shifted;

                Log.d("ChartDraw", "星曜 " + starList.get(i).label +
                        " 原始角度=" + raw +
                        " 调整后=" + shifted +
                        " 偏移=" + (shifted - raw));
            }

            // Only the glyph anchor moves. The end point keeps the true longitude, so after
            // spreading the pink link slants from the true position to the displaced glyph.
            for (int i = 0; i < n; i++) {
                BenMingStar s = starList.get(i);
                s.degree = finalAngles[i];
                s.radians = Math.toRadians(s.degree);
                s.startX = centerX + (float) Math.cos(s.radians) * starOuterR;
                s.startY = centerY + (float) Math.sin(s.radians) * starOuterR;
            }
        }

        // 绘制星曜连线
        for (BenMingStar star : starList) {
            canvas.drawLine(star.startX, star.startY, star.endX, star.endY, aspectLinePaint);
        }

        // 计算命宫主星
        int lifeMansionIndex = chartData.lifeMansion;
        Planet palace = null;
        if (lifeMansionIndex >= 0 && lifeMansionIndex < 28) {
            String lifeMansionName = getMansionNames()[lifeMansionIndex];
            if (lifeMansionName.contains("日")) palace = Planet.SUN;
            else if (lifeMansionName.contains("月")) palace = Planet.MOON;
            else if (lifeMansionName.contains("木")) palace = Planet.JUPITER;
            else if (lifeMansionName.contains("火")) palace = Planet.MARS;
            else if (lifeMansionName.contains("土")) palace = Planet.SATURN;
            else if (lifeMansionName.contains("金")) palace = Planet.VENUS;
            else if (lifeMansionName.contains("水")) palace = Planet.MERCURY;
        }

        // −1 matches no planetIndex, so with no ruler neither the circle nor the "主" mark is
        // drawn.
        int palaceIndex = palace != null ? palace.ordinal() : -1;

        // The colour is set once before the loop. In wx mode each star overwrites it, and the last
        // star's colour stays on textPaint afterwards.
        textPaint.setFakeBoldText(wxColorMode);
        textPaint.setColor(ACCENT_BLUE_COLOR);  // 统一文字颜色

        for (BenMingStar star : starList) {
            int i = star.planetIndex;

            // 命宫主星画圈
            if (i == palaceIndex) {
                // 测量文字大小（不修改原Paint）
                Rect tempBounds = new Rect();
                textPaint.getTextBounds(star.label, 0, star.label.length(), tempBounds);
                float textWidth = tempBounds.width();
                float textHeight = tempBounds.height();
                float padding = 5f;

                // The circle's centre is moved up by half the text height, because drawText places
                // y on the baseline. Example: bounds of 36×34 with padding 5 give a radius of 18 +
                // 5 = 23.
                float cx = star.startX;
                float cy = star.startY - textHeight / 2;
                float radius = Math.max(textWidth, textHeight) / 2 + padding;

                Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setColor(Color.RED);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(3f);

                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            // The element colour is worked out either way, but textPaint only takes it in wx mode.
            // Otherwise the accent blue set before the loop stays.
            int starColor = wxColorMode ? getWuxingColor(ChartView.toWuxingElement(star.label)) : ACCENT_BLUE_COLOR;
            if (wxColorMode) { textPaint.setColor(starColor); }
            canvas.drawText(star.label, star.startX, star.startY, textPaint);

            mansionPaint.setColor(ACCENT_BLUE_COLOR);
            mansionPaint.setTextSize(starTextSize);

            // Canvas angles from 0 to 180 cover the lower half, because y grows downward. Stars
            // there get the label outward by labelOffset, and the rest get it inward. Example: a
            // star at 90°, straight down, gets its label at starOuterR + labelOffset.
            float labelRadius = (star.degree >= 0 && star.degree <= 180) ? starOuterR + labelOffset : starOuterR - labelOffset;
            float midX = centerX + (float) Math.cos(star.radians) * labelRadius;
            float midY = centerY + (float) Math.sin(star.radians) * labelRadius;
            canvas.drawLine(midX, midY, star.startX, star.startY, dashedPaint);
            canvas.drawText(star.detail, midX, midY, mansionPaint);
        }

        // Song value-day names go outward by outerLabelOffset along the spread angle. This loop
        // does not range-check the index, unlike the transit version.
        if (isSongVersion && chartData.natalValueDays != null) {
            for (BenMingStar star : starList) {
                // natalValueDays is indexed by planet ordinal, and every value must be a valid
                // index into SongZodiacConst.NAMES.
                int songZodiacIndex = chartData.natalValueDays[star.planetIndex];
                float zodiacRadius = starOuterR + outerLabelOffset;
                float zodiacX = centerX + (float) Math.cos(star.radians) * zodiacRadius;
                float zodiacY = centerY + (float) Math.sin(star.radians) * zodiacRadius;
                mansionPaint.setColor(BLUE_LABEL_COLOR);
                mansionPaint.setTextSize(smallLabelSize);
                mansionPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(SongZodiacConst.NAMES[songZodiacIndex], zodiacX, zodiacY, mansionPaint);
            }
        }

        // The mark sits 25 px right of and 25 px above the glyph anchor. The loop stops at the
        // first star whose ordinal matches, and at most one can.
        if (palace != null) {
            for (BenMingStar star : starList) {
                if (star.planetIndex == palace.ordinal()) {
                    mansionPaint.setColor(MAIN_PLANET_COLOR);
                    mansionPaint.setTextSize(planetTextSize);
                    canvas.drawText("主", star.startX + 25, star.startY - 25, mansionPaint);
                    break;
                }
            }
        }

        // 宋版：星曜旁边绘制备注
        if (isSongVersion && chartData.huaYaoInfo != null) {
            for (BenMingStar star : starList) {
                // Astro.huaYao returns the Song note for this planet. An empty note is skipped.
                // Notes are drawn inward by innerLabelOffset with subTextPaint, whose size was set
                // in onSizeChanged.
                String note = Astro.huaYao(chartData.huaYaoInfo, Planet.values()[star.planetIndex]);
                if (!note.isEmpty()) {
                    float noteRadius = starOuterR - innerLabelOffset;
                    float noteX = centerX + (float) Math.cos(star.radians) * noteRadius;
                    float noteY = centerY + (float) Math.sin(star.radians) * noteRadius;
                    subTextPaint.setColor(DEEP_BLUE_COLOR);
                    subTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(note, noteX, noteY, subTextPaint);
                }
            }
        }

        // 绘制星曜所在宫位的标签（非宋版）
        if (!isSongVersion) {
            for (BenMingStar star : starList) {
                float starDegree = star.normalizedDegree;
                // 找到该星曜所在的宫位
                int belongingHouse = -1;
                // Houses are half-open [start, end). A house whose canvas range crosses 0° (start
                // > end) is matched on either side of the seam. Example: 350..20 catches 355 and
                // 5. The lookup uses the star's own angle, not the spread one.
                for (int i = 0; i < 12; i++) {
                    if (houseStartAngles[i] <= houseEndAngles[i]) {
                        if (starDegree >= houseStartAngles[i] && starDegree < houseEndAngles[i]) {
                            belongingHouse = i;
                            break;
                        }
                    } else {
                        if (starDegree >= houseStartAngles[i] || starDegree < houseEndAngles[i]) {
                            belongingHouse = i;
                            break;
                        }
                    }
                }

                if (belongingHouse >= 0) {
                    Branch house = houseBranches[belongingHouse];
                    Planet planet = Planet.values()[star.planetIndex];
                    // ChartTextFormat.format gives the label for this planet in this branch. An
                    // empty result draws nothing.
                    String huaLabel = ChartTextFormat.format(planet, house);

                    if (!huaLabel.isEmpty()) {
                        mansionPaint.setColor(BLUE_LABEL_COLOR);
                        mansionPaint.setTextSize(planetTextSize);

                        // The label moves outward by 12% of the radius and sideways by 6%. The
                        // sideways vector (−sin, cos) is perpendicular to the radius, and the sign
                        // flips it between the lower and upper halves. Example at 90°: the outward
                        // step is (0, +0.12R), the sideways step is (+0.06R, 0), so the label sits
                        // below and to the right of the glyph.
                        float huaOffset = starOuterR * 0.12f; // 沿星曜径向偏移量
                        float rad = (float) star.radians;
                        float offsetX = (float) Math.cos(rad) * huaOffset;
                        float offsetY = (float) Math.sin(rad) * huaOffset;

                        float sign = (star.degree >= 0 && star.degree <= 180) ? -1 : 1;
                        float tangentialOffset = starOuterR * 0.06f * sign; // 切线方向偏移量
                        float ratio = tangentialOffset / starOuterR;
                        float offsetXTangent = (float) (-Math.sin(rad) * ratio * starOuterR);
                        float offsetYTangent = (float) (Math.cos(rad) * ratio * starOuterR);

                        float huaX = star.startX + offsetX + offsetXTangent;
                        float huaY = star.startY + offsetY + offsetYTangent;

                        canvas.drawText(huaLabel, huaX, huaY, mansionPaint);
                    }
                }
            }
        }

        if (!isSongVersion && !isTropicalVersion && chartData.brightTopStars != null) {
            for (Planet p : chartData.brightTopStars) {
                // These marks use the mansion tables directly, not natalEquatorial or the spread
                // angle. They sit at the star's unspread longitude, 20 px beyond starOuterR.
                drawPlanetAtMansion(canvas, p, startAngle, starOuterR + 20, "明", Color.BLUE);
            }
        }
        // Dark stars get the same placement rule as bright stars, with "暗" as the mark.
        if (!isSongVersion && !isTropicalVersion && chartData.darkTopStars != null) {
            for (Planet p : chartData.darkTopStars) {
                drawPlanetAtMansion(canvas, p, startAngle, starOuterR + 20, "暗", Color.BLUE);
            }
        }

        // 绘制本命星之间的相位线
        if (!isSongVersion && visibleAspects != null && !visibleAspects.isEmpty()) {
            List<AspectEntry> aspects = chartData.aspects;
            if (aspects != null && visibleAspects != null && !visibleAspects.isEmpty() && !aspects.isEmpty()) {

                // 构建Planet到BenMingStar的映射
                Map<Integer, BenMingStar> planetToStarMap = new HashMap<>();
                for (BenMingStar star : starList) {
                    planetToStarMap.put(star.planetIndex, star);
                }

                // With the filter on but filterPlanetIndex out of range, the method stores the
                // star list and returns, so no aspect lines are drawn at all.
                int selectedPlanetIndex = -1;
                if (isFilteredByChart) {
                    if (chartData == null) {
                        benMingStars = starList;
                        return;
                    }
                    int filterPlanet = chartData.filterPlanetIndex;
                    if (filterPlanet < 0 || filterPlanet >= Planet.values().length) {
                        benMingStars = starList;
                        return;
                    }
                    selectedPlanetIndex = chartData.filterPlanetIndex;
                }

                // 创建画笔
                Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(3f);

                for (AspectEntry aspect : aspects) {
                    // 如果该相位类型不在用户可见集合中，直接跳过
                    if (!visibleAspects.contains(aspect.type)) continue;

                    // 1. 根据 Planet 枚举索引查找
                    BenMingStar fromStar = planetToStarMap.get(aspect.fromPlanet);
                    BenMingStar toStar = planetToStarMap.get(aspect.toPlanet);
                    if (fromStar == null || toStar == null) continue;

                    // A natal line stays if either end is the selected planet.
                    if (isFilteredByChart) {
                        if (fromStar.planetIndex != selectedPlanetIndex && toStar.planetIndex != selectedPlanetIndex) continue;
                    }

                    // 2. 根据相位类型设置颜色
                    int color;
                    // The colour is chosen by the AspectType declaration index, 0 to 4. Any later
                    // type is grey, so reordering the enum changes the colours.
                    switch (aspect.type.ordinal()) {
                        case 0:
                            color = Color.parseColor("#FF4444");  // 红色
                            break;
                        case 1:
                            color = Color.parseColor("#4499FF"); // 蓝色
                            break;
                        case 2:
                            color = Color.parseColor("#FFAA40"); // 橙色
                            break;
                        case 3:
                            color = Color.parseColor("#00AA00"); // 深绿色
                            break;
                        case 4:
                            color = Color.parseColor("#AA00AA"); // 紫色
                            break;
                        default:
                            color = Color.GRAY;
                    }
                    linePaint.setColor(color);

                    // 3. 绘制线段
                    canvas.drawLine(fromStar.startX, fromStar.startY, toStar.startX, toStar.startY, linePaint);
                }
            }
        }
        // Stored for drawLiuNianStars, which onDraw calls later in the same frame.
        benMingStars = starList;
    }

    /**
     * 辅助方法：根据行星所在宿度绘制其在星图上的标记
     */
    public final void drawPlanetAtMansion(Canvas canvas, Planet planet, double startAngle, float radius, String label, int color) {
        // The longitude is always rebuilt from the mansion tables as start + degree − 1. Example:
        // mansion start 100 and degree 3 put the mark at longitude 102 before rotation. The text
        // is a fixed 20 px with its own Paint and does not follow the width scale.
        int idx = planet.ordinal();
        int mansion = chartData.natalMansions[idx];
        double degreeInMansion = chartData.natalMansionDegrees[idx];
        if (mansion < 0 || mansion >= 28) return;

        double[] mansionStarts = getMansionStarts();
        double raw = mansionStarts[mansion] + degreeInMansion - 1;
        double rad = Math.toRadians((float) ((raw + startAngle) % 360));
        float x = centerX + (float) Math.cos(rad) * radius;
        float y = centerY + (float) Math.sin(rad) * radius;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextSize(20);
        p.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, x, y, p);
    }

    /**
     * Places transit glyphs midway between rings 4 and 5, with a link to ring 4. It uses the same
     * spreading as the natal layer, but with a 1.4× step factor and a 40° shift cap. Outside Song
     * mode it ends with transit-to-natal aspect lines, which depend on benMingStars from this
     * frame's natal pass.
     */
    public final void drawLiuNianStars(Canvas canvas, double startAngle, float[] wheelRadii, double[] mansionStarts, String[] mansionNames) {
        if (chartData.transitMansions == null) {
            Log.d("ChartDraw", "无流年星曜数据，跳过绘制");
            return;
        }
        // Here starInnerR, the glyph radius, is the larger of the two, and starOuterR is ring 4's
        // edge, which the link reaches.
        float starInnerR = (wheelRadii[4] + wheelRadii[5]) / 2f;
        float starOuterR = wheelRadii[4]; // 固定内径
        List<LiuNianStar> starList = new ArrayList<>();
        for (int i = 0; i < Planet.values().length; i++) {
            if (chartData.transitMansions == null || chartData.transitMansionDegrees == null) continue;
            int mansion = chartData.transitMansions[i];
            double degreeInMansion = chartData.transitMansionDegrees[i];
            if (mansion < 0 || mansion >= 28) continue;
            // Same source rule as the natal layer. transitEquatorial wins when it covers this
            // index, and otherwise start + degree − 1 from the mansion table is used.
            double rawAngle = chartData.transitEquatorial != null && chartData.transitEquatorial.length > i ? chartData.transitEquatorial[i] : mansionStarts[mansion] + degreeInMansion - 1;

            float finalAngle = (float) ((startAngle + rawAngle) % 360);
            double rad = Math.toRadians(finalAngle);

            LiuNianStar star = new LiuNianStar();
            star.planetIndex = i;
            star.degree        = finalAngle;
            star.radians       = rad;
            star.normalizedDegree = finalAngle;

            star.startX = centerX + (float) Math.cos(rad) * starInnerR;
            star.startY = centerY + (float) Math.sin(rad) * starInnerR;
            star.endX   = centerX + (float) Math.cos(rad) * starOuterR;
            star.endY   = centerY + (float) Math.sin(rad) * starOuterR;

            star.label = PLANET_SYMBOLS[i];
            star.detail = String.valueOf((int) degreeInMansion);

            starList.add(star);

            Log.d("ChartDraw", String.format(
                    "流年星 %s 宿=%s 宿内度=%d 计算经度=%.2f 原始角度=%.2f",
                    star.label, mansionNames[mansion], (int) degreeInMansion, rawAngle, finalAngle
            ));
        }
        if (starList.isEmpty()) return;
        if (starList.size() > 1) {
            textPaint.setTextSize(secondaryTextSize);
            float starTextWidth = textPaint.measureText(PLANET_SYMBOLS[0]);

            float totalStarSpace = starTextWidth + starSpacing;
            // The spacing angle is measured at the glyph radius. Example: width 40, spacing 5,
            // radius 350 → 0.1286 rad ≈ 7.37°, then × 1.4 ≈ 10.3°.
            float minAngleDegrees = (float) Math.toDegrees(totalStarSpace / starInnerR);
            // 设置一个合理的最小角度，不要太小
            float minAngleStep = minAngleDegrees < 0.5f ? 0.5f : minAngleDegrees;
            minAngleStep *= 1.4f;

            Log.d("ChartDraw", "流年星曜最小角度差=" + minAngleStep + "°");

            Collections.sort(starList, new LiuNianStarComparator(this));

            final int n = starList.size();
            float[] adjustedAngles = new float[n];

            // 原始角度（统一到0-360）
            for (int i = 0; i < n; i++) {
                adjustedAngles[i] = starList.get(i).normalizedDegree;
            }

            // 连续窗口调整
            for (int i = 1; i < n; i++) {
                while (adjustedAngles[i] < adjustedAngles[i-1]) {
                    adjustedAngles[i] += 360;
                }
            }

            // 向后推开拥挤的点
            for (int iter = 0; iter < 20; iter++) {
                boolean changed = false;
                for (int i = 1; i < n; i++) {
                    float gap = adjustedAngles[i] - adjustedAngles[i-1];
                    if (gap < minAngleStep) {
                        adjustedAngles[i] += (minAngleStep - gap);
                        changed = true;
                    }
                }
                if (!changed) break;
            }

            // 转回 0-360，并限制最大偏移
            final float MAX_SHIFT_DEG = 40f;
            float[] finalAngles = new float[n];
            for (int i = 0; i < n; i++) {
                float shifted = adjustedAngles[i] % 360;
                float raw = starList.get(i).normalizedDegree;

                // 选择更接近原始经度的解决方案
                float candidate1 = shifted;
                float candidate2 = shifted - 360;

                float diff1 = Math.abs(candidate1 - raw);
                float diff2 = Math.abs(candidate2 - raw);

                if (diff2 < diff1) {
                    shifted = candidate2;
                }

                float delta = shifted - raw;
                if (delta > MAX_SHIFT_DEG) shifted = raw + MAX_SHIFT_DEG;
                if (delta < -MAX_SHIFT_DEG) shifted = raw - MAX_SHIFT_DEG;

                shifted = (shifted + 360) % 360;
                finalAngles[i] = shifted;

                Log.d("ChartDraw", "流年星曜 " + starList.get(i).label +
                        " 原始角度=" + raw +
                        " 调整后=" + shifted +
                        " 偏移=" + (shifted - raw));
            }

            for (int i = 0; i < n; i++) {
                LiuNianStar s = starList.get(i);
                s.degree = finalAngles[i];
                s.radians = Math.toRadians(s.degree);
                // As with natal stars, only the glyph anchor moves. The link end keeps the true
                // longitude.
                s.startX = centerX + (float) Math.cos(s.radians) * starInnerR;
                s.startY = centerY + (float) Math.sin(s.radians) * starInnerR;
            }
        }

        textPaint.setFakeBoldText(wxColorMode);
        textPaint.setColor(RED_ACCENT_COLOR);
        // Each link is drawn before its glyph, so the glyph sits on top of the line.
        for (LiuNianStar star : starList) {
            canvas.drawLine(star.startX, star.startY, star.endX, star.endY, aspectLinePaint);
            if (wxColorMode) {
                int  starColor = getWuxingColor(ChartView.toWuxingElement(star.label));
                textPaint.setColor(starColor);
            }
            canvas.drawText(star.label, star.startX, star.startY, textPaint);
        }

        // 绘制连接线和宿度标签
        mansionPaint.setColor(RED_ACCENT_COLOR);
        mansionPaint.setTextSize(starTextSize);  // 统一大小

        for (LiuNianStar star : starList) {
            // Same half-circle rule as the natal labels. The lower half goes outward and the upper
            // half inward, both measured from the transit glyph radius.
            float labelRadius = (star.degree >= 0 && star.degree <= 180)? starInnerR + labelOffset : starInnerR - labelOffset;

            float midX = centerX + (float) Math.cos(star.radians) * labelRadius;
            float midY = centerY + (float) Math.sin(star.radians) * labelRadius;

            canvas.drawLine(midX, midY, star.startX, star.startY, dashedPaint);
            canvas.drawText(star.detail, midX, midY, mansionPaint);
        }

        // 绘制流年值日曜
        if (isSongVersion && chartData.transitValueDays != null) {
            Log.d("ChartDraw", "绘制流年值日曜，共有 " + chartData.transitValueDays.length + " 个数据");
            for (LiuNianStar star : starList) {
                int weekdayIndex = chartData.transitValueDays[star.planetIndex];
                if (weekdayIndex >= 0 && weekdayIndex < SongZodiacConst.NAMES.length) {
                    String weekdayName = SongZodiacConst.NAMES[weekdayIndex];
                    float weekdayRadius = starInnerR + 50;
                    float weekdayX = centerX + (float) Math.cos(star.radians) * weekdayRadius;
                    float weekdayY = centerY + (float) Math.sin(star.radians) * weekdayRadius;
                    mansionPaint.setColor(BLUE_LABEL_COLOR);
                    mansionPaint.setTextSize(smallLabelSize);
                    mansionPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(weekdayName, weekdayX, weekdayY, mansionPaint);
                    Log.d("ChartDraw", "绘制度日曜: " + weekdayName + " 在 " + star.label);
                } else {
                    Log.w("ChartDraw", "无效的值日曜索引: " + weekdayIndex + " 星曜:" + star.label);
                }
            }
        } else if (isSongVersion) {
            Log.w("ChartDraw", "宋版无流年值日曜数据 (liuNianStarWeekday is null)");
        }

        // 绘制本命流年相位线
        if (!isSongVersion) {
            liuNianStars = starList;
            List<AspectEntry> liuNianAspects = chartData.secondaryAspects;
            if (liuNianAspects == null || liuNianAspects.isEmpty()) { return;}

            // 确保 liuNianStars 和 benMingStars 已初始化
            if (liuNianStars == null || benMingStars == null) { return; }

            List<AspectEntry> secondaryAspects = chartData.secondaryAspects;

            if (visibleAspectsSecondary == null || visibleAspectsSecondary.isEmpty() || secondaryAspects == null || secondaryAspects.isEmpty()) return;

            // 构建Planet到LiuNianStar的映射
            Map<Integer, LiuNianStar> planetToLiuNianStarMap = new HashMap<>();
            for (LiuNianStar star : liuNianStars) {
                planetToLiuNianStarMap.put(star.planetIndex, star);
            }

            Map<Integer, BenMingStar> planetToBenMingStarMap = new HashMap<>();
            for (BenMingStar star : benMingStars) {
                planetToBenMingStarMap.put(star.planetIndex, star);
            }

            int selectedPlanetIndex = -1;
            // For transit lines the filter checks only the natal end, and the transit end may be
            // any planet.
            if (isFilteredByChart) {
                if (chartData == null) return;
                int filterPlanet = chartData.filterPlanetIndex;
                if (filterPlanet < 0 || filterPlanet >= Planet.values().length) return;
                selectedPlanetIndex = chartData.filterPlanetIndex;
            }

            // 创建画笔
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            // Slightly wider than the natal lines (3.5 against 3), so the two kinds can be told
            // apart where they cross.
            linePaint.setStrokeWidth(3.5f);

            for (AspectEntry aspect : secondaryAspects) {
                // 如果该相位类型不在用户可见集合中，直接跳过
                if (!visibleAspectsSecondary.contains(aspect.type)) continue;

                // 1. 查找对应的流年星曜和本命星曜
                LiuNianStar fromStar = planetToLiuNianStarMap.get(aspect.fromPlanet);
                BenMingStar toStar = planetToBenMingStarMap.get(aspect.toPlanet);
                if (fromStar == null || toStar == null) continue;

                if (isFilteredByChart) {
                    if (toStar.planetIndex != selectedPlanetIndex) continue;
                }

                // 2. 根据相位类型设置颜色
                int color;
                switch (aspect.type.ordinal()) {
                    case 0:
                        color = Color.parseColor("#FF4444");  // 红色
                        break;
                    case 1:
                        color = Color.parseColor("#4499FF"); // 蓝色
                        break;
                    case 2:
                        color = Color.parseColor("#FFAA40"); // 橙色
                        break;
                    case 3:
                        color = Color.parseColor("#00AA00"); // 深绿色
                        break;
                    case 4:
                        color = Color.parseColor("#AA00AA"); // 紫色
                        break;
                    default:
                        color = Color.GRAY;
                }
                linePaint.setColor(color);

                // 3. 绘制线段
                canvas.drawLine(fromStar.startX, fromStar.startY, toStar.startX, toStar.startY, linePaint);
            }
        }
    }

    /**
     * Both figures end at wheelRadii[7], the outermost circle. The method does nothing unless
     * there are exactly 12 house branches.
     */
    public final void drawSiZhengAndSanFang(Canvas canvas, float[] houseStartAngles, float[] houseEndAngles, Branch[] houseBranches, float[] wheelRadii) {
        if (houseBranches == null || houseBranches.length != 12) return;
        float drawRadius = wheelRadii[7];

        // 四正 draws a spoke from the centre to the angular midpoint of each house whose branch is
        // 子, 午, 卯 or 酉. For a house that crosses 0°, 360 is added before averaging. Example:
        // 350..20 → (350 + 20 + 360) / 2 = 365 → 5.
        if (drawSiZheng) {
            List<Integer> selectedHouses = new ArrayList<>();
            for (int i = 0; i < houseBranches.length; i++) {
                Branch h = houseBranches[i];
                if (h == Branch.子 || h == Branch.午 || h == Branch.卯 || h == Branch.酉) selectedHouses.add(i);
            }

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(3f);
            linePaint.setColor(Color.RED);
            for (int idx : selectedHouses) {
                float startA = houseStartAngles[idx];
                float endA = houseEndAngles[idx];
                float midA = (startA + endA) / 2;
                if (endA < startA) {
                    midA = (startA + endA + 360) / 2;
                    if (midA >= 360) midA -= 360;
                }
                double rad = Math.toRadians(midA);
                float ex = centerX + (float) Math.cos(rad) * drawRadius;
                float ey = centerY + (float) Math.sin(rad) * drawRadius;
                canvas.drawLine(centerX, centerY, ex, ey, linePaint);
            }
        }

        // 三方 takes the triangle group of house 0's branch (寅午戌, 巳酉丑, 亥卯未 or 申子辰) and collects its
        // two other branches. A null first branch leaves remain empty, and nothing is drawn.
        if (drawSanFang) {
            Branch YIN = Branch.寅, WU = Branch.午, XU = Branch.戌;
            Branch SI = Branch.巳, YOU = Branch.酉, CHOU = Branch.丑;
            Branch HAI = Branch.亥, MAO = Branch.卯, WEI = Branch.未;
            Branch SHEN = Branch.申, ZI = Branch.子, CHEN = Branch.辰;
            Branch first =houseBranches[0];

            List<Branch> remain = new ArrayList<>();
            if (first != null) {
                if (first == YIN || first == WU || first == XU) {
                    if (first != YIN) remain.add(YIN);
                    if (first != WU) remain.add(WU);
                    if (first != XU) remain.add(XU);
                } else if ( first == SI ||first == YOU || first == CHOU ) {
                    if (first != SI) remain.add(SI);
                    if (first != YOU) remain.add(YOU);
                    if (first != CHOU) remain.add(CHOU);
                } else if ( first ==HAI ||first==MAO || first==WEI) {
                    if (first != HAI) remain.add(HAI);
                    if (first != MAO) remain.add(MAO);
                    if (first != WEI) remain.add(WEI);
                } else if (first==SHEN ||first==ZI || first==CHEN ) {
                    if (first != ZI) remain.add(ZI);
                    if (first != SHEN) remain.add(SHEN);
                    if (first != CHEN) remain.add(CHEN);
                }
            }
            // The triangle is drawn only when both partner branches are found among the houses.
            // Its corners are house midpoints at 85% of the outer radius.
            if (remain.size() == 2) {
                List<Integer> trio = new ArrayList<>();
                trio.add(0);
                for (Branch b : remain) {
                    int idx = -1;
                    if (b != null) {
                        for (int i = 0; i < houseBranches.length; i++) {
                            if (houseBranches[i] == b) {
                                idx = i;
                                break;
                            }
                        }
                    }
                    if (idx >= 0) trio.add(idx);
                }
                if (trio.size() == 3) {
                    Paint tri = new Paint(Paint.ANTI_ALIAS_FLAG);
                    tri.setStyle(Paint.Style.STROKE);
                    tri.setStrokeWidth(3f);
                    tri.setColor(Color.RED);

                    float r = drawRadius * 0.85f;
                    float[] xs = new float[3];
                    float[] ys = new float[3];
                    for (int i = 0; i < 3; i++) {
                        int idx = trio.get(i);
                        float startA = houseStartAngles[idx];
                        float endA = houseEndAngles[idx];
                        float midA = (startA + endA) / 2;
                        if (endA < startA) {
                            midA = (startA + endA + 360) / 2;
                            if (midA >= 360) midA -= 360;
                        }
                        double rad = Math.toRadians(midA);
                        xs[i] = centerX + (float) Math.cos(rad) * r;
                        ys[i] = centerY + (float) Math.sin(rad) * r;
                    }
                    for (int i = 0; i < 3; i++) {
                        int j = (i + 1) % 3;
                        canvas.drawLine(xs[i], ys[i], xs[j], ys[j], tri);
                    }
                }
            }
        }
    }

    /**
     * Writes "branch·sign" for each house in the ring between innerR and outerR, 10 px inside the
     * midpoint. The text is rotated tangent to the circle.
     */
    public final void drawZodiacLabels(Canvas canvas, float[] cornerAngles, float innerR, float outerR) {
        // 放置中点半径
        float radius = (innerR + outerR) / 2 - 10; // 向内缩小10像素，防止文字超出

        Paint zodiacPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zodiacPaint.setColor(ACCENT_BLUE_COLOR);
        zodiacPaint.setTextSize(ringTextSize);
        zodiacPaint.setTextAlign(Paint.Align.CENTER);

        // 12个星座名称，按地支序 (子 水瓶 … 亥 双鱼)
        String[] starMapSigns = {"水瓶", "摩羯", "射手", "天蝎", "天秤", "处女",
                "狮子", "巨蟹", "双子", "金牛", "白羊", "双鱼"};

        // 获取对应的宫位地支名称，用于显示星座对应的宫位
        Branch[] houseBranches = chartData.houseBranches;

        // The sign is picked by Branch ordinal, so this table must follow the enum's declaration
        // order. houseBranches comes from chartData, not from the caller, and its 12 entries must
        // be non-null.
        for (int i = 0; i < 12; i++) {
            // 计算该宫位中心角度的弧度值
            double rad = Math.toRadians(cornerAngles[i]);

            // 计算文字绘制坐标
            float x = centerX + (float) Math.cos(rad) * radius;
            float y = centerY + (float) Math.sin(rad) * radius;

            // 格式: "宫位地支·星座"
            String label = houseBranches[i].name + "·" + starMapSigns[houseBranches[i].ordinal()];

            canvas.save();
            canvas.translate(x, y);

            // 计算旋转角度，使文字垂直于半径
            float rotationAngle = (float) Math.toDegrees(rad) + 90;
            canvas.rotate(rotationAngle);

            // 绘制文字
            canvas.drawText(label, 0, 0, zodiacPaint);
            canvas.restore();
        }
    }

    /**
     * Draws in a fixed order: corner text without transform, then the transformed chart, ring by
     * ring. Later layers paint over earlier ones.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // 1. 数据检查
        super.onDraw(canvas);
        // With no data only the default View drawing happens, and not even the background colour
        // is painted.
        if (chartData == null) return;

        // 2. 绘制前尺寸自动处理,防止baseRadius为0
        if (baseRadius == 0 && getWidth() > 0) {
            // Passing 0 as the old size is harmless, because onSizeChanged only uses the new size.
            // Note that it also resets zoom and pan.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }

        // 3. 背景绘制
        canvas.drawColor(BACKGROUND_COLOR);

        // Corner text is drawn before canvas.save and the transform, so it stays fixed on screen
        // while the chart zooms and pans.
        if (chartData != null) {
            float margin = 10f;
            // Rows are spaced one label height plus 4 px apart. Example: labelTextSize 25 gives
            // gap 29, and baselines at y = 34, 68 and 97.
            float gap = labelTextSize + 4f;

            String solarLabel = String.format("阳历 %d年%d月%d日",
                    chartData.year, chartData.month, chartData.day);

            String timeLabel = String.format("%d时%d分", chartData.hour, chartData.minute);

            String lunarLabel = chartData.lunarInfo == null ? "" : chartData.lunarInfo;

            infoPaint.setTextAlign(Paint.Align.LEFT);

            float leftX = margin;
            float baseY = margin + gap - 5;
            float secondY = 2f * gap + margin;

            canvas.drawText(solarLabel, leftX, baseY, infoPaint);
            canvas.drawText(timeLabel, leftX, secondY, infoPaint);
            canvas.drawText(lunarLabel, leftX, gap * 3f + margin, infoPaint);

            // ==================== 右上角：流年信息 ====================
            int liuNianYear = chartData.currentYear;
            // The transit date shows only when currentYear is positive. Alignment is set back to
            // LEFT afterwards, because infoPaint is shared.
            if (liuNianYear > 0) {
                String liuNianSolar = String.format("流年 %d年%d月%d日",
                        liuNianYear, chartData.currentMonth, chartData.currentDay);
                String liuNianTime = String.format("%d时%d分",
                        chartData.currentHour, chartData.currentMinute);

                float rightX = getWidth() - margin;
                infoPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(liuNianSolar, rightX, baseY, infoPaint);
                canvas.drawText(liuNianTime, rightX, secondY, infoPaint);
                infoPaint.setTextAlign(Paint.Align.LEFT);
            }

            // ==================== 左下角 ====================
            float bottomY = getHeight() - margin;
            float rowHeight = labelTextSize + 4f;

            infoPaint.setTextAlign(Paint.Align.LEFT);

            // 倒数第二行
            if (chartData.noteTop != null && !chartData.noteTop.isEmpty()) {
                canvas.drawText(chartData.noteTop, leftX, bottomY - rowHeight, infoPaint);
            }

            // 最下一行
            if (chartData.noteBottom != null && !chartData.noteBottom.isEmpty()) {
                canvas.drawText(chartData.noteBottom, leftX, bottomY, infoPaint);
            }

            // ==================== 右下角：大限/小限信息 ====================
            float rightX = getWidth() - margin;
            float bigY = getHeight() - margin;
            float lineHeight = labelTextSize + 4f;

            // 设置右对齐
            infoPaint.setTextAlign(Paint.Align.RIGHT);

            // 第一行：大限
            if (chartData.bigLimitPalace != null && !chartData.bigLimitPalace.isEmpty()) {
                canvas.drawText("大限 " + chartData.bigLimitPalace, rightX, bigY - lineHeight, infoPaint);
            }

            // 第二行：小限 - 放在大限下面
            if (chartData.smallLimitPalace != null && !chartData.smallLimitPalace.isEmpty()) {
                canvas.drawText("小限 " + chartData.smallLimitPalace, rightX, bigY, infoPaint);
            }
        }

        // 4. 应用缩放和平移变换
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, centerX, centerY);
        Log.d("ChartDraw", "========== 开始绘制星盘 ==========");
        Log.d("ChartDraw", "盘式: 明版=" + (!isSongVersion && !isTropicalVersion) + " 宋版=" + isSongVersion + " 回归制=" + isTropicalVersion);

        // 5. 明/宋/回归三版宫位段获取与起始角度计算

        // 获取28宿几何信息
        double[] mansionStarts = getMansionStarts();
        String[] mansionNames = getMansionNames();
        double[] mansionDegrees = getMansionDegrees();
        // 十二宫宫界
        double[] houseStarts = new double[12], houseEnds = new double[12];
        Branch[] houseBranches = chartData.houseBranches;
        // Tropical houses are equal 30° blocks chosen by each branch's SignOffsets entry. The end
        // is capped at 360. Example: offset 11 gives 330..360.
        if (isTropicalVersion) {
            for (int i = 0; i < 12; i++) {
                houseStarts[i] = SignOffsets.OFFSETS[houseBranches[i].ordinal()] * 30.0;
                double end = (SignOffsets.OFFSETS[houseBranches[i].ordinal()] + 1) * 30.0;
                houseEnds[i] = end >= 360.0 ? 360.0 : end;
            }
            Log.d("ChartDraw", "宫位: 使用回归制等宫制");
        } else if (isSongVersion) {
            for (int i = 0; i < 12; i++) {
                houseStarts[i] = SongZodiacConst.SIGN_START[houseBranches[i].ordinal()] * 30.0;
                houseEnds[i] = SongZodiacConst.SIGN_START[houseBranches[i].ordinal()] * 30.0 + 30.0;
            }
            Log.d("ChartDraw", "宫位: 使用宋版等宫制");
        } else {
            // Dynamic bounds are cloned, so the unwrapping below cannot change the arrays stored
            // in chartData. Without them, house i falls back to i·30..(i+1)·30.
            if (chartData.houseStarts != null && chartData.houseEnds != null) {
                houseStarts = chartData.houseStarts.clone();
                houseEnds = chartData.houseEnds.clone();
                Log.d("ChartDraw", "宫位: 使用明版过宫表（动态宫界）");
            } else {
                for (int i = 0; i < 12; i++) {
                    houseStarts[i] = i * 30.0;
                    houseEnds[i] = (i + 1) * 30.0;
                }
                Log.w("ChartDraw", "宫位: 未找到明版宫界，降级为等宫30°");
            }
        }
        // 十二宫连续经度
        double[] houseStartsDegrees = new double[12], houseEndsDegrees = new double[12];
        // This makes the start longitudes non-decreasing and puts every end at or after its start.
        // Example: starts 330 then 0, with end 30 for the second house, become 330, 360 and 390.
        for (int i = 0; i < 12; i++) {
            if (i == 0) {
                houseStartsDegrees[i] = houseStarts[i];
            } else {
                houseStartsDegrees[i] = houseStarts[i];
                while (houseStartsDegrees[i] < houseStartsDegrees[i - 1])
                    houseStartsDegrees[i] += 360;
            }
            houseEndsDegrees[i] = houseEnds[i];
            while (houseEndsDegrees[i] < houseStartsDegrees[i]) houseEndsDegrees[i] += 360;
        }
        // 统一起始角度：以午宫中心为基准
        int indexOfWu = -1;
        for (int i = 0; i < 12; i++) {
            if (houseBranches[i] == Branch.午) {
                indexOfWu = i;
                break;
            }
        }
        double startAngle;
        if (indexOfWu != -1) {
            double midLongitude = (houseStartsDegrees[indexOfWu] + houseEndsDegrees[indexOfWu]) / 2;
            startAngle = ((90 - midLongitude % 360 + 360) % 360 + 180) % 360;
            Log.d("ChartDraw", "午宫中心经度=" + midLongitude + "° 基准旋转角度 baseAngle=" + startAngle + "°");
        } else {
            Log.w("ChartDraw", "未找到午宫，使用默认START_ANGLE=270.0");
            startAngle = 270.0;
        }

        // Canvas angles are reduced into 0..360, so a house that crosses 0° has end < start. Its
        // centre is then the average with 360 added, folded back below 360.
        float[] houseStartAngles = new float[12];
        float[] houseEndAngles = new float[12];
        float[] houseCenterAngles = new float[12];
        for (int i = 0; i < 12; i++) {
            double startOffset = houseStartsDegrees[i];
            double endOffset = houseEndsDegrees[i];
            float canvasStartAngle = (float) ((startAngle + startOffset) % 360);
            float canvasEndAngle = (float) ((startAngle + endOffset) % 360);
            houseStartAngles[i] = canvasStartAngle;
            houseEndAngles[i] = canvasEndAngle;
            if (canvasEndAngle >= canvasStartAngle) {
                houseCenterAngles[i] = (canvasStartAngle + canvasEndAngle) / 2;
            } else {
                houseCenterAngles[i] = (canvasStartAngle + canvasEndAngle + 360) / 2;
                if (houseCenterAngles[i] >= 360) houseCenterAngles[i] -= 360;
            }
            Log.d("ChartDraw", String.format(
                    "宫位%d 地支:%s 经度[%.1f,%.1f] 绘图角度[%.1f,%.1f] 中心%.1f",
                    i, houseBranches[i].name, startOffset, endOffset, canvasStartAngle, canvasEndAngle, houseCenterAngles[i]
            ));
        }

        // 6. 星盘环半径等计算
        float[] wheelRadii = new float[8];
        wheelRadii[0] = baseRadius;
        wheelRadii[1] = wheelRadii[0] + ringWidth;
        // The two branches only move the boundaries of rings 2 and 3. With shensha the house-name
        // ring is a full ringWidth and ring 3–4 loses ringShift; without it, the house-name ring loses
        // ringShift. wheelRadii[4] = baseRadius + 4·ringWidth in both cases, so everything outward is
        // unchanged.
        if (drawLiunianShensha) {
            wheelRadii[2] = wheelRadii[1] + ringWidth;
            wheelRadii[3] = wheelRadii[2] + ringWidth + ringShift;
            wheelRadii[4] = wheelRadii[3] + ringWidth - ringShift;
        } else {
            wheelRadii[2] = wheelRadii[1] + ringWidth - ringShift;
            wheelRadii[3] = wheelRadii[2] + ringWidth + ringShift;
            wheelRadii[4] = wheelRadii[3] + ringWidth;
        }

        wheelRadii[5] = wheelRadii[4] + ringWidth;
        wheelRadii[6] = wheelRadii[5] + ringWidth * 0.6f;
        wheelRadii[7] = wheelRadii[6] + ringWidth * 0.3f;
        strokePaint.setColor(BLUE_COLOR);
        // All eight ring edges are drawn as circles with the same blue stroke.
        for (float r : wheelRadii) canvas.drawCircle(centerX, centerY, r, strokePaint);

        // Each house start gets a solid spoke from the base circle to ring 2, then a long-dash
        // spoke out to ring 7.
        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(houseStartAngles[i]);
            float lineStartX = centerX + (float) Math.cos(angle) * baseRadius;
            float lineStartY = centerY + (float) Math.sin(angle) * baseRadius;
            float lineEndX0 = centerX + (float) Math.cos(angle) * wheelRadii[2];
            float lineEndY0 = centerY + (float) Math.sin(angle) * wheelRadii[2];
            float lineEndX = centerX + (float) Math.cos(angle) * wheelRadii[7];
            float lineEndY = centerY + (float) Math.sin(angle) * wheelRadii[7];
            canvas.drawLine(lineStartX, lineStartY, lineEndX0, lineEndY0, strokePaint);
            canvas.drawLine(lineEndX0, lineEndY0, lineEndX, lineEndY, dashedLinePaint);
        }

        // 盘心文字
        String pillarInfo = chartData.lifePalaceStem.name + chartData.lifePalaceBranch.name;
        // lifeMansion is used here without a range check, so it must be 0..27. The label is
        // the mansion name's first character plus the whole degree. Example: degree 12.7 → that
        // character followed by "12".
        String lifeMansionInfo = getMansionNames()[chartData.lifeMansion].substring(0, 1) + (int) chartData.lifeDegree;

        // 绘制干支
        textPaint.setColor(DARK_TEXT_COLOR);
        textPaint.setTextSize(infoTextSize);
        canvas.drawText(pillarInfo, centerX, centerY - 20, textPaint);
        // 绘制命宿
        mansionPaint.setColor(DARK_TEXT_COLOR);
        mansionPaint.setTextSize(bottomTextSize);
        canvas.drawText(lifeMansionInfo, centerX, centerY + 25, mansionPaint);
        // 绘制命宫提示点
        float lifeAngle = houseCenterAngles[0];
        double lifeRad = Math.toRadians(lifeAngle);
        float lifeDotX = centerX + (float) Math.cos(lifeRad) * baseRadius * 0.7f;
        float lifeDotY = centerY + (float) Math.sin(lifeRad) * baseRadius * 0.7f;
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.RED);
        canvas.drawCircle(lifeDotX, lifeDotY, 6f, strokePaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        Log.d("ChartDraw", "命宫中心角度=" + lifeAngle);

        // 7. 地支环
        float middleRadius = (wheelRadii[0] + wheelRadii[1]) / 2;
        mansionPaint.setTextSize(houseTextSize);
        // The 太岁 branch, if any, is bolded. Outside wx mode it is also drawn in the selected red.
        Branch overlay = chartData != null ? chartData.taiSui : null;
        // ==================== 绘制地支层 ====================
        if (isSongVersion) {
            // 宋版：地支沿半径方向旋转绘制
            float zodiacRadius = middleRadius - 20;
            for (int i = 0; i < 12; i++) {
                float angle = houseCenterAngles[i];
                double rad = Math.toRadians(angle);
                float x = centerX + (float) Math.cos(rad) * zodiacRadius;
                float y = centerY + (float) Math.sin(rad) * zodiacRadius;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate((float) Math.toDegrees(rad) + 90); // 垂直于半径
                Log.d("ChartDraw", "drawDiZhiLayer(宋版): i=" + i + " 地支=" + houseBranches[i].name + " centerAngle=" + angle + " 绘制坐标(" + x + "," + y + ")");
                // 高亮地支加粗
                mansionPaint.setFakeBoldText(overlay != null && houseBranches[i] == overlay);
                // 五行着色
                int diZhiColor = wxColorMode? getWuxingColor(WuxingUtil.getElement(houseBranches[i].name)) :
                        (overlay != null && houseBranches[i] == overlay) ? SELECTED_EARTHLY_COLOR : DARK_TEXT_COLOR;
                mansionPaint.setColor(diZhiColor);

                canvas.drawText(houseBranches[i].name, 0, 0, mansionPaint);
                canvas.restore();
            }
        } else {
            // 明版/回归：普通横排
            for (int i = 0; i < 12; i++) {
                float angle = houseCenterAngles[i];
                double rad = Math.toRadians(angle);
                float x = centerX + (float) Math.cos(rad) * middleRadius;
                float y = centerY + (float) Math.sin(rad) * middleRadius;
                Log.d("ChartDraw", "drawDiZhiLayer(明版): i=" + i + " 地支=" + houseBranches[i].name + " centerAngle=" + angle + " 绘制坐标(" + x + "," + y + ")");

                mansionPaint.setFakeBoldText(overlay != null && houseBranches[i] == overlay);
                // 五行着色
                int diZhiColor =wxColorMode ?  getWuxingColor( WuxingUtil.getElement(houseBranches[i].name)) : (overlay != null && houseBranches[i] == overlay) ? SELECTED_EARTHLY_COLOR : DARK_TEXT_COLOR;mansionPaint.setColor(diZhiColor);
                canvas.drawText(houseBranches[i].name, x, y, mansionPaint);
            }
        }
        // The colour is reset because drawHouseNames and later steps use mansionPaint.
        mansionPaint.setColor(DARK_TEXT_COLOR);

        // 8. 绘制十二宫名称层
        drawHouseNames(canvas, houseCenterAngles, wheelRadii);

        // 9. 绘制本命星层
        drawBenMingStars(canvas, startAngle, wheelRadii, mansionStarts, mansionNames, houseStartAngles, houseEndAngles, houseBranches);

        // 10. 绘制28宿分隔线
        float starRingInner = wheelRadii[3];
        float starRingOuter = wheelRadii[4];
        for (int i = 0; i < 28; i++) {
            float apiAngle = (float) ((startAngle + mansionStarts[i]) % 360);
            double longRad = Math.toRadians(apiAngle);
            canvas.drawLine(
                    centerX + (float) Math.cos(longRad) * starRingInner, centerY + (float) Math.sin(longRad) * starRingInner,
                    centerX + (float) Math.cos(longRad) * starRingOuter, centerY + (float) Math.sin(longRad) * starRingOuter, mansionLinePaint);
        }

        // 11. 绘制28宿名称层
        mansionPaint.setTextSize(mansionTextSize);
        mansionPaint.setColor(MANSION_TEXT_COLOR);
        // Each name's first character goes at the middle of the mansion's span, 10 px inside the
        // ring midpoint, rotated tangent to the circle. In wx mode the colour comes from the
        // name's second character, and a name with none of the five element characters gets the
        // default dark colour.
        for (int i = 0; i < 28; i++) {
            double mansionStart = mansionStarts[i];
            double mansionSpan = mansionDegrees[i];
            double longRad = Math.toRadians((float) ((mansionSpan / 2.0 + mansionStart + startAngle) % 360));
            String nameChar = mansionNames[i].substring(0, 1);
            float radius = (starRingOuter - starRingInner) / 2f + starRingInner;
            radius -= 10;
            if (wxColorMode) {
                // 从完整宿名提取第二个字用于着色
                String mansionName = mansionNames[i];
                String element = "";
                if (mansionName != null && mansionName.length() >= 2) {
                    char secondChar = mansionName.charAt(1);
                    if (secondChar == '木') element = "木";
                    else if (secondChar == '火') element = "火";
                    else if (secondChar == '土') element = "土";
                    else if (secondChar == '金') element = "金";
                    else if (secondChar == '水') element = "水";
                }
                mansionPaint.setColor(getWuxingColor(element));
            }
            // 不足一度的宿，名称放在宿初附近
            if (mansionSpan < 1) {
                // A mansion narrower than 1° has its name put at start + 0.5°, or exactly at its
                // start when the span is 0.
                double shift = 0;
                if (mansionSpan > 0) shift = 0.5;
                longRad = Math.toRadians((float) ((mansionStart + shift + startAngle) % 360));
            }
            float offsetY = (float) Math.sin(longRad) * radius;
            float offsetX = (float) Math.cos(longRad) * radius;
            float x = centerX + offsetX;
            float y = centerY + offsetY;
            canvas.save();
            canvas.translate(x, y);
            float rotationAngle = (float) Math.toDegrees(longRad) + 90;
            canvas.rotate(rotationAngle);
            canvas.drawText(nameChar, 0, 0, mansionPaint);
            canvas.restore();
        }

        // 12. 28宿分度
        gridPaint.setColor(GRID_COLOR);
        // One tick per degree of longitude, pointing inward from ring 4: 25 px every 10°, 18 px
        // every 5°, 12 px otherwise. Longitude 0 falls at canvas angle startAngle.
        for (int deg = 0; deg < 360; deg++) {
            float apiAngle = (float) ((startAngle + deg) % 360);
            double longRad = Math.toRadians(apiAngle);
            float outer = starRingOuter;
            float inner;
            if (deg % 10 == 0) inner = outer - 25;
            else if (deg % 5 == 0) inner = outer - 18;
            else inner = outer - 12;
            float xOut = centerX + (float) Math.cos(longRad) * outer;
            float yOut = centerY + (float) Math.sin(longRad) * outer;
            float xIn = centerX + (float) Math.cos(longRad) * inner;
            float yIn = centerY + (float) Math.sin(longRad) * inner;
            canvas.drawLine(xOut, yOut, xIn, yIn, gridPaint);
        }

        double startLong = mansionStarts[0];
        float px = (float) ((startAngle + startLong) % 360);
        Log.d("ChartDraw", "角宿初度经度=" + startLong + "° 画布角度=" + px + "°");

        // Transit stars are drawn after the mansion layer, and so over its ticks.
        drawLiuNianStars(canvas, startAngle, wheelRadii, mansionStarts, mansionNames);

        // 13. 绘制各宫杂星
        if (!isSongVersion && chartData.branchStars != null) {
            float liuriRingInner = wheelRadii[5];
            float liuriRingOuter = wheelRadii[6];
            float liuriTextRadius = (liuriRingInner + liuriRingOuter) / 2f;
            mansionPaint.setTextSize(dayTextSize);
            mansionPaint.setColor(BLUE_LABEL_COLOR);
            for (int houseIndex = 0; houseIndex < 12; houseIndex++) {
                Branch branch = houseBranches[houseIndex];
                List<StarEntry> stars = chartData.branchStars.get(branch.ordinal());
                if (stars == null || stars.isEmpty()) continue;
                float startAngle2 = houseStartAngles[houseIndex];
                float endAngle = houseEndAngles[houseIndex];
                float houseSpan = endAngle - startAngle2;
                if (houseSpan < 0) houseSpan += 360;
                float step = houseSpan / (stars.size() + 1);
                for (int i = 0; i < stars.size(); i++) {
                    float stripAngle = startAngle2 + step * (i + 1);
                    double angleInRadians = Math.toRadians(stripAngle);
                    String note = stars.get(i).name;

                    if (note.length() == 1) {
                        float labelX = centerX + (float) Math.cos(angleInRadians) * liuriTextRadius;
                        float labelY = centerY + (float) Math.sin(angleInRadians) * liuriTextRadius;
                        canvas.save();
                        canvas.translate(labelX, labelY);
                        canvas.rotate((float) Math.toDegrees(angleInRadians) + 90);
                        canvas.drawText(note, 0, 0, mansionPaint);
                        canvas.restore();
                    } else {
                        // Names longer than one character are stacked along the radius, from the
                        // outer edge inward. Example: ring depth 46 and a 2-character name give
                        // spacing 46 / 2.4 ≈ 19.2, so the characters sit at outer − 19.2 and outer
                        // − 38.3.
                        float totalRadialLength = liuriRingOuter - liuriRingInner;
                        float charSpacing = totalRadialLength / (note.length() + 0.4f);
                        for (int j = 0; j < note.length(); j++) {
                            float charRadius = liuriRingOuter - charSpacing * (j + 1);
                            float labelX = centerX + (float) Math.cos(angleInRadians) * charRadius;
                            float labelY = centerY + (float) Math.sin(angleInRadians) * charRadius;
                            canvas.save();
                            canvas.translate(labelX, labelY);
                            canvas.rotate((float) Math.toDegrees(angleInRadians) + 90);
                            canvas.drawText(note.substring(j, j + 1), 0, 0, mansionPaint);
                            canvas.restore();
                        }
                    }
                }
            }
        } else if (isSongVersion) {
            // In Song mode the same ring shows the branch·sign labels instead of minor stars.
            drawZodiacLabels(canvas,houseCenterAngles, wheelRadii[5],wheelRadii[6]);
        }

        // 14. 绘制分段小格子
        drawDashedDivisions(canvas,houseStartAngles,houseStartsDegrees,houseEndsDegrees,wheelRadii);

        // Draws the 太岁 star and the big-limit boundary lines over the age cells.
        drawTaiSuiAndLimitMarks(canvas,houseStartAngles,houseEndAngles, houseCenterAngles,wheelRadii);

        // Age-range notes go 10 px outside the outermost circle at each house centre, bold and
        // rotated tangent to the circle.
        if (chartData.houseAgeRanges != null) {
            float midRadius = wheelRadii[7] + 10;
            Paint houseNotePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            houseNotePaint.setColor(BLUE_NOTE_COLOR);
            houseNotePaint.setTextSize(noteTextSize);
            houseNotePaint.setTextAlign(Paint.Align.CENTER);
            houseNotePaint.setFakeBoldText(true);
            for (int houseIndex = 0; houseIndex < 12; houseIndex++) {
                String note = chartData.houseAgeRanges[houseIndex];
                if (note == null || note.isEmpty()) continue;
                float angle = houseCenterAngles[houseIndex];
                double angleInRadians = Math.toRadians(angle);
                float x = centerX + (float) Math.cos(angleInRadians) * midRadius;
                float y = centerY + (float) Math.sin(angleInRadians) * midRadius;
                canvas.save();
                canvas.translate(x, y);
                canvas.rotate((float) Math.toDegrees(angleInRadians) + 90);
                canvas.drawText(note, 0, 0, houseNotePaint);
                canvas.restore();
            }

        }

        // At each house's start edge, at the same radius, the year is drawn as birth year plus the
        // range's first age. Example: year Y with "5-14" shows Y + 5. Ranges whose first part is
        // not an integer are skipped.
        if (chartData.houseAgeRanges != null && chartData.year != 0) {
            float yearLabelMidRadius = wheelRadii[7] + 10;
            Paint yearLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            yearLabelPaint.setColor(BLUE_NOTE_COLOR);
            yearLabelPaint.setTextSize(noteTextSize + 2);
            yearLabelPaint.setTextAlign(Paint.Align.CENTER);

            for (int houseIndex = 0; houseIndex < 12; houseIndex++) {
                String note = chartData.houseAgeRanges[houseIndex];
                if (note == null || note.isEmpty()) continue;
                String[] parts = note.split("-");
                if (parts.length != 2) continue;
                try {
                    int startAge = Integer.parseInt(parts[0]);
                    int yearNum = chartData.year + startAge;
                    // 在宫位起始角度上绘制年份标签
                    float startAngle2 = houseStartAngles[houseIndex];
                    double startAngleInRadians2 = Math.toRadians(startAngle2);
                    float x = centerX + (float) Math.cos(startAngleInRadians2) * yearLabelMidRadius;
                    float y = centerY + (float) Math.sin(startAngleInRadians2) * yearLabelMidRadius;
                    canvas.save();
                    canvas.translate(x, y);
                    canvas.rotate((float) Math.toDegrees(startAngleInRadians2) + 90);
                    canvas.drawText(String.valueOf(yearNum), 0, 0, yearLabelPaint);
                    canvas.restore();
                } catch (NumberFormatException ignored) {}
            }
        }

        // 15. 三方四正线
        drawSiZhengAndSanFang(canvas,houseStartAngles,houseEndAngles,houseBranches,wheelRadii);

        Log.d("ChartDraw", "========== 绘制完成 ==========");
        // Pairs with the save before the transform. Every rotated label inside the chart has its
        // own save and restore.
        canvas.restore();
    }

    /**
     * 视图尺寸变化回调，计算中心点、半径、字体大小等
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 一、基础尺寸计算
        centerX = w / 2f;
        centerY = h / 2f;
        float minDimension = Math.min(w, h);
        // The outermost ring is kept 20 px inside half the shorter side.
        float availableRadius = minDimension / 2f - 20;
        // The divisor equals wheelRadii[7] in ring widths: 0.8333 (baseRadius) + 4 rings + 1 + 0.6
        // + 0.3 = 6.7333. ringShift cancels out by wheelRadii[4], so the outermost circle lands exactly
        // on availableRadius. Example: 1080×1920 → available 520, ringWidth ≈ 77.23, baseRadius ≈
        // 64.36, wheelRadii[7] = 520.
        ringWidth = availableRadius / 6.7333336f;
        baseRadius = ringWidth * 0.8333334f;

        // 二、缩放计算
        float baseScale = w / 1080.0f;
        if (baseScale > 1) baseScale *= 1.03f;
        if (baseScale < 1) baseScale /= 1.1f;
        float scale = Math.max(0.4f, Math.min(1.7f, baseScale));

        // 三、字体设置
        float baseTitleTextSize = 40f;
        float baseMansionTextSize = 35f;
        float baseHouseTextSize = 32f;
        float baseMainTextSize = 30f;
        float baseSmallTextSize = 22f;
        float baseLabelSize = 25f;
        float baseLiuNianTextSize = 27f;
        float baseDashedTextSize = 20f;
        float baseLeadingTextSize = 17f;
        float baseDashedGapOffset = 7f;

        titleTextSize = baseTitleTextSize * scale;
        // Several sizes are aliases. Transit glyphs use the title size, and day, planet, star,
        // info, bottom and note sizes each copy another size.
        secondaryTextSize = titleTextSize;
        mansionTextSize = baseMansionTextSize * scale;
        houseTextSize = baseHouseTextSize * scale;

        smallTextSize = baseMainTextSize * scale;
        auxTextSize = baseSmallTextSize * scale;

        dayTextSize = auxTextSize;

        smallLabelSize = baseDashedTextSize * scale;
        planetTextSize = smallLabelSize;

        labelTextSize = baseLabelSize * scale;

        infoTextSize = smallTextSize;
        bottomTextSize = smallTextSize;
        starTextSize = smallLabelSize;
        ringTextSize = baseLiuNianTextSize * scale;
        noteTextSize = labelTextSize;
        ageTextSize = baseLeadingTextSize * scale;

        // houseNameShift and ringShift are the same scaled 7 px, so the house-name ring and the
        // natal ring trade exactly that much.
        houseNameShift = baseDashedGapOffset * scale;
        yearTitleInset = mansionTextSize;
        starSpacing = 5f * scale;
        ringShift = houseNameShift;

        // 四、Paint设置
        textPaint.setTextSize(titleTextSize);
        mansionPaint.setTextSize(smallTextSize);
        subTextPaint.setTextSize(smallLabelSize);
        infoPaint.setTextSize(labelTextSize);

        // 五、间距计算
        labelOffset = baseLabelRadius * scale;
        innerLabelOffset = innerRingRadius * scale;
        outerLabelOffset = liuNianRadius * scale;

        minPadding = Math.min(minRadiusPadding * scale, 20f);

        // Any resize, including the forced call from onDraw, drops the user's zoom and pan.
        this.scale = 1.0f;
        this.translateX = 0;
        this.translateY = 0;

        Log.d("ChartDraw1", "屏幕尺寸 w=" + w + " h=" + h + "  baseRadius=" + baseRadius + " ringWidth=" + ringWidth + " scale " + baseScale);
    }

    /**
     * Returns chartData's array itself when it has exactly 28 entries. Otherwise it returns the
     * static table for the current version. Shown callers only read the result.
     */
    private double[] getMansionDegrees() {
        if (chartData != null && chartData.mansionDegrees != null && chartData.mansionDegrees.length == 28) {
            return chartData.mansionDegrees;
        }
        return isSongVersion ? SongMansionConst.DEGREES : MansionConst.DEGREES;
    }

    /**
     * Same source rule as the degrees. Callers take substring(0, 1) of each name, so the names
     * must be non-empty.
     */
    private String[] getMansionNames() {
        if (chartData != null && chartData.mansionNames != null && chartData.mansionNames.length == 28) {
            return chartData.mansionNames;
        }
        return isSongVersion ? SongMansionConst.NAMES : MansionConst.NAMES;
    }

    /**
     * Same source rule for start longitudes. It logs its source on every call, and onDraw and
     * drawPlanetAtMansion both call it, so the log repeats within a frame.
     */
    private double[] getMansionStarts() {
        double[] starts;
        String source;

        if (chartData != null && chartData.mansionStartDegrees != null && chartData.mansionStartDegrees.length == 28) {
            starts = chartData.mansionStartDegrees;
            source = "宿度表来源: chartData.mansionStartLongitudes (动态)";
        } else {
            if (isSongVersion) {
                starts = SongMansionConst.START_LONG;
                source = "宿度表来源: SongMansionConst.START_LONG (宋版静态)";
            } else {
                starts = MansionConst.START_LONG;
                source = "宿度表来源: MansionConst.START_LONG (明版静态)";
            }
        }
        Log.d("ChartDraw", source);
        if (starts != null && starts.length > 0) Log.d("ChartDraw", "角宿初度=" + starts[0] + "°");
        return starts;
    }

    /**
     * 返回星曜对应的五行
     */
    public static String toWuxingElement(String starName) {
        // Maps each planet glyph to its element, with 月 and 孛 as 水, 日 and 罗 as 火, 计 as 土, and 炁 as
        // 木. Unknown text gives "", which getWuxingColor draws in its default dark colour.
        if (starName == null) return "";
        switch (starName) {
            case "木": return "木";
            case "金": return "金";
            case "水": return "水";
            case "火": return "火";
            case "土": return "土";
            case "月": return "水";
            case "日": return "火";
            case "罗": return "火";
            case "计": return "土";
            case "炁": return "木";
            case "孛": return "水";
            default: return "";
        }
    }

    /**
     * The 太岁 star sits midway between rings 6 and 7, in the house whose branch matches. That
     * branch must occur in houseBranches, because the lookup index is used directly.
     */
    public final void drawTaiSuiAndLimitMarks(Canvas canvas, float[] houseStartAngle, float[] houseEndAngle, float[] houseCenterAngles, float[] wheelRadii) {
        Branch highlightBranch = chartData.taiSui;
        if (highlightBranch != null) {
            // The house whose branch is the 太岁 branch.
            int houseIndex = Arrays.asList(chartData.houseBranches).indexOf(highlightBranch);
            double angle = Math.toRadians(houseCenterAngles[houseIndex]);
            float radius = (wheelRadii[6] + wheelRadii[7]) / 2;

            // 绘制星星标记
            float x = centerX + (float) Math.cos(angle) * radius;
            float y = centerY + (float) Math.sin(angle) * radius;

            textPaint.setColor(Color.RED);
            textPaint.setTextSize(20f);
            canvas.drawText("★", x, y, textPaint);
        }

        // 标记宫位的起止边界线
        if (chartData.bigLimitHouse >= 0 && chartData.bigLimitYear >= 0) {
            int houseA = chartData.bigLimitHouse;

            // Both boundary lines belong to bigLimitHouse: one at its start angle and one at its
            // end angle.
            float startAngleA = houseStartAngle[houseA];
            float startAngleB = houseEndAngle[houseA];

            double angleA = Math.toRadians(startAngleA);
            double angleB = Math.toRadians(startAngleB);

            // 计算边界线的起点和终点
            float startXA = centerX + (float) Math.cos(angleA) * baseRadius;
            float startYA = centerY + (float) Math.sin(angleA) * baseRadius;
            float endXA = centerX + (float) Math.cos(angleA) * wheelRadii[7];
            float endYA = centerY + (float) Math.sin(angleA) * wheelRadii[7];

            float startXB = centerX + (float) Math.cos(angleB) * baseRadius;
            float startYB = centerY + (float) Math.sin(angleB) * baseRadius;
            float endXB = centerX + (float) Math.cos(angleB) * wheelRadii[7];
            float endYB = centerY + (float) Math.sin(angleB) * wheelRadii[7];

            float originalStrokeWidth = strokePaint.getStrokeWidth();
            int originalColor = strokePaint.getColor();
            strokePaint.setStrokeWidth(4f);
            strokePaint.setColor(Color.RED);

            canvas.drawLine(startXA, startYA, endXA, endYA, strokePaint);
            canvas.drawLine(startXB, startYB, endXB, endYB, strokePaint);

            strokePaint.setStrokeWidth(originalStrokeWidth);
            strokePaint.setColor(originalColor);
        }
    }

    public final void drawHouseNames(Canvas canvas, float[] cornerAngles, float[] radii) {
        mansionPaint.setTextSize(smallTextSize);
        // Places house names in the ring between wheelRadii[1] and [2], pulled in by half a glyph.
        // With shensha on, the names move out by houseNameShift to make room for the year titles.
        float nameRadius = (radii[1] + radii[2]) / 2 - mansionPaint.measureText("日") / 2;
        if (drawLiunianShensha) {
            nameRadius = (radii[1] + radii[2]) / 2 + houseNameShift;
        }

        // 绘制十二宫名称
        for (int i = 0; i < 12; i++) {
            double rad = Math.toRadians(cornerAngles[i]);
            float x = centerX + (float) Math.cos(rad) * nameRadius ;
            float y = centerY + (float) Math.sin(rad) * nameRadius;

            canvas.save();
            canvas.translate(x, y);
            float rotationAngle = (float) Math.toDegrees(rad) + 90;
            canvas.rotate(rotationAngle);

            String houseName = HOUSE_NAMES[i];
            if (houseName.equals("命宫")) {
                mansionPaint.setColor(RED_COLOR);
                mansionPaint.setFakeBoldText(true);
            } else {
                mansionPaint.setColor(DARK_TEXT_COLOR);
                mansionPaint.setFakeBoldText(false);
            }
            canvas.drawText(houseName, 0, 0, mansionPaint);
            canvas.restore();
        }

        // 绘制流年神煞
        if (drawLiunianShensha) {
            String[] yearTitles = chartData.yearTitles;
            if (yearTitles != null && yearTitles.length == 12) {
                for (int i = 0; i < 12; i++) {
                    double rad = Math.toRadians(cornerAngles[i]);
                    String yearTitle = chartData.yearTitles[i];
                    if (yearTitle == null || yearTitle.isEmpty()) continue;

                    // Year titles sit yearTitleInset (the mansion text size) inside the house names.
                    float titleRadius = nameRadius - yearTitleInset;
                    float x = centerX + (float) Math.cos(rad) * titleRadius;
                    float y = centerY + (float) Math.sin(rad) * titleRadius;

                    canvas.save();
                    canvas.translate(x, y);
                    float rotationAngle = (float) Math.toDegrees(rad) + 90;
                    canvas.rotate(rotationAngle);
                    if (yearTitle.equals("太岁")) {
                        mansionPaint.setColor(RED_COLOR);
                        mansionPaint.setFakeBoldText(true);
                    } else {
                        mansionPaint.setColor(DARK_TEXT_COLOR);
                        mansionPaint.setFakeBoldText(false);
                    }
                    mansionPaint.setTextSize(auxTextSize);
                    canvas.drawText(yearTitle, 0, 0, mansionPaint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * A "start-end" age note splits the house's span into end − start equal cells. The span comes
     * from the unwrapped longitudes, so houses that cross 0° still get a positive width.
     */
    public final void drawDashedDivisions(Canvas canvas, float[] houseStartAngle, double[] houseStartsDegrees, double[] houseEndsDegrees, float[] wheelRadii) {
        if (chartData.houseAgeRanges == null) return;
        float s6 = wheelRadii[6];
        float s7 = wheelRadii[7];
        float textRadius = (s6 + s7) / 2;

        // 遍历每个宫位，按年龄范围分格
        for (int houseIndex = 0; houseIndex < 12; houseIndex++) {
            String note = chartData.houseAgeRanges[houseIndex];
            if (note== null || note.isEmpty()) continue;

            // 提取起始和结束年龄信息，只有给出了年龄范围（如"5-6"）才进行分格
            String[] parts = note.split("-");
            if (parts.length != 2) continue;

            try {
                int startAge = Integer.parseInt(parts[0]);
                int endAge = Integer.parseInt(parts[1]);
                // Example: a 30° house with "5-11" gives 6 cells of 5°, 5 divider lines, and ages
                // 5 to 10 at the cell centres (2.5°, 7.5° and so on). The end age itself gets no
                // cell. Reversed or equal ranges draw nothing.
                int numberOfYears = endAge - startAge;

                if (numberOfYears > 0) {
                    double houseSpan = houseEndsDegrees[houseIndex] - houseStartsDegrees[houseIndex];
                    float startAngle = houseStartAngle[houseIndex];
                    // 计算每年之间的角度间距
                    float anglePerYear = (float) (houseSpan / numberOfYears);

                    // 绘制分隔线
                    for (int i = 1; i < numberOfYears; i++) {
                        float currentAngle = startAngle + anglePerYear * i;
                        double angleInRadians = Math.toRadians(currentAngle);
                        float lineStartX = centerX + (float) Math.cos(angleInRadians) * s6;
                        float lineStartY = centerY + (float) Math.sin(angleInRadians) * s6;
                        float lineEndX = centerX + (float) Math.cos(angleInRadians) * s7;
                        float lineEndY = centerY + (float) Math.sin(angleInRadians) * s7;
                        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, dividerPaint);
                    }

                    // 在每个分隔格子的中心点绘制岁数数字
                    for (int i = 0; i < numberOfYears; i++) {
                        float numberAngleInDegrees = startAngle + anglePerYear * (i + 0.5f);
                        double numberAngleInRadians = Math.toRadians(numberAngleInDegrees);
                        float numberX = centerX + (float) Math.cos(numberAngleInRadians) * textRadius;
                        float numberY = centerY + (float) Math.sin(numberAngleInRadians) * textRadius;
                        int age = startAge + i;

                        mansionPaint.setColor(BLUE_NOTE_COLOR);
                        mansionPaint.setTextSize(ageTextSize);
                        canvas.drawText(String.valueOf(age), numberX, numberY, mansionPaint);
                    }
                }
            } catch (NumberFormatException e) {
                // 忽略格式错误，不影响其他宫位显示
            }
        }
    }

    /**
     * Maps an element character to an RGB colour. Anything else, including "", keeps the
     * near-black default. The argument must be non-null, because equals is called on it.
     */
    public final int getWuxingColor(String wuxing) {
        int color = Color.rgb(8,8,8);
        if (wuxing.equals("木")) color = Color.rgb(34,160,54);
        if (wuxing.equals("火")) color = Color.rgb(230,10,10);
        if (wuxing.equals("土")) color = Color.rgb(199,97,20);
        if (wuxing.equals("金")) color = Color.rgb(0,0,205);
        if (wuxing.equals("水")) color = Color.rgb(10,10,10);
        return color;
    }

    // ==================== 事件处理方法 ====================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 将所有触摸事件传递给缩放识别器
        scaleDetector.onTouchEvent(event);

        // The scale detector sees every event, so pinching works even when locked. Returning true
        // keeps later events of the same gesture coming to this view.
        if (!scaleLocked) {
            // 只有未锁定时才允许拖动/手势
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    // ==================== 数据设置方法 ====================
    /**
     * 设置ChartData数据并触发重绘
     */
    public void setChartData(ChartData chartData) {
        // Aspects are recomputed only when natal equatorial longitudes exist. The result is
        // written into the passed ChartData object. The calculator is chosen by isTropicalVersion
        // at this moment, so changing the version later does not recompute the aspects.
        this.chartData = chartData;
        if (chartData != null&&chartData.natalEquatorial != null) {
            // 1. 根据当前盘式创建相位计算器
            AspectCalculator calculator;
            if (isTropicalVersion) {
                calculator = new SongAspectCalculator();
            } else {
                calculator = new StandardAspectCalculator();
            }
            // 2. 计算相位并存入当前数据对象
            this.chartData.aspects = calculator.calculate(chartData);
        }
        invalidate(); // 触发重绘
    }

    /**
     * 设置是否绘制流年神煞
     */
    public void setDrawLiunianShensha(boolean enabled) {
        this.drawLiunianShensha = enabled;
        invalidate();
    }

    /**
     * 设置是否绘制三方线
     */
    public void setDrawSanFang(boolean enabled) {
        this.drawSanFang = enabled;
        invalidate();
    }

    /**
     * 设置是否绘制四正线
     */
    public void setDrawSiZheng(boolean enabled) {
        this.drawSiZheng = enabled;
        invalidate();
    }

    /**
     * 设置是否显示全部相位线
     */
    @Deprecated  // 使用 setVisibleAspectTypes 替代
    public void setShowAspects(boolean show) {
        // Arrays.asList gives a fixed-size list backed by the enum's values array.
        this.visibleAspects = show ?
                Arrays.asList(AspectType.values()) :
                new ArrayList<>();
        invalidate();
    }

    /**
     * 宋版
     */
    public void setSongVersion(boolean useSongVersion) {
        this.isSongVersion = useSongVersion;
        invalidate();
    }

    /**
     * 回归制 (Tropical Zodiac)
     */
    public void setTropicalVersion(boolean isTropical) {
        this.isTropicalVersion = isTropical;
        invalidate();
    }

    /**
     * 设置显示哪些相位类型
     * @param types 显示的相位类型列表（如果为null或空列表，则不显示任何相位）
     */
    public void setVisibleAspectTypes(List<AspectType> types) {
        // The caller's list is kept as it is, not copied, so later changes to it show on the next
        // draw.
        visibleAspects = (types == null) ? new ArrayList<>() : types;
        invalidate();
    }

    /**
     * 设置五行颜色模式
     */
    public void setWxColor(boolean useWxColors) {
        this.wxColorMode = useWxColors;
        invalidate();
    }

    /**
     * 流年星数据类
     */
    public static class LiuNianStar {
        /**
         * planetIndex is the Planet ordinal. normalizedDegree keeps the true canvas angle, while
         * degree and radians hold the spread angle. startX and startY are the glyph anchor, and
         * endX and endY the link end on ring 4.
         */
        public int planetIndex;
        public float degree;
        public double radians;
        public float normalizedDegree;

        public float startX, startY;
        public float endX, endY;
        public String label;
        public String detail;
    }

    /**
     * 本命星数据类
     */
    public static class BenMingStar {
        /**
         * Same layout as LiuNianStar. Here the link end lies on ring 3, and the glyph sits midway
         * between rings 2 and 3.
         */
        public int planetIndex;
        public float degree;
        public double radians;
        public float normalizedDegree;

        public float startX, startY;
        public float endX, endY;
        public String label;
        public String detail;
    }
}
