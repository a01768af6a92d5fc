/*
 * Lets the user pick a gender and hands it back to the caller as a result. The current choice is
 * preselected from the most recent login record. Tapping either row finishes at once with result
 * code 101 and a "gender" extra of "1" or "2". The back button finishes without setting a result.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;

/**
 * 选择性别，返回 gender（"1" 男，"2" 女）
 */
public class SelectGenderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The caller must match this result code in onActivityResult, because it is not RESULT_OK.
     */
    private static final int RESULT_GENDER = 101;

    private Activity activity;
    private LinearLayout leftLayout;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView maleCheck;
    private ImageView femaleCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_gender);
        activity = this;
        initViews();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_selectgender_left);
        maleLayout = (LinearLayout) findViewById(R.id.linearLayout_selectgender_male);
        femaleLayout = (LinearLayout) findViewById(R.id.linearLayout_selectgender_female);
        maleCheck = (ImageView) findViewById(R.id.imageView_selectgender_male_check);
        femaleCheck = (ImageView) findViewById(R.id.imageView_selectgender_female_check);

        // Any sex value other than "1", including null or empty, marks female as selected, so
        // exactly one checkmark is visible.
        LoginUserInfo userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        boolean male = "1".equals(userInfo.getSex());
        // INVISIBLE rather than GONE keeps the row layout the same in both states.
        maleCheck.setVisibility(male ? View.VISIBLE : View.INVISIBLE);
        femaleCheck.setVisibility(male ? View.INVISIBLE : View.VISIBLE);

        leftLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_selectgender_left:
                finish();
                break;
            case R.id.linearLayout_selectgender_male:
                returnGender("1");
                break;
            case R.id.linearLayout_selectgender_female:
                returnGender("2");
                break;
            default:
                break;
        }
    }

    /**
     * Selecting a row returns immediately. There is no separate confirm step, and the checkmarks
     * are not updated before finishing.
     */
    private void returnGender(String gender) {
        Intent intent = new Intent();
        intent.putExtra("gender", gender);
        setResult(RESULT_GENDER, intent);
        finish();
    }
}
