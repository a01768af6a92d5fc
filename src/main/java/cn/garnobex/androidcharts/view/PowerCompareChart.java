/*
 * Draws a horizontal bar comparing two integer scores. Each onDraw reads the view size, then
 * drawChart paints a full bar, a fill up to a split point, two end caps showing the scores, and a
 * logo on the split. computeBarEnd turns the scores into the split's x coordinate, and
 * loadScaledBitmap resizes the logo. The dp constants are converted through AppUtils.dpToPx.
 */
package cn.garnobex.androidcharts.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppUtils;

public class PowerCompareChart extends View {
	public static final int COLOR_BLUE = 0xFF0061A5;
	public static final int COLOR_RED = 0xFFCA0000;
	public static final int COLOR_LIGHT_BLUE = 0xFF299EF0;
	public static final int COLOR_ORANGE = 0xFFF32F2F;
	public static final int COLOR_WHITE = 0xFFFFFFFF;
	public static final int MARGIN_SIDE = 20;
	public static final int RADIUS_SMALL = 15;
	public static final int RADIUS_LARGE = 17;
	public static final int LOGO_SIZE = 35;
	public static final int LABEL_MARGIN = 28;
	public static final int TEXT_SIZE = 12;

	private int viewHeight = 0;// 容器高度
	private int centerY = 0;// Y轴中点
	private int viewWidth = 0;// 容器宽度
	private int centerX = 0;// X轴中点
	private int midX = 0;// 中分线
	/**
	 * Left score: printed in the left cap and used as the left share of the bar.
	 */
	private int my_per = 0;
	/**
	 * Right score: printed in the right cap.
	 */
	private int compare_per = 0;

	private int barInset = 0;// 进度条边距

	private Context context;

	public PowerCompareChart(Context context) {
		super(context);
		this.context = context;
	}

	public PowerCompareChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PowerCompareChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		viewHeight = super.getHeight();
		centerY = viewHeight / 2;

		viewWidth = super.getWidth();
		centerX = viewWidth / 2;
		midX = viewWidth / 2;

		// Must be set before drawChart, because computeBarEnd reads barInset as a dp margin kept
		// at each side of the range the split can move in.
		barInset = 69;

		drawChart(canvas);
	}

	private void drawChart(Canvas canvas) {
		// 左半圆画笔(便于在canvas上绘制图案)
		Paint pLeftArc = new Paint();
		pLeftArc.setColor(COLOR_RED);
		pLeftArc.setAntiAlias(true);

		// 右半圆画笔(便于在canvas上绘制图案)
		Paint pRightArc = new Paint();
		pRightArc.setColor(COLOR_BLUE);
		pRightArc.setAntiAlias(true);

		// 外圆画笔(便于在canvas上绘制图案)
		Paint pRectOut = new Paint();
		pRectOut.setColor(this.context.getResources().getColor(
				R.color.act_background));
		pRectOut.setAntiAlias(true);

		// 进度条背景画笔(便于在canvas上绘制图案)
		Paint pRectGreen = new Paint();
		pRectGreen.setColor(COLOR_LIGHT_BLUE);
		pRectGreen.setAntiAlias(true);
		pRectGreen.setStyle(Paint.Style.FILL);
		// 进度条前景画笔(便于在canvas上绘制图案)
		Paint pRectOrange = new Paint();
		pRectOrange.setColor(COLOR_ORANGE);
		pRectOrange.setAntiAlias(true);
		pRectOrange.setStyle(Paint.Style.FILL);

		// 绘制my_per
		Paint pTxt = new Paint();
		// 绘制文本颜色
		pTxt.setColor(COLOR_WHITE);
		pTxt.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		// 设置文本位置
		pTxt.setTextAlign(Paint.Align.CENTER);
		// 设置文本大小
		pTxt.setTextSize(AppUtils.dpToPx(context, TEXT_SIZE));

		// 绘制compare_per
		Paint pCompareTxt = new Paint();
		// 绘制文本颜色
		pCompareTxt.setColor(COLOR_WHITE);
		pCompareTxt.setTypeface(Typeface.create(Typeface.SANS_SERIF,
				Typeface.BOLD));
		// 设置文本位置
		pCompareTxt.setTextAlign(Paint.Align.CENTER);
		// 设置文本大小
		pCompareTxt.setTextSize(AppUtils.dpToPx(context, TEXT_SIZE));

		// 绘制logo图片
		Paint pBitmap = new Paint();
		pBitmap.setTextAlign(Paint.Align.CENTER);

		// Computed first so the orange fill and the logo share the same x.
		int end_x = computeBarEnd(my_per, compare_per);

		// 绘制外层蓝色胶条
		canvas.drawRect(AppUtils.dpToPx(context, MARGIN_SIDE),
				centerY - AppUtils.dpToPx(context, RADIUS_SMALL - 1), viewWidth
						- AppUtils.dpToPx(context, MARGIN_SIDE), centerY
						+ AppUtils.dpToPx(context, RADIUS_SMALL - 1),
				pRectGreen);
		// Orange fill runs from the left margin to the split, over the light-blue full-width bar.
		// The half-height RADIUS_SMALL - 1 keeps both bars just inside the caps.
		canvas.drawRect(AppUtils.dpToPx(context, MARGIN_SIDE),
				centerY - AppUtils.dpToPx(context, RADIUS_SMALL - 1), end_x,
				centerY + AppUtils.dpToPx(context, RADIUS_SMALL - 1),
				pRectOrange);

		// Background-coloured circles go first, so the smaller coloured caps drawn next leave a
		// ring and cover the bar ends. Reversing the order would hide the caps.
		canvas.drawCircle(AppUtils.dpToPx(context, MARGIN_SIDE), centerY,
				AppUtils.dpToPx(context, RADIUS_LARGE), pRectOut);
		canvas.drawCircle(viewWidth - AppUtils.dpToPx(context, MARGIN_SIDE),
				centerY, AppUtils.dpToPx(context, RADIUS_LARGE), pRectOut);

		// 绘制两端圆角
		canvas.drawCircle(AppUtils.dpToPx(context, MARGIN_SIDE), centerY,
				AppUtils.dpToPx(context, RADIUS_SMALL), pLeftArc);
		canvas.drawCircle(viewWidth - AppUtils.dpToPx(context, MARGIN_SIDE),
				centerY, AppUtils.dpToPx(context, RADIUS_SMALL), pRightArc);

		// 绘制my_per文本区域
		Rect txtRect = new Rect(AppUtils.dpToPx(context, MARGIN_SIDE
				- RADIUS_SMALL), 0, AppUtils.dpToPx(context, MARGIN_SIDE
				+ RADIUS_SMALL), viewHeight);
		// The baseline centres the text box in a rect spanning the full view height. For example,
		// height 100, top -30 and bottom 8 give (100 - 8 - 30) / 2 + 30 = 61, so the glyphs span
		// 31 to 69 around 50.
		Paint.FontMetricsInt fontMetrics = pTxt.getFontMetricsInt();
		// 文本在区域内垂直居中的基线
		int baseline = txtRect.top
				+ (txtRect.bottom - txtRect.top - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;
		canvas.drawText(String.valueOf(my_per), txtRect.centerX(), baseline,
				pTxt);

		// 绘制compare_per文本区域
		Rect txtRect1 = new Rect(viewWidth
				- AppUtils.dpToPx(context, MARGIN_SIDE - RADIUS_SMALL), 0,
				viewWidth - AppUtils.dpToPx(context, MARGIN_SIDE + RADIUS_SMALL),
				viewHeight);
		Paint.FontMetricsInt fontMetrics1 = pCompareTxt.getFontMetricsInt();
		int baseline1 = txtRect1.top
				+ (txtRect1.bottom - txtRect1.top - fontMetrics1.bottom + fontMetrics1.top)
				/ 2 - fontMetrics1.top;
		canvas.drawText(String.valueOf(compare_per), txtRect1.centerX(),
				baseline1, pCompareTxt);

		// 绘制logo图片
		Bitmap bitmap = loadScaledBitmap(getResources(),
				R.drawable.pk_per_logo, AppUtils.dpToPx(context, LOGO_SIZE), AppUtils.dpToPx(context, LOGO_SIZE));
		// Drawn last and shifted by half its size, so the logo sits centred on the split, on top
		// of the bar.
		canvas.drawBitmap(bitmap, end_x - bitmap.getWidth() / 2, centerY
				- bitmap.getHeight() / 2, pBitmap);
	}

	// 根据双方数值计算进度条分界点的X坐标
	private int computeBarEnd(int my_per, int compare_per) {
		// Defaults to the middle, which is kept when both scores are 0 or both are equal
		// negatives.
		int end_x = midX;
		int temp = viewWidth - AppUtils.dpToPx(context, 2 * barInset);
		if (my_per >= 0 && compare_per >= 0) {
			if (my_per == 0 && compare_per == 0) {
			} else {
				// Non-negative scores split by my_per's share. If dpToPx(138) gives 414 and
				// dpToPx(69) gives 207 on a 1080 px view, temp is 666, and 30 vs 10 gives 499 +
				// 207 = 706.
				end_x = (int) (temp * ((double) my_per / (my_per + compare_per)))
						+ AppUtils.dpToPx(context, barInset);
			}
		} else {
			if (my_per < 0 && compare_per < 0) {
				if (my_per == compare_per) {
				} else {
					// With both negative, compare_per's share is used, so -10 vs -30 gives -30 /
					// -40 = 0.75, the same split as 30 vs 10.
					end_x = (int) (temp * ((double) compare_per / (my_per + compare_per)))
							+ AppUtils.dpToPx(context, barInset);
				}
			} else {
				if (my_per >= 0 && compare_per < 0) {
					// A non-negative score against a negative one pins the split to the right
					// limit, and the reverse pins it to the left.
					end_x = temp + AppUtils.dpToPx(context, barInset);
				} else {
					if (my_per < 0 && compare_per >= 0) {
						end_x = AppUtils.dpToPx(context, barInset);
					}
				}
			}
		}
		return end_x;
	}

	public Bitmap loadScaledBitmap(Resources res, int id, int dstWidth,
			int dstHeight) {
		// Width and height are scaled separately, so a 70 by 70 image sized to 105 by 105 uses
		// scale 1.5 on both axes.
		Bitmap bitmap = BitmapFactory.decodeResource(res, id);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Matrix mtx = new Matrix();
		// 宽度缩放比例
		float scaleWidth = (float) dstWidth / w;
		// 竖直方向缩放比例
		float scaleHeight = (float) dstHeight / h;
		mtx.postScale(scaleWidth, scaleHeight);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
		return bitmap;
	}

	public int getMy_per() {
		return my_per;
	}

	public void setMy_per(int my_per) {
		this.my_per = my_per;
	}

	public int getCompare_per() {
		return compare_per;
	}

	public void setCompare_per(int compare_per) {
		this.compare_per = compare_per;
	}
}
