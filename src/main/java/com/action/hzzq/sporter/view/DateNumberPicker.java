/*
 * Restyles a NumberPicker's value text by hooking addView, which sees each child as it is
 * attached, including the EditText the picker adds for its value.
 */
package com.action.hzzq.sporter.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * NumberPicker for the date and time columns: its value text is drawn dark and at 16sp.
 */
public class DateNumberPicker extends NumberPicker {

    /**
     * These are static because addView runs while the superclass constructor is still executing,
     * before any instance field of this class is assigned.
     */
    private static final int TEXT_COLOR = Color.parseColor("#FF333333");
    private static final float TEXT_SIZE_SP = 16;

    public DateNumberPicker(Context context) {
        super(context);
    }

    public DateNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof EditText) {
            EditText input = (EditText) child;
            input.setTextColor(TEXT_COLOR);
            // The size unit is scaled pixels, so the text follows the user's font scale.
            input.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        }
    }
}
