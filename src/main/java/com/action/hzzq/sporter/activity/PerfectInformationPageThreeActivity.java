/*
 * Lets the user pick a birth date, saves it with the derived age, and then opens page four. A date
 * dialog calls onDateSelected, which computes the age with calculateAge and accepts only dates
 * that give an age of zero or more. Confirming copies the date and age into the cached
 * LoginUserInfo, persists it, and posts the full profile under the loading popup. A successful
 * reply opens page four, and the right button skips there directly.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mimefen.dateselector.widget.DateSelectorDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PerfectInformationPageThreeActivity extends BaseActivity
        implements View.OnClickListener, DateSelectorDialog.OnDateSelectedListener {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout centerLayout;
    private TextView dateText;
    private SimpleDraweeView logoView;
    private Button enterButton;

    /**
     * bornDate and age are set together, only in onDateSelected, and hasBornDate records that an
     * accepted date exists.
     */
    private String bornDate;
    private String age;
    private boolean hasBornDate = false;

    private Activity activity;
    private LoginUserInfo userInfo;
    private DateSelectorDialog dateSelector;

    private LoadingPopupWindow waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perfect_information_page_three);
        this.activity = this;
        userInfo = LoginUserInfoManager.getInstance(this.activity).getLatestLogin();
        initViews();
        initWaitDialog();
    }

    private void initWaitDialog() {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitDialog = new LoadingPopupWindow(inflate, this.activity);
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagethree_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagethree_right);
        dateText = (TextView) findViewById(R.id.textView_perfectinformationpagethree_date);
        logoView = (SimpleDraweeView) findViewById(R.id.imageView_perfectinformationpagethree_logo);
        enterButton = (Button) findViewById(R.id.button_perfectinformationpagethree_enter);
        centerLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagethree_center);

        // Shows the avatar URL stored in the login record.
        Uri uri = Uri.parse(userInfo.getLogo());
        logoView.setImageURI(uri);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        logoView.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_perfectinformationpagethree_left:
                finish();
                break;
            // The right button skips to page four without saving a date.
            case R.id.ib_perfectinformationpagethree_right:
                gotoPageFour();
                finish();
                break;
            case R.id.ib_perfectinformationpagethree_center:
                showDateSelector();
                break;
            case R.id.button_perfectinformationpagethree_enter:
                submitBornDate();
                break;
            default:
                break;
        }
    }

    private void submitBornDate() {
        // Without an accepted date the user only sees a toast. Nothing is saved or sent.
        if (!hasBornDate) {
            Toast.makeText(activity, "请选择出生年月！", Toast.LENGTH_LONG).show();
        } else {
            // The local record is updated before the request, so submitInfo reads the new date
            // from userInfo. The record stays changed even if the request fails.
            userInfo.setBorn_date(bornDate);
            userInfo.setAge(age);
            LoginUserInfoManager.getInstance(this.activity).update(userInfo);
            waitDialog.showAtLocation(enterButton, Gravity.CENTER, 0, 0);
            submitInfo();
        }
    }

    private void gotoPageFour() {
        Intent intent = new Intent(this.activity, PerfectInformationPageFourActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * The dialog is created once and reused. Each time it opens, it is preset to the birth date
     * stored in the record.
     */
    private void showDateSelector() {
        if (dateSelector == null) {
            dateSelector = DateSelectorDialog.create(this);
            dateSelector.setOnDateSelectedListener((DateSelectorDialog.OnDateSelectedListener) this);
        }
        dateSelector.getDateSelectorWheelView().setDateSelectorWheelViewTime(userInfo.getBorn_date());
        dateSelector.show();
    }

    @Override
    public void onDateSelected(String time) {
        // A negative age means the date is after today, and it is rejected with a toast. An age of
        // 0 is accepted.
        String newAge = calculateAge(time);
        if (Integer.parseInt(newAge) >= 0) {
            bornDate = time;
            age = newAge;
            dateText.setText(time);
            hasBornDate = true;
        } else {
            Toast.makeText(activity, R.string.textview_selectage_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts whole years between a "yyyy-MM-dd" date and now: the year difference, minus one if
     * this year's birthday has not come yet. It returns "" if parsing fails. Example: birth month
     * 6 day 15, today month 6 day 14, with a year difference of 24. The months are equal and 14 <
     * 15, so the result is 23.
     */
    public String calculateAge(String str) {
        String data = "";
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date birthday = formatter.parse(str);
            Calendar cal = Calendar.getInstance();
            if (cal.before(birthday)) {
            }

            // Today's fields are read before cal is reused for the birthday, because setTime
            // overwrites them.
            int yearNow = cal.get(Calendar.YEAR);
            int monthNow = cal.get(Calendar.MONTH);
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(birthday);

            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH);
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
            int age = yearNow - yearBirth;

            // Both months are zero-based Calendar values, so they compare directly. An earlier
            // month subtracts one. The same month subtracts one only when today's day is before
            // the birth day.
            if (monthNow <= monthBirth) {
                if (monthNow == monthBirth) {
                    if (dayOfMonthNow < dayOfMonthBirth) {
                        age--;
                    }
                } else {
                    age--;
                }
            }
            Log.d("data", String.valueOf(age));
            data = String.valueOf(age);
            return data;
        } catch (Exception e) {
            return data;
        }
    }

    /**
     * Posts the full profile. born_date comes from userInfo, which submitBornDate has just
     * updated. The age field is not sent.
     */
    public void submitInfo() {
        Map<String, String> params = new HashMap<>();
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
        String secrect = SignUtil.scrambleKey(timestamp);
        params.put("token", SignUtil.signWithSalt(secrect, userInfo.getUser_guid()));
        RequestManager.getInstance(this.activity).postJson(params, ApiConstants.MINE_URL, successListener, errorListener);
    }

    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            if (apiResponse.isSuccess()) {
                // On success, gotoPageFour opens the next page and finishes this one.
                gotoPageFour();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * Called on a network or HTTP failure. It closes the popup and passes an empty error code with
     * the Volley message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            showErrorMessage("", volleyError.getMessage());
        }
    };

}
