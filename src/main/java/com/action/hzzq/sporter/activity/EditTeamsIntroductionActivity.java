/*
 * Lets the user edit a team introduction passed in the team_introduce extra and hands the edited
 * text back to the caller. onCreate reads the extra before initViews puts it into the edit box.
 * The right bar button validates the text and, if it passes, returns it under the same key with
 * result code 101. The left button closes with no result set.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;

/**
 * 编辑球队介绍页
 *
 */
public class EditTeamsIntroductionActivity extends BaseActivity implements OnClickListener {

    private LinearLayout leftButton;
    private LinearLayout rightButton;

    private EditText introEdit;
    private TextView titleText;
    private TextView descriptionText;

    private Activity activity;
    private String introduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_introduction);
        activity = EditTeamsIntroductionActivity.this;
        Intent intent = getIntent();

        // With no extra, introduction stays null and the edit box starts empty.
        if (null != intent) {
            introduction = intent.getStringExtra("team_introduce");
        }

        initViews();

    }

    /**
     * init all view
     */
    private void initViews() {

        leftButton = (LinearLayout) findViewById(R.id.ib_editintroduction_left);
        rightButton = (LinearLayout) findViewById(R.id.ib_editintroduction_right);
        titleText = (TextView) findViewById(R.id.tv_load_course);
        descriptionText = (TextView) findViewById(R.id.textView_editintroduction_title);
        introEdit = (EditText) findViewById(R.id.editText_editintroduction_name);

        // The shared edit layout gets its title and hint text set here for the team introduction
        // case.
        titleText.setText(getString(R.string.action_modify_team_intro));
        descriptionText.setText(getString(R.string.textview_update_teamdata_edit_introduction_intro));
        introEdit.setText(introduction);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ib_editintroduction_left:
                finish();
                break;
            case R.id.ib_editintroduction_right:
                saveIntroduction();
                break;

            default:
                break;
        }

    }

    /**
     * 保存介绍文字
     */
    private void saveIntroduction() {

        String content = introEdit.getText().toString();

        // Empty text is rejected first, then text over 200 characters. The length counts UTF-16
        // units, so 201 Chinese characters fail while 200 pass.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, "球队介绍不能为空！", Toast.LENGTH_LONG).show();
        } else {

            if (content.length() > 200) {
                Toast.makeText(activity, "球队介绍太长！", Toast.LENGTH_LONG).show();
            } else {

                Intent intent = new Intent();
                intent.putExtra("team_introduce", content);
                // Result code 101 and the key team_introduce are what the caller checks to read
                // the new text.
                setResult(101, intent);
                finish();

            }

        }

    }
}
