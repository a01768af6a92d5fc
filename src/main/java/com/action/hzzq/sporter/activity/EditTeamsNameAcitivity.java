/*
 * Lets the user edit a team name passed in the team_name extra and returns it to the caller. It
 * reuses the act_edit_username layout and relabels it in initViews. The right bar button hides the
 * keyboard, validates the name, and returns it under team_name with result code 102. The left
 * button closes with no result set.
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
 * 编辑球队名称
 *
 */
public class EditTeamsNameAcitivity extends BaseActivity implements OnClickListener {

    private LinearLayout leftButton;
    private LinearLayout rightButton;

    private EditText nameEdit;
    private TextView titleText;
    private TextView saveText;

    private Activity activity;
    private String teamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_username);
        activity = EditTeamsNameAcitivity.this;

        Intent intent = getIntent();
        if (null != intent) {
            teamName = intent.getStringExtra("team_name");
        }


        initViews();

    }

    /**
     * init all views
     */
    private void initViews() {

        leftButton = (LinearLayout) findViewById(R.id.ib_editusername_left);
        rightButton = (LinearLayout) findViewById(R.id.ib_editusername_right);
        titleText = (TextView) findViewById(R.id.textView_editname_title);
        saveText = (TextView) findViewById(R.id.tv_load_course);
        nameEdit = (EditText) findViewById(R.id.editText_editname_name);

        // Labels are set in code to adapt the shared username layout to team names.
        titleText.setText("请输入球队名称");
        nameEdit.setText(teamName);
        saveText.setText("修改球队名称");

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ib_editusername_left:
                finish();
                break;

            case R.id.ib_editusername_right:

                // The keyboard is hidden before validation, so it closes whether the save succeeds
                // or a toast shows.
                hideSoftKeyboard();
                saveTeamName();
                break;

            default:
                break;
        }

    }

    public void saveTeamName() {

        String name = nameEdit.getText().toString();

        // Empty names are refused, then names over 15 characters; a 16-character name shows the
        // too-long toast and the screen stays open.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity, "球队名称不能为空！", Toast.LENGTH_LONG).show();
        } else {

            if (name.length() > 15) {
                Toast.makeText(activity, "球队名称太长！", Toast.LENGTH_LONG).show();
            } else {

                Intent intent = new Intent();
                intent.putExtra("team_name", name);
                // Result code 102 with the key team_name is what the caller reads in its result
                // handling.
                setResult(102, intent);
                finish();

            }

        }
    }
}
