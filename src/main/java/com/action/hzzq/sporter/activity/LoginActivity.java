/*
 * Signs a user in with a phone number or email and a password, using two chained server calls.
 * login() validates the input, shows the loading popup and posts the login request. loginListener
 * stores a new LoginUserInfo through LoginUserInfoManager.replace and calls fetchUserInfo; its
 * userInfoListener fills in the profile, saves it with update, broadcasts UPDATE_FRAGMENT locally
 * and closes the screen. The account, isEmail and userInfo fields carry state from the first
 * request to the two listeners, and errorListener serves both requests.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity：手机号或邮箱 + 密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so the listener objects can use it as their Context.
     */
    private Activity activity;
    private LinearLayout leftLayout;
    private EditText accountEdit, passwordEdit;
    private Button loginButton;
    private TextView registerView, findPasswordView;
    private LoadingPopupWindow loadingPopup;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set in login() and read later by loginListener, so the stored account matches what was sent
     * even if the fields are edited during the request.
     */
    private String account, password;
    private boolean isEmail;
    /**
     * Created by loginListener and completed by userInfoListener; fetchUserInfo reads its
     * user_guid, so it may run only after loginListener has set it.
     */
    private LoginUserInfo userInfo;

    /**
     * Closes the screen when a DELETE_LOGIN_VIEW_ACTIVITY broadcast arrives; the action check
     * ignores any other intent.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.DELETE_LOGIN_VIEW_ACTIVITY.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        activity = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // activity.
        localBroadcastManager.registerReceiver(finishReceiver,
                new IntentFilter(AppConstants.DELETE_LOGIN_VIEW_ACTIVITY));
        initViews();
        // The popup is built once and reused for every attempt.
        View layout = getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingPopup = new LoadingPopupWindow(layout, activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(finishReceiver);
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_login_left);
        accountEdit = (EditText) findViewById(R.id.editText_login_account);
        passwordEdit = (EditText) findViewById(R.id.editText_login_password);
        loginButton = (Button) findViewById(R.id.button_login_enter);
        registerView = (TextView) findViewById(R.id.textView_login_register);
        findPasswordView = (TextView) findViewById(R.id.textView_login_findpassword);
        leftLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        findPasswordView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_login_left:
                finish();
                break;
            case R.id.button_login_enter:
                hideSoftKeyboard();
                login();
                break;
            case R.id.textView_login_register:
                startActivity(new Intent(activity, RegisterActivity.class));
                break;
            case R.id.textView_login_findpassword:
                startActivity(new Intent(activity, FindPasswordPageOneActivity.class));
                break;
        }
    }

    private boolean isValidPhoneNumber(String number) {
        // Accepts exactly 11 digits: 13 or 18 followed by any digit, or 15 followed by any digit
        // but 4, then eight more digits. So 13 plus nine digits passes, and 154 plus eight digits
        // does not.
        return Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$").matcher(number).matches();
    }

    private boolean isValidEmail(String email) {
        // Requires one or more alphanumeric groups, each optionally ended by a single separator
        // character, then @, then one or more domain labels each ending in a dot, and a final
        // label of at least two letters.
        return Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")
                .matcher(email).matches();
    }

    private void login() {
        // Only the account is trimmed; the password is used exactly as typed, spaces included.
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        // Any @ selects the email path, so an entry like "abc@" is checked against the email
        // pattern and rejected there, not as a phone number.
        isEmail = account.contains("@");

        if (isEmail && !isValidEmail(account)) {
            Toast.makeText(activity, "请输入正确的邮箱格式", Toast.LENGTH_LONG).show();
        } else if (!isEmail && !isValidPhoneNumber(account)) {
            Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (password.length() < 6) {
            Toast.makeText(activity, R.string.tip_the_password_wrong_length, Toast.LENGTH_LONG).show();
        } else {
            // Shown before posting. Each failure path in the listeners dismisses it; on success it
            // stays up until the second request answers.
            loadingPopup.showAtLocation(loginButton, Gravity.CENTER, 0, 0);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("actioncode", "login");
            // The device's push client id from PushManager goes with the login and is stored again
            // in the local record on success.
            params.put("getui_clientid", PushManager.getInstance().getClientid(activity));
            // Sent under the phonenumber key for both phone numbers and emails.
            params.put("phonenumber", account);
            // The password is sent only as its Md5Util.md5 digest.
            params.put("password", Md5Util.md5(password));
            String timestamp = AppUtils.getCompactDateTime();
            params.put("timestamp", timestamp);
            // The token is built from the same timestamp string sent above and the account, so
            // both must come from one call to getCompactDateTime.
            params.put("token", SignUtil.signWithToken(SignUtil.scrambleKey(timestamp), account));
            RequestManager.getInstance(activity).postJson(params, ApiConstants.USER_URL,
                    loginListener, errorListener);
        }
    }

    private void dismissLoading() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    // Only the first element of the data array is read; an empty array throws
                    // JSONException and goes to the catch below.
                    JSONObject json = apiResponse.getData().getJSONObject(0);
                    userInfo = new LoginUserInfo();
                    userInfo.setUser_guid(json.getString("user_guid"));
                    userInfo.setUser_role(json.getString("user_role"));
                    userInfo.setGetui_clientid(PushManager.getInstance().getClientid(activity));
                    if (isEmail) {
                        userInfo.setEmail(account);
                    } else {
                        userInfo.setPhonenumber(account);
                    }
                    userInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                    // replace stores the new record before the profile call, so it exists even if
                    // that call later fails.
                    LoginUserInfoManager.getInstance(activity).replace(userInfo);
                    // The popup stays up here: fetchUserInfo chains the second request, and
                    // userInfoListener dismisses the popup.
                    fetchUserInfo();
                } catch (JSONException e) {
                    dismissLoading();
                    // Parse errors are shown with an empty error code.
                    showErrorMessage("", e.getMessage());
                }
            } else {
                dismissLoading();
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    /**
     * Shared by the login and profile requests; a network failure on either hides the popup and
     * shows Volley's message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            dismissLoading();
            showErrorMessage("", error.getMessage());
        }
    };

    private void fetchUserInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "mine_info");
        // userInfo must already hold the guid set by loginListener.
        params.put("user_guid", userInfo.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // Unlike the login request, this token uses signWithSalt over the guid.
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), userInfo.getUser_guid()));
        RequestManager.getInstance(activity).postJson(params, ApiConstants.MINE_URL,
                userInfoListener, errorListener);
    }

    Response.Listener<JSONObject> userInfoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Dismissed first, so every outcome below, success or error, hides the popup.
            dismissLoading();
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray data = apiResponse.getData();
                    JSONObject json = data.getJSONObject(0);
                    userInfo.setNickname(json.getString("nickname"));
                    userInfo.setSex(json.getString("sex"));
                    userInfo.setCity(json.getString("city"));
                    userInfo.setLogo(json.getString("logo"));
                    userInfo.setLevel(json.getString("level"));
                    userInfo.setHeight(json.getString("height"));
                    userInfo.setWeight(json.getString("weight"));
                    userInfo.setBorn_date(json.getString("born_date"));
                    userInfo.setAge(json.getString("age"));
                    userInfo.setUser_tags(json.getString("user_tags"));
                    // Reads the first sport of the first attribute entry; any missing level throws
                    // JSONException.
                    JSONObject detail = json.getJSONArray("user_attribute").getJSONObject(0)
                            .getJSONArray("sport").getJSONObject(0);
                    // Stored as six comma-joined values in the order atk, def, in, out, pow, tec;
                    // values 3, 4, 5, 6, 7 and 8 become "3,4,5,6,7,8".
                    userInfo.setUser_attack(
                            detail.getString("attr_atk") + "," +
                                    detail.getString("attr_def") + "," +
                                    detail.getString("attr_in") + "," +
                                    detail.getString("attr_out") + "," +
                                    detail.getString("attr_pow") + "," +
                                    detail.getString("attr_tec"));
                    // update saves the completed profile over the record stored at login.
                    LoginUserInfoManager.getInstance(activity).update(userInfo);
                } catch (JSONException e) {
                    showErrorMessage("", e.getMessage());
                    // On a parse error the profile is not saved, no broadcast goes out and the
                    // screen stays open; the record stored at login remains.
                    return;
                }
                // Sent only after the profile is saved, so receivers that read the local record
                // see the new data.
                localBroadcastManager.sendBroadcast(new Intent(AppConstants.UPDATE_FRAGMENT));
                Toast.makeText(activity, R.string.tip_login_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
}
