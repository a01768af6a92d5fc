/*
 * First step of password recovery: checks a mobile number and asks the settings endpoint to send a
 * verification code to it. On success it opens FindPasswordPageTwoActivity with the number and
 * closes itself. The number is kept in the phone field between the request and its response. A
 * loading popup covers the request and is dismissed by whichever listener answers.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordPageOneActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;

    private LinearLayout leftLayout;

    private EditText phoneEdit;

    private Button confirmButton;

    /**
     * Set by sendVerificationCode and read when the success response arrives, so it matches the
     * number that was requested.
     */
    private String phone;

    private LoadingPopupWindow waitingDialog;

    Response.Listener<JSONObject> sendCodeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            // Dismissed before checking the outcome, so every response path leaves the popup
            // closed.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            if (apiResponse.isSuccess()) {
                try {
                    // The data array is read only to check that it exists; if it is missing, the
                    // exception skips the toast and navigation, and the page stays open with
                    // nothing shown beyond the printed stack trace.
                    apiResponse.getMessage().getJSONArray("data");
                    Toast.makeText(activity, R.string.tip_verify_code_get_success, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(activity, FindPasswordPageTwoActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    // finish removes this page, so going back from page two skips it.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener sendCodeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            showErrorMessage("", volleyError.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_password_page_one);
        activity = this;
        initViews();
        initWaitingDialog();
    }

    private void initWaitingDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitingDialog = new LoadingPopupWindow(view, activity);
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_findpasswordpageone_left);
        phoneEdit = (EditText) findViewById(R.id.editText_findpasswordpageone_phone);
        confirmButton = (Button) findViewById(R.id.button_findpasswordpageone_confirm);
        leftLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_findpasswordpageone_left:
                finish();
                break;
            case R.id.button_findpasswordpageone_confirm:
                hideSoftKeyboard();
                sendVerificationCode();
                break;
            default:
                break;
        }
    }

    private void sendVerificationCode() {
        // Accepts exactly eleven digits starting with 1: 12345678901 passes, while 1234567890 (ten
        // digits) or 22345678901 fail and only a toast is shown.
        Pattern pattern = Pattern.compile("^1[0-9]{10}$");
        phone = phoneEdit.getText().toString();
        if (!pattern.matcher(phone).matches()) {
            Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            // The popup appears only once the number is valid and a request is about to go out.
            waitingDialog.showAtLocation(confirmButton, Gravity.CENTER, 0, 0);
            HashMap<String, String> map = new HashMap<>();
            map.put("actioncode", "send_verification_code");
            map.put("phonenumber", phone);
            map.put("is_reg", "0");
            String timestamp = AppUtils.getCompactDateTime();
            map.put("timestamp", timestamp);
            //注意前面的是key，后面的是value
            String sessionKey = SignUtil.scrambleKey(timestamp);
            // The token is derived from the sent timestamp and signed with the phone number, the
            // same way registration signs with the email.
            String token = SignUtil.signWithToken(sessionKey, phone);
            map.put("token", token);
            // Posted as a String map to the same settings endpoint that feedback uses.
            RequestManager.getInstance(activity).postJson(map, ApiConstants.SETTING_URL, sendCodeListener, sendCodeErrorListener);
        }
    }
}
