/*
 * Registers a new account with an email address and password, then signs in with the same
 * credentials and loads the profile, as a chain of three network requests. Each success listener
 * starts the next request: register, then login, then fetchUserInfo. The email and password
 * fields, set in register, are reused by login. userInfo is created when login succeeds, then
 * filled by the profile response and saved. A loading popup shown at the start stays up through
 * the chain and is dismissed on any failure or when the profile response arrives.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.DeviceInfoUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private LinearLayout leftLayout;
    private Button enterButton;
    private TextView statementText;

    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * Captured from the inputs by register and read again by login, so login sends what was
     * registered even if the fields are edited while requests run.
     */
    private String email;
    private String password;

    /**
     * Null until login succeeds; fetchUserInfo and mineInfoListener both rely on the instance
     * created there.
     */
    private LoginUserInfo userInfo;

    private LoadingPopupWindow waitingDialog;

    private LocalBroadcastManager broadcastManager;

    /**
     * A successful register does not dismiss the loading popup, because login starts straight away
     * and the popup covers the whole chain.
     */
    Response.Listener<JSONObject> registerListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                login();
            } else {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener registerErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            showErrorMessage("", volleyError.getMessage());
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * Builds a partial login record from the first element of the data array: guid, role, the push
     * client id and the typed email, stamped with the current time. replace stores it before the
     * profile is fetched, so a record exists even if the profile step later fails. An empty data
     * array makes getJSONObject(0) throw, and the catch turns that into an error message.
     */
    Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray jsonArray = apiResponse.getData();
                    JSONObject userObject = jsonArray.getJSONObject(0);
                    userInfo = new LoginUserInfo();
                    userInfo.setUser_guid(userObject.getString("user_guid"));
                    userInfo.setUser_role(userObject.getString("user_role"));
                    userInfo.setGetui_clientid(PushManager.getInstance().getClientid(activity));
                    userInfo.setEmail(email);
                    userInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                    LoginUserInfoManager.getInstance(activity).replace(userInfo);
                    fetchUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    showErrorMessage("", e.getMessage());
                }

            } else {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    waitingDialog.dismiss();
                }
                // Unlike the register failure path, a login failure shows only the server's
                // message in a toast, without the error code.
                Toast.makeText(activity, apiResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            showErrorMessage("", volleyError.toString());
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    };


    Response.Listener<JSONObject> mineInfoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            // The popup is dismissed first because this is the last request of the chain, whatever
            // its outcome.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray jsonArray = apiResponse.getData();
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Profile fields are copied onto the userInfo built by loginListener; any
                    // missing key throws JSONException before update runs, leaving the stored
                    // record as replace wrote it.
                    userInfo.setNickname(jsonObject.getString("nickname"));
                    userInfo.setSex(jsonObject.getString("sex"));
                    userInfo.setCity(jsonObject.getString("city"));
                    userInfo.setLogo(jsonObject.getString("logo"));
                    userInfo.setLevel(jsonObject.getString("level"));
                    userInfo.setHeight(jsonObject.getString("height"));
                    userInfo.setWeight(jsonObject.getString("weight"));
                    userInfo.setBorn_date(jsonObject.getString("born_date"));
                    userInfo.setAge(jsonObject.getString("age"));
                    userInfo.setUser_tags(jsonObject.getString("user_tags"));
                    JSONArray attriButeArray = jsonObject.getJSONArray("user_attribute");
                    // Only the first entry of user_attribute and, within it, the first sport entry
                    // are read.
                    JSONObject sportAttributeObject = attriButeArray.getJSONObject(0);
                    JSONArray sportArray = sportAttributeObject.getJSONArray("sport");
                    JSONObject sportObject = sportArray.getJSONObject(0);
                    // Six values are joined with commas in the fixed key order attr_atk, attr_def,
                    // attr_in, attr_out, attr_pow, attr_tec; for example values 5, 3, 4, 2, 6 and
                    // 7 are stored as 5,3,4,2,6,7.
                    userInfo.setUser_attack(sportObject.getString("attr_atk")+","
                            +sportObject.getString("attr_def")+","
                            +sportObject.getString("attr_in")+","
                            +sportObject.getString("attr_out")+","
                            +sportObject.getString("attr_pow")+","
                            +sportObject.getString("attr_tec"));
                    LoginUserInfoManager.getInstance(activity).update(userInfo);
                    // These in-process broadcasts are sent only after update, so any receiver that
                    // reloads the login record reads the completed profile.
                    Intent broadcastUpdateFragment = new Intent();
                    broadcastUpdateFragment.setAction("com.action.hzzq.UPDATE_FRAGMENT");
                    broadcastManager.sendBroadcast(broadcastUpdateFragment);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.action.hzzq.DELETE_LOGIN_VIEW_ACTIVITY");
                    broadcastManager.sendBroadcast(broadcastIntent);
                    Intent broadIntent = new Intent();
                    broadIntent.setAction("com.action.hzzq.DELETE_REGISTER_VIEW_ACTIVITY");
                    broadcastManager.sendBroadcast(broadIntent);
                    // The dialog closes this screen whichever button is pressed; the positive
                    // button also opens PerfectInformationPageOneActivity first.
                    MessageDialogHelper messageDialogHelper = new MessageDialogHelper(activity);
                    messageDialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(activity, PerfectInformationPageOneActivity.class);
                            startActivity(intent);
                            dialogInterface.cancel();
                            finish();
                        }
                    });
                    messageDialogHelper.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                            finish();
                        }
                    });
                    messageDialogHelper.show(getResources().getString(R.string.dialog_perfect_personal_data_text));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The popup was already dismissed at the top of this listener, so only the
                    // message remains to show.
                    showErrorMessage("", e.getMessage());
                }

            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener mineInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            showErrorMessage("", volleyError.getMessage());
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * broadcastManager and the popup must exist before register can run, because the listeners use
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_email_register);
        activity = this;
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        initViews();
        initWaitingDialog();
    }

    /**
     * The popup is built once per activity and reused for every attempt.
     */
    private void initWaitingDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitingDialog = new LoadingPopupWindow(view, activity);
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.linearlayout_email_register_left);
        enterButton = (Button) findViewById(R.id.button_email_register_enter);
        statementText = (TextView) findViewById(R.id.textView_email_register_officialstatement);
        emailEdit = (EditText) findViewById(R.id.editText_email_register_user_email);
        passwordEdit = (EditText) findViewById(R.id.editText_email_register_password);
        leftLayout.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        statementText.setOnClickListener(this);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.intent_title_yinsishengming));
        intent.putExtra("url", ApiConstants.PRIVACY_URL);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_email_register_left:
                finish();
                break;
            case R.id.button_email_register_enter:
                hideSoftKeyboard();
                register();
                break;
            case R.id.textView_email_register_officialstatement:
                openPrivacyPolicy();
                break;
            default:
                break;
        }
    }

    //邮箱验证的规则
    private boolean isValidEmail(String email) {
        boolean isValid = false;
        String expression = "^([a-z0-9A-Z]+[-|\\.]?)+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    private void register() {
        email = emailEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (!isValidEmail(email)) {
            Toast.makeText(activity, "请输入正确的邮箱格式" , Toast.LENGTH_LONG).show();
        } else if (password.length() < 6) {
            Toast.makeText(activity, R.string.tip_the_password_wrong_length, Toast.LENGTH_LONG).show();
        }
        else if(email.length()<7){
            Toast.makeText(activity, R.string.tip_the_email_wrong_length, Toast.LENGTH_LONG).show();
        }
        else {
            // The popup is shown only when a request is actually sent; each failure listener
            // dismisses it.
            waitingDialog.showAtLocation(enterButton, Gravity.CENTER, 0, 0);
            // The register request starts from the device info map and adds its own fields; the
            // email goes under phonenumber with reg_type email, and only the MD5 of the password
            // is sent.
            HashMap<String, Object> map = DeviceInfoUtil.getDeviceInfo(activity);
            map.put("actioncode", "register");
            map.put("phonenumber", email);
            map.put("verificationcode", "");
            map.put("reg_type", "email");
            map.put("password", Md5Util.md5(password));
            map.put("timezone", "");
            // One timestamp value is both sent and used to derive the token, so the two come from
            // the same call.
            String timestamp = AppUtils.getCompactDateTime();
            map.put("timestamp", timestamp);
            //注意前面的是key，后面的是value
            map.put("city", "全国");
            String sessionKey = SignUtil.scrambleKey(timestamp);
            String token = SignUtil.signWithToken(sessionKey, email);
            map.put("token", token);
            RequestManager.getInstance(activity).postJsonWithObjects(map, ApiConstants.USER_URL, registerListener, registerErrorListener);
        }
    }

    /**
     * Called only from registerListener after a successful register, reusing the stored email and
     * password; unlike register it sends the push client id instead of the device info map.
     */
    private void login() {
        String getuiClientId = PushManager.getInstance().getClientid(activity);
        String passwordMd5 = Md5Util.md5(password);
        HashMap<String, Object> map = new HashMap<>();
        map.put("actioncode", "login");
        map.put("getui_clientid", getuiClientId);
        map.put("phonenumber", email);
        map.put("password", passwordMd5);
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        String sessionKey = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithToken(sessionKey, email);
        map.put("token", token);
        RequestManager.getInstance(activity).postJsonWithObjects(map, ApiConstants.USER_URL, loginListener, loginErrorListener);
    }

    /**
     * Needs userInfo set by loginListener; this token is signed with the user guid through
     * signWithSalt rather than with the email.
     */
    private void fetchUserInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("actioncode", "mine_info");
        map.put("user_guid", userInfo.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        String sessionKey = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(sessionKey, userInfo.getUser_guid());
        map.put("token", token);
        RequestManager.getInstance(activity).postJsonWithObjects(map, ApiConstants.MINE_URL, mineInfoListener, mineInfoErrorListener);
    }
}
