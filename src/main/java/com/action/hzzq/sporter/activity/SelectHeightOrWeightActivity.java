/*
 * Edits height and weight with two tune wheels and returns both values to the caller. Starting
 * values come from the "height" and "weight" extras, normalized to whole-number strings, with
 * gender-based defaults when they are missing or unparsable; the "gender" extra also picks the
 * cartoon image. Each wheel listener keeps heightValue or weightValue and its label in step. The
 * right button returns both strings under result code 103.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.view.HorizontalTuneWheel;
import com.action.hzzq.sporter.view.VerticalTuneWheel;

/**
 * 选择身高体重：extras height、weight、gender，返回 height、weight
 */
public class SelectHeightOrWeightActivity extends BaseActivity implements View.OnClickListener {

    private static final int RESULT_HEIGHT_WEIGHT = 103;
    /**
     * Passed as the second argument to both wheel initializers.
     */
    private static final int WHEEL_STEP = 10;

    private Activity activity;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private ImageView logoView;
    private TextView heightText;
    private TextView weightText;
    private VerticalTuneWheel heightWheel;
    private HorizontalTuneWheel weightWheel;

    /**
     * Always hold whole-number strings: wholeNumber sets them at start, the wheel listeners update
     * them afterwards, and confirm returns them unchanged.
     */
    private String heightValue;
    private String weightValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_height_or_weight);
        activity = this;
        initViews();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_selectheightorweight_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_selectheightorweight_right);
        logoView = (ImageView) findViewById(R.id.imageView_selectheightorweight_logo);
        heightText = (TextView) findViewById(R.id.textView_selectheightorweight_height);
        weightText = (TextView) findViewById(R.id.textView_selectheightorweight_weight);
        heightWheel = (VerticalTuneWheel) findViewById(R.id.wheel_selectheightorweight_height);
        weightWheel = (HorizontalTuneWheel) findViewById(R.id.wheel_selectheightorweight_weight);

        Intent intent = getIntent();
        // Any gender other than "1", including a missing extra, takes the female image and the
        // female defaults.
        boolean male = "1".equals(intent.getStringExtra("gender"));
        logoView.setImageResource(male ? R.drawable.cartoon_male : R.drawable.cartoon_female);
        heightValue = wholeNumber(intent.getStringExtra("height"), male ? "170" : "160");
        weightValue = wholeNumber(intent.getStringExtra("weight"), male ? "60" : "50");
        heightText.setText(heightValue);
        weightText.setText(weightValue);
        // parseInt cannot fail here, because wholeNumber only returns integer strings or the fixed
        // defaults.
        heightWheel.setValueAndMode(Integer.parseInt(heightValue), WHEEL_STEP);
        weightWheel.initWheel(Integer.parseInt(weightValue), WHEEL_STEP);

        heightWheel.setValueChangeListener(new VerticalTuneWheel.ValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // The listener ignores its argument and reads the wheel's current value,
                // truncating the fraction, so 171.8 becomes "171".
                heightValue = Integer.toString((int) heightWheel.getValue());
                heightText.setText(heightValue);
            }
        });
        weightWheel.setValueChangeListener(new HorizontalTuneWheel.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                weightValue = Integer.toString((int) weightWheel.getValue());
                weightText.setText(weightValue);
            }
        });

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    /** The stored value as a whole number, or the default when it is empty or not a number. */
    private String wholeNumber(String value, String defaultValue) {
        // Example: null or "" returns the default; " 172.6 " is trimmed, parses to 172.6 and
        // truncates to "172"; "abc" throws and falls back to the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.toString((int) Float.parseFloat(value.trim()));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back finishes without setResult, so the caller receives no height or weight.
            case R.id.ib_selectheightorweight_left:
                finish();
                break;
            // Returns whatever the wheels last reported, or the starting values if neither wheel
            // moved.
            case R.id.ib_selectheightorweight_right:
                Intent intent = new Intent();
                intent.putExtra("height", heightValue);
                intent.putExtra("weight", weightValue);
                setResult(RESULT_HEIGHT_WEIGHT, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
