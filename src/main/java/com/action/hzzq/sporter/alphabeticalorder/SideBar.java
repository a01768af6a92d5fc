/*
 * Vertical index strip that is drawn and hit-tested in equal slots, one per entry of LETTERS.
 * onDraw paints each letter centred in its slot and highlights the chosen index.
 * dispatchTouchEvent maps the touch y to a slot and reports a newly entered letter to the listener
 * and the dialog TextView. On up or cancel it clears the highlight, the background and the
 * TextView. The field chosen is the state shared by drawing and touch handling.
 */
package com.action.hzzq.sporter.alphabeticalorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 球队列表右侧的字母索引条。Touching or sliding over a letter reports it to the listener and
 * shows it in the dialog TextView; lifting the finger hides the TextView again.
 */
public class SideBar extends View {

	/** Same order as TeamSortComparator: "#" first, then A to Z. */
	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static final int TEXT_SIZE_DP = 11;
	private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
	private static final int COLOR_CHOSEN = Color.parseColor("#FF3399FF");
	private static final int COLOR_TOUCHED_BACKGROUND = Color.parseColor("#33000000");

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is held; any other value is an index into LETTERS.
	 */
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView dialogText;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTextView(TextView dialogText) {
		this.dialogText = dialogText;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each of the 27 letters gets height / 27 pixels; a 540 px tall view gives 20 px slots.
		float singleHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(TEXT_SIZE_DP * getResources().getDisplayMetrics().density);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? COLOR_CHOSEN : COLOR_NORMAL);
			paint.setTypeface(i == chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// Adding half a slot and then subtracting half of descent plus ascent (ascent is
			// negative) puts the text's vertical centre on the slot's centre.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Example: y 50 in a 540 px view gives 50 / 540 * 27 = 2.5, truncated to 2, which is B. A
		// touch less than one slot above the top also truncates to 0 and picks #.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Resetting chosen to -1 lets the next touch on the same letter report it again.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			chosen = -1;
			invalidate();
			if (dialogText != null) {
				dialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		setBackgroundColor(COLOR_TOUCHED_BACKGROUND);
		// The listener fires only when the finger enters a different slot, not on every move.
		// Indexes outside 0 to 26, from dragging past either end, are ignored.
		if (index != chosen && index >= 0 && index < LETTERS.length) {
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (dialogText != null) {
				dialogText.setText(LETTERS[index]);
				dialogText.setVisibility(View.VISIBLE);
			}
			chosen = index;
			invalidate();
		}
		// Consuming every event keeps the following move and up events coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
