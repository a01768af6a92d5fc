/*
 * Lets the user write or edit an activity's introduction text and hands it back to the screen that
 * opened this one. onCreate reads the "intro" extra before initViews runs, so the edit box can be
 * prefilled when that text is non-empty. The left button closes with no result, while the right
 * one returns the current text under the same "intro" key and finishes.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.action.hzzq.sporter.R;

public class PublishActionIntroActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout leftButton;
    private LinearLayout rightButton;

    private Activity activity;

    private String intro;

    /**
     * The caller must match this value against the resultCode it receives, because saveIntro
     * passes it to setResult in place of RESULT_OK.
     */
    private static final int RESULT_INTRO = 105;    //介绍内容回传的结果码

    private EditText introEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_action_intro);
        activity = this;

        Intent intent = getIntent();
        if(intent != null) {
            intro = intent.getStringExtra("intro");
        }

        initViews();
    }

    /**
     * 初始化窗口组件
     */
    private void initViews() {
        leftButton = (LinearLayout) findViewById(R.id.ib_publishactionintro_left);
        rightButton = (LinearLayout) findViewById(R.id.ib_publishactionintro_right);
        introEditText = (EditText) findViewById(R.id.editText_publishactionintro_name);

        // A missing or empty extra leaves the box with its layout default.
        if(!TextUtils.isEmpty(intro)) {
            introEditText.setText(intro);
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ib_publishactionintro_left:
                // No setResult here, so the caller gets RESULT_CANCELED (0) with null data and
                // keeps its old text.
                finish();
                break;
            case R.id.ib_publishactionintro_right:
                saveIntro();
                break;
        }
    }

    /**
     * 更新介绍内容
     */
    private void saveIntro() {
        // This local shadows the field; an empty box is still returned as "" with code 105, not
        // treated as a cancel.
        String intro = introEditText.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("intro", intro);
        setResult(RESULT_INTRO, intent);
        finish();
    }
}
