/*
 * Second step of profile completion, where the user picks a sex stored as "1" or "2". onCreate
 * loads the latest local login record and preselects a stored choice. Tapping a row calls
 * selectSex, which keeps the sex field and both checkmarks in step. Submitting writes the choice
 * into the local record, shows the loading popup and posts the whole profile from that record. A
 * successful reply, or the skip button, moves on to page three and closes this screen.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 完善资料第二步：性别（"1" 男，"2" 女）
 */
public class PerfectInformationPageTwoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView maleCheck;
    private ImageView femaleCheck;
    private Button enterButton;

    /**
     * Empty means nothing is chosen yet; submitSex refuses to send until it holds "1" or "2".
     */
    private String sex = "";

    private Activity activity;
    /**
     * Read once in onCreate; initViews and submitInfo dereference it, so a login record must exist
     * before this screen opens.
     */
    private LoginUserInfo userInfo;

    private LoadingPopupWindow waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perfect_information_page_two);
        this.activity = this;
        // Must come before initViews, which reads the stored sex.
        userInfo = LoginUserInfoManager.getInstance(this.activity).getLatestLogin();
        initViews();
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitDialog = new LoadingPopupWindow(inflate, this.activity);
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagetwo_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagetwo_right);
        maleLayout = (LinearLayout) findViewById(R.id.linearLayout_perfectinformationpagetwo_male);
        femaleLayout = (LinearLayout) findViewById(R.id.linearLayout_perfectinformationpagetwo_female);
        maleCheck = (ImageView) findViewById(R.id.imageView_perfectinformationpagetwo_male_check);
        femaleCheck = (ImageView) findViewById(R.id.imageView_perfectinformationpagetwo_female_check);
        enterButton = (Button) findViewById(R.id.button_perfectinformationpagetwo_enter);

        // Only a stored "1" or "2" is shown; any other value, null included, leaves both rows
        // unchecked.
        if ("1".equals(userInfo.getSex()) || "2".equals(userInfo.getSex())) {
            selectSex(userInfo.getSex());
        }

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
        enterButton.setOnClickListener(this);
    }

    /**
     * Sets both icons on every call, so exactly one is checked: "1" checks male and unchecks
     * female, and "2" does the reverse.
     */
    private void selectSex(String value) {
        sex = value;
        maleCheck.setImageResource(value.equals("1") ? R.drawable.checked : R.drawable.unchecked);
        femaleCheck.setImageResource(value.equals("2") ? R.drawable.checked : R.drawable.unchecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_perfectinformationpagetwo_left:
                finish();
                break;
            // The right-hand button skips ahead without saving or sending anything.
            case R.id.ib_perfectinformationpagetwo_right:
                gotoPageThree();
                break;
            case R.id.linearLayout_perfectinformationpagetwo_male:
                selectSex("1");
                break;
            case R.id.linearLayout_perfectinformationpagetwo_female:
                selectSex("2");
                break;
            case R.id.button_perfectinformationpagetwo_enter:
                submitSex();
                break;
            default:
                break;
        }
    }

    private void submitSex() {
        if (sex.length() == 0) {
            Toast.makeText(activity, "请选择性别！", Toast.LENGTH_LONG).show();
        } else {
            // The local record is updated before the request, so the choice stays saved even if
            // the request fails.
            userInfo.setSex(sex);
            LoginUserInfoManager.getInstance(this.activity).update(userInfo);
            waitDialog.showAtLocation(enterButton, Gravity.CENTER, 0, 0);
            submitInfo();
        }
    }

    /**
     * finish() removes this step from the back stack, so going back from page three does not
     * return here.
     */
    private void gotoPageThree() {
        Intent intent = new Intent(this.activity, PerfectInformationPageThreeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends nickname, born date, city, height and weight along with sex, all from the local
     * record, so the server receives the whole profile each time.
     */
    public void submitInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "mine_update_info");
        params.put("user_guid", userInfo.getUser_guid());
        params.put("nickname", userInfo.getNickname());
        params.put("sex", userInfo.getSex());
        params.put("born_date", userInfo.getBorn_date());
        params.put("city", userInfo.getCity());
        params.put("height", userInfo.getHeight());
        params.put("weight", userInfo.getWeight());
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // The token is derived from the timestamp sent above and the user guid.
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), userInfo.getUser_guid()));
        RequestManager.getInstance(this.activity).postJson(params, ApiConstants.MINE_URL, successListener, errorListener);
    }

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            // Both listeners dismiss the popup before handling the result, so it closes on every
            // outcome.
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            if (apiResponse.isSuccess()) {
                // Only a successful save advances; otherwise the user stays here and the server's
                // error is shown.
                gotoPageThree();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            showErrorMessage("", volleyError.getMessage());
        }
    };
}
