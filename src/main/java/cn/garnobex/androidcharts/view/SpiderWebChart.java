/*
 * Draws a radar chart from a list of data series on a View. setData and the two count setters
 * store state and call invalidate, so onDraw recomputes the whole geometry on each pass. It finds
 * a centre and radius from the padded size, then draws the webs and spokes, then the spoke titles,
 * and last the series polygons, so the series lie over the grid. Every vertex comes from point(),
 * which applies one angle rule across the three drawing steps, so spoke i of the web, its title
 * and vertex i of each series line up.
 */
package cn.garnobex.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import cn.garnobex.androidcharts.entity.TitleValueEntity;

/**
 * Radar chart: longtitudeNum spokes from the centre, latitudeNum concentric webs, and one filled
 * polygon per data series. The first series' titles label the spokes, clockwise from the top.
 * Values run from 0 at the centre to MAX_VALUE on the outer web.
 */
public class SpiderWebChart extends View {

    /**
     * Cap for series values: a value equal to it reaches the outer web, and larger values are
     * clamped to it.
     */
    public static final float MAX_VALUE = 10;
    public static final int DEFAULT_LATITUDE_NUM = 5;
    public static final int DEFAULT_LONGTITUDE_NUM = 5;
    public static final int WEB_COLOR = Color.parseColor("#FFCCCCCC");
    public static final int TITLE_COLOR = Color.parseColor("#FF666666");
    /**
     * Title text size in dp; onDraw multiplies it by the display density, so 12 at density 2 gives
     * 24 px.
     */
    public static final int TITLE_SIZE_DP = 12;
    /** Series colours, by index: the second and third series of a comparison are red and blue. */
    public static final int[] SERIES_COLORS = { 0xFFF32F2F, 0xFFCA0000, 0xFF0061A5, 0xFF299EF0 };

    /**
     * The outer list holds series and each inner list holds one entry per spoke; only the first
     * series supplies titles.
     */
    private List<List<TitleValueEntity>> data;
    private int latitudeNum = DEFAULT_LATITUDE_NUM;
    private int longtitudeNum = DEFAULT_LONGTITUDE_NUM;
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One paint per role; drawSeries switches seriesPaint between fill and stroke for each series.
     */
    private final Paint seriesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpiderWebChart(Context context) {
        super(context);
    }

    public SpiderWebChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpiderWebChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(List<List<TitleValueEntity>> data) {
        this.data = data;
        invalidate();
    }

    public void setLatitudeNum(int latitudeNum) {
        this.latitudeNum = latitudeNum;
        invalidate();
    }

    public void setLongtitudeNum(int longtitudeNum) {
        this.longtitudeNum = longtitudeNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than three spokes cannot form a polygon, and with no web level there is no grid to
        // draw, so the view stays blank.
        if (longtitudeNum < 3 || latitudeNum < 1) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        titlePaint.setTextSize(TITLE_SIZE_DP * density);
        titlePaint.setColor(TITLE_COLOR);
        // Room kept between the outer web and the view edge for titles, two and a half text sizes;
        // at density 2 that is 24 × 2.5 = 60 px.
        float titleSpace = titlePaint.getTextSize() * 2.5f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The largest circle that fits the padded box, less the title room; a 400 × 300 px content
        // box at density 2 gives 300 / 2 − 60 = 90 px.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - titleSpace;
        // A view too small for the title room gets a radius of zero or less and draws nothing.
        if (radius <= 0) {
            return;
        }
        drawWebs(canvas, centerX, centerY, radius, density);
        drawTitles(canvas, centerX, centerY, radius, density);
        drawSeries(canvas, centerX, centerY, radius, density);
    }

    /**
     * Maps a distance along spoke i to screen coordinates. Subtracting π/2 puts spoke 0 straight
     * up, and because screen y grows downward, rising angles run clockwise: with 5 spokes, spoke 1
     * sits at −18°, up and to the right.
     */
    private PointF point(float centerX, float centerY, float length, int spoke) {
        double angle = 2 * Math.PI * spoke / longtitudeNum - Math.PI / 2;
        return new PointF((float) (centerX + length * Math.cos(angle)), (float) (centerY + length * Math.sin(angle)));
    }

    private void drawWebs(Canvas canvas, float centerX, float centerY, float radius, float density) {
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setStrokeWidth(density);
        webPaint.setColor(WEB_COLOR);
        // Web k of latitudeNum sits at k/latitudeNum of the radius, so 5 webs with radius 100 give
        // rings at 20, 40, 60, 80 and 100.
        for (int level = 1; level <= latitudeNum; level++) {
            float length = radius * level / latitudeNum;
            Path path = new Path();
            for (int i = 0; i < longtitudeNum; i++) {
                PointF p = point(centerX, centerY, length, i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }
        // Spokes are drawn after the webs with the same paint.
        for (int i = 0; i < longtitudeNum; i++) {
            PointF p = point(centerX, centerY, radius, i);
            canvas.drawLine(centerX, centerY, p.x, p.y, webPaint);
        }
    }

    private void drawTitles(Canvas canvas, float centerX, float centerY, float radius, float density) {
        if (data == null || data.isEmpty() || data.get(0) == null) {
            return;
        }
        List<TitleValueEntity> titles = data.get(0);
        Paint.FontMetrics metrics = titlePaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // Stops at the shorter of the spoke count and the first series, so extra titles are
        // ignored and missing ones leave spokes unlabelled.
        for (int i = 0; i < longtitudeNum && i < titles.size(); i++) {
            String title = titles.get(i).getTitle();
            if (title == null) {
                continue;
            }
            // Titles anchor 6 dp beyond the outer web on their own spoke.
            PointF p = point(centerX, centerY, radius + 6 * density, i);
            float textWidth = titlePaint.measureText(title);
            float x;
            // Within one pixel of the vertical axis the text is centred; on the right it starts at
            // the anchor and on the left it ends there, so labels grow away from the web.
            if (Math.abs(p.x - centerX) < 1) {
                x = p.x - textWidth / 2;
            } else if (p.x > centerX) {
                x = p.x;
            } else {
                x = p.x - textWidth;
            }
            float y;
            // ascent is negative, so descent − ascent is the full line height. Near the centre
            // line the baseline centres the text on the anchor; above it the text bottom sits on
            // the anchor, and below it the text top does.
            if (Math.abs(p.y - centerY) < 1) {
                y = p.y + textHeight / 2 - metrics.descent;
            } else if (p.y < centerY) {
                y = p.y - metrics.descent;
            } else {
                y = p.y - metrics.ascent;
            }
            canvas.drawText(title, x, y, titlePaint);
        }
    }

    private void drawSeries(Canvas canvas, float centerX, float centerY, float radius, float density) {
        if (data == null) {
            return;
        }
        for (int s = 0; s < data.size(); s++) {
            List<TitleValueEntity> series = data.get(s);
            if (series == null || series.isEmpty()) {
                continue;
            }
            // Colours cycle by series index, so a fifth series reuses the first colour.
            int color = SERIES_COLORS[s % SERIES_COLORS.length];
            Path path = new Path();
            // A series shorter than the spoke count draws a polygon with fewer vertices, closing
            // back to the first.
            int count = Math.min(series.size(), longtitudeNum);
            for (int i = 0; i < count; i++) {
                // The value is clamped to 0..MAX_VALUE and then scaled, so a value of 5 with
                // radius 100 lands 50 px out. Negative values collapse to the centre.
                float value = Math.max(0, Math.min(series.get(i).getValue(), MAX_VALUE));
                PointF p = point(centerX, centerY, radius * value / MAX_VALUE, i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            seriesPaint.setStyle(Paint.Style.FILL);
            seriesPaint.setColor(color);
            // setColor just set the colour's own alpha, and 0x66 (102 of 255) makes the fill
            // translucent. The stroke below calls setColor again, which restores that alpha for
            // the outline.
            seriesPaint.setAlpha(0x66);
            canvas.drawPath(path, seriesPaint);
            seriesPaint.setStyle(Paint.Style.STROKE);
            seriesPaint.setStrokeWidth(2 * density);
            seriesPaint.setColor(color);
            canvas.drawPath(path, seriesPaint);
        }
    }
}
