/*
 * Runs phone-number registration: the user requests an SMS code, the code may be filled in
 * automatically from the SMS store, and then the form is submitted. A successful register call
 * chains into login, then a profile fetch, each started from the previous request's success
 * listener. The user record is built across these steps in mUserInfo and saved twice: replaced
 * after login, updated after the profile fetch. A shared loading popup stays up from submission
 * until a failure or the profile response, and the activity finishes on a local broadcast or once
 * the closing dialog is answered.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.DeviceInfoUtil;
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册Activity
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Activity mActivity;
    private LinearLayout mLeftLayout, mVerifyLayout;
    private TextView mVerifyTitleView, mOfficialStatementView, mEmailRegisterView;
    private Button mRegisterButton;
    private EditText mVerifyCodeEdit, mPasswordEdit, mPhoneEdit;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Set to true only by a successful send-code response and never reset, so after one sent code
     * every later register attempt passes this check.
     */
    private boolean mCodeSent = false;

    private String mPhoneNumber, mVerifyCode, mPassword;

    /**
     * Registered with descendants enabled, so a change anywhere under this SMS provider URI
     * triggers the observer, and queries against it scan every stored message.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    private SmsContentObserver mSmsObserver;
    /**
     * Created on the main thread, so it is bound to the main looper and the SMS observer's
     * onChange callbacks are delivered there, on the UI thread.
     */
    public Handler mDefaultHandler = new Handler() {};
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate only admits this one action, so this comparison
            // just guards the finish call.
            if (action.equals("com.action.hzzq.DELETE_REGISTER_VIEW_ACTIVITY")) {
                finish();
            }
        }
    };

    /**
     * Because the observer delivers through the main-thread handler, no SMS callback can run
     * before this method returns, so mVerifyCodeEdit is always assigned by initViews first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        mActivity = this;
        /* 注册短信监听 */
        mSmsObserver = new SmsContentObserver(mActivity, mDefaultHandler);
        getContentResolver().registerContentObserver(SMS_INBOX, true, mSmsObserver);
        /* 注册结束Activity的广播 */
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter deleteIntentFilter = new IntentFilter();
        deleteIntentFilter.addAction("com.action.hzzq.DELETE_REGISTER_VIEW_ACTIVITY");
        mLocalBroadcastManager.registerReceiver(mFinishReceiver, deleteIntentFilter);
        initViews();
        initLoadingPopup();
    }

    /**
     * Undoes both registrations from onCreate, so neither the receiver nor the observer can reach
     * this activity after it is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mFinishReceiver);
        getContentResolver().unregisterContentObserver(mSmsObserver);
    }

    private LoadingPopupWindow mLoadingPopup;

    private void initLoadingPopup() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.pop_waitting_for, null, false);
        mLoadingPopup = new LoadingPopupWindow(layout, mActivity);
    }

    /**
     * The verification layout starts hidden. It is shown when a valid number is submitted for a
     * code and hidden again on failure or when the countdown ends.
     */
    private void initViews() {
        mLeftLayout = (LinearLayout) findViewById(R.id.ib_register_left);
        mVerifyLayout = (LinearLayout) findViewById(R.id.linearLayout_register_verify_title);
        mVerifyLayout.setVisibility(View.GONE);
        mPhoneEdit = (EditText) findViewById(R.id.editText_registe_phoneNumber);
        mPasswordEdit = (EditText) findViewById(R.id.editText_registe_password);
        mVerifyCodeEdit = (EditText) findViewById(R.id.editText_register_verify);
        mVerifyTitleView = (TextView) findViewById(R.id.textView_register_verify_title);
        mOfficialStatementView = (TextView) findViewById(R.id.textView_register_officialstatement);
        mEmailRegisterView = (TextView) findViewById(R.id.textView_register_by_email);
        mRegisterButton = (Button) findViewById(R.id.button_register_enter);
        mLeftLayout.setOnClickListener(this);
        mVerifyTitleView.setOnClickListener(this);
        mOfficialStatementView.setOnClickListener(this);
        mEmailRegisterView.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity. Requesting a code and submitting first hide the keyboard,
        // and the remaining two cases only open other screens.
        switch (v.getId()) {
            case R.id.ib_register_left:

                finish();
                break;
            case R.id.textView_register_verify_title:
                hideSoftKeyboard();
                sendVerificationCode();
                break;
            case R.id.button_register_enter:
                hideSoftKeyboard();
                register();
                break;
            case R.id.textView_register_officialstatement:
                openPrivacyPolicy();
                break;
            case R.id.textView_register_by_email:
                openEmailRegister();
                break;
        }
    }

    /*跳转到邮箱注册页面*/
    private void openEmailRegister() {
        Intent intent = new Intent(mActivity, EmailRegisterActivity.class);
        startActivity(intent);
    }

    /*打开隐私声明页面*/
    private void openPrivacyPolicy() {
        Intent intent = new Intent(mActivity, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.intent_title_yinsishengming));
        intent.putExtra("url", ApiConstants.PRIVACY_URL);
        startActivity(intent);
    }

    /*判断手机号码是否正确*/
    private boolean isValidPhoneNumber(String number) {
        // The number must be exactly 11 digits starting with 13, 15 or 18. A 15 prefix cannot be
        // followed by 4, since the class excludes 4, comma and non-digits. For example,
        // 13812345678 matches, while 15412345678 and 1381234567 do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    private void sendVerificationCode() {
        mPhoneNumber = mPhoneEdit.getText().toString();
        if (!isValidPhoneNumber(mPhoneNumber)) {
            Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            // The layout is shown before the request is sent. Both the failed-response path and
            // the error path hide it again.
            mVerifyLayout.setVisibility(View.VISIBLE);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("actioncode", "send_verification_code");
            params.put("phonenumber", mPhoneNumber);
            params.put("is_reg", "1");
            String currentTimestamp = AppUtils.getCompactDateTime();
            params.put("timestamp", currentTimestamp);
            // The same timestamp string is both sent as a parameter and fed into the signature, so
            // the two must come from this single call.
            String signature = SignUtil.signWithToken(SignUtil.scrambleKey(currentTimestamp), mPhoneNumber);
            params.put("token", signature);

            RequestManager.getInstance(mActivity).postJson(
                    params,
                    ApiConstants.SETTING_URL,
                    mSendCodeListener,
                    mSendCodeErrorListener);
        }
    }

    /**
     * 发送验证码回调
     */
    Response.Listener<JSONObject> mSendCodeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                // Marks the code as sent before starting the countdown, which unlocks register()
                // on later taps.
                mCodeSent = true;
                startCountdown();
                Toast.makeText(mActivity, R.string.tip_verify_code_get_success, Toast.LENGTH_LONG).show();
            } else {
                mVerifyLayout.setVisibility(View.GONE);
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * 发送验证码失败回调
     */
    Response.ErrorListener mSendCodeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mVerifyLayout.setVisibility(View.GONE);
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * 开始调用倒计时
     */
    int mCountdownSeconds = 30;
    public void startCountdown() {
        // Cancelling any earlier timer stops two timers from decrementing the shared counter at
        // once when a code is requested again while a countdown is running.
        mCountdownSeconds = 30;
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = new Timer();
        mCountdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so views are updated through the handler
                // instead. The message carries the current value before the decrement, so the
                // messages go 30, 29, … 0: 31 messages, with the last one about 30 seconds after
                // the start.
                mCountdownHandler.sendEmptyMessage(mCountdownSeconds--);
            }
        }, 0, 1000);
    }

    private Timer mCountdownTimer;
    /* handler发送倒计时更新秒数，处理秒数的显示 */
    private Handler mCountdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // On zero, the layout is hidden, the label is restored from a string resource and the
            // timer is stopped. The timer is non-null here because these messages only come from a
            // scheduled timer.
            if (msg.what == 0) {
                mVerifyLayout.setVisibility(View.GONE);
                mVerifyTitleView.setText(R.string.FindPasswordActivity_button_findpassword_verify);
                mCountdownTimer.cancel();
            } else {
                // Each nonzero tick shows the waiting text followed by the remaining seconds.
                mVerifyTitleView.setText(getString(R.string.RegisterActivity_button_register_verify_wait) + String.valueOf(msg.what));
            }
        }
    };

    /* 创建网络请求对象将用户输入的信息封装成请求表单 */
    private void register() {
        mPhoneNumber = mPhoneEdit.getText().toString();
        mVerifyCode = mVerifyCodeEdit.getText().toString();
        mPassword = mPasswordEdit.getText().toString();

        // The checks run in this order and the first failure shows its toast. A code must have
        // been sent, the number must be valid, the password must have at least 6 characters and
        // the code must be exactly 4 characters, which is the length the SMS autofill extracts.
        if (!mCodeSent) {
            Toast.makeText(mActivity, R.string.tip_get_verification_code, Toast.LENGTH_LONG).show();
        } else if (!isValidPhoneNumber(mPhoneNumber)) {
            Toast.makeText(mActivity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (mPassword.length() < 6) {
            Toast.makeText(mActivity, R.string.tip_the_password_wrong_length, Toast.LENGTH_LONG).show();
        } else if (mVerifyCode.length() != 4) {
            Toast.makeText(mActivity, R.string.tip_get_verification_code_length, Toast.LENGTH_LONG).show();
        } else {
            // Shown here, and every failure path further down the register, login and profile
            // chain dismisses it.
            mLoadingPopup.showAtLocation(mRegisterButton, Gravity.CENTER, 0, 0);
            // Starts from the device-info map and then adds the registration fields to it.
            HashMap<String, Object> params = DeviceInfoUtil.getDeviceInfo(mActivity);
            params.put("actioncode", "register");
            params.put("phonenumber", mPhoneNumber);
            params.put("reg_type", "mobile");
            params.put("verificationcode", mVerifyCode);
            // Only the MD5 hash of the password is sent. login() later hashes the same stored
            // mPassword, so registration and login send identical values.
            params.put("password", Md5Util.md5(mPassword));
            params.put("timezone", "");
            String currentTimestamp = AppUtils.getCompactDateTime();
            params.put("timestamp", currentTimestamp);
            params.put("city", "全国");
            String signature = SignUtil.signWithToken(SignUtil.scrambleKey(currentTimestamp), mPhoneNumber);
            params.put("token", signature);
            RequestManager.getInstance(mActivity).postJsonWithObjects(
                    params, ApiConstants.USER_URL,
                    mRegisterListener,
                    mRegisterErrorListener);

        }
    }

    /* 读取验证短信 */
    class SmsContentObserver extends ContentObserver {
        public SmsContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            readVerificationSms();
        }

    }

    public void readVerificationSms() {
        // Any exception, including a matching body shorter than 15 characters that makes substring
        // throw, is caught below and ignored, leaving the code field unchanged.
        try {
            ContentResolver contentResolver = getContentResolver();
            String[] projection = new String[]{"address,person,body,date"};
            // 600000 ms is ten minutes, so only messages received within the last ten minutes are
            // considered.
            long dateMillis = System.currentTimeMillis() - 600000L;
            // The LIKE pattern requires the body to start with the verification prefix. Because
            // the date bound is concatenated into the text, the query needs no selection
            // arguments.
            String selection = " body like '【体育课】您的验证码是%' and date >  " + dateMillis;

            // Sorting by date descending makes the first row the newest matching message.
            Cursor cursor = contentResolver.query(SMS_INBOX, projection, selection, null, "date desc");   // 按date排序查询
            if (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(cursor.getColumnIndex("address"));//手机号
                cursor.getString(cursor.getColumnIndex("person"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                Log.d("RegisterActivity.getSmsFromPhone:", "发送人：" + number + "接受时间：" + cursor.getString(cursor.getColumnIndex("date")));
                String verificationCodeHead = "【体育课】您的验证码是";
                // The prefix is 11 characters long, and the 4 characters after it are taken as the
                // code. For example, a body of the prefix followed by 1234 and more text fills in
                // 1234.
                if (body.substring(0, 11).equals(verificationCodeHead)) {
                    String verificationCode = body.substring(11, 15);
                    mVerifyCodeEdit.setText(verificationCode);
                    Log.d("RegisterActivity.getSmsFromPhone:", "自动填充验证码");
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 注册回调函数，从服务器返回数据 ，下一步login方法 ,用于注册成功接口返回数据 根据注册信息自动登录
     */
    Response.Listener<JSONObject> mRegisterListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                // now log in
                login();
            } else {
                if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                    mLoadingPopup.dismiss();
                }
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * 注册失败回调，
     */
    Response.ErrorListener mRegisterErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
            if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                mLoadingPopup.dismiss();
            }
        }
    };
    /**
     * 登录
     */
    private void login() {
        // The push client id is sent with the login and read again when the user record is built
        // after the login response.
        String getui_clientid = PushManager.getInstance().getClientid(mActivity);

        // Reuses mPhoneNumber and mPassword as captured by the latest register() call, not the
        // current field contents.
        String md5EncryptedPassword = Md5Util.md5(mPassword);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("actioncode", "login");
        params.put("getui_clientid", getui_clientid);
        params.put("phonenumber", mPhoneNumber);
        params.put("password", md5EncryptedPassword);
        String currentTimestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", currentTimestamp);
        String signature = SignUtil.signWithToken(SignUtil.scrambleKey(currentTimestamp), mPhoneNumber);
        params.put("token", signature);

        RequestManager.getInstance(mActivity).postJsonWithObjects(
                params,
                ApiConstants.USER_URL,
                mLoginListener,
                mLoginErrorListener);
    }

    /**
     * 登录回调，从服务器返回数据 ，下一步fetchUserInfo方法
     */
    Response.Listener<JSONObject> mLoginListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {

                try {
                    // Only the first data element is read. An empty array or a missing key throws
                    // JSONException, which closes the popup and shows the message.
                    JSONArray dataArray = apiResponse.getData();
                    JSONObject json = dataArray.getJSONObject(0);
                    // mUserInfo is assigned here before fetchUserInfo runs, which needs its
                    // user_guid. That call is only made from this success path.
                    mUserInfo = new LoginUserInfo();
                    mUserInfo.setUser_guid(json.getString("user_guid"));
                    mUserInfo.setUser_role(json.getString("user_role"));
                    mUserInfo.setGetui_clientid(PushManager.getInstance().getClientid(mActivity));
                    mUserInfo.setPhonenumber(mPhoneNumber);
                    mUserInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                    // The partial record is stored right after login, then updated with the
                    // profile fields once the profile fetch succeeds.
                    LoginUserInfoManager.getInstance(mActivity).replace(mUserInfo);
                    fetchUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                        mLoadingPopup.dismiss();
                    }
                    showErrorMessage("", e.getMessage());
                }
            } else {
                if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                    mLoadingPopup.dismiss();
                }
                // Unlike the other failure paths, a rejected login shows the server message as a
                // toast and not through showErrorMessage.
                Toast.makeText(mActivity, apiResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * 登录失败回调
     */
    Response.ErrorListener mLoginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.toString());
            if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                mLoadingPopup.dismiss();
            }
        }
    };
    private LoginUserInfo mUserInfo;

    /**
     * 获取用户信息
     */
    private void fetchUserInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("actioncode", "mine_info");
        params.put("user_guid", mUserInfo.getUser_guid());
        String currentTimestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", currentTimestamp);
        // Unlike the earlier requests, this one is signed with signWithSalt and keyed by the
        // user_guid returned from login instead of the phone number.
        String signature = SignUtil.signWithSalt(SignUtil.scrambleKey(currentTimestamp), mUserInfo.getUser_guid());
        params.put("token", signature);

        // then retrieve user info
        RequestManager.getInstance(mActivity).postJsonWithObjects(
                params,
                ApiConstants.MINE_URL,
                mUserInfoListener,
                mUserInfoErrorListener);
    }

    /**
     * 获取用户信息回调，注册成功的标志，跳转提示补全信息
     */
    Response.Listener<JSONObject> mUserInfoListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            // Dismissed before any outcome is handled, so the popup is closed on success and on
            // every failure below.
            if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                mLoadingPopup.dismiss();
            }
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray data = apiResponse.getData();
                    JSONObject json = data.getJSONObject(0);
                    mUserInfo.setNickname(json.getString("nickname"));
                    mUserInfo.setSex(json.getString("sex"));
                    mUserInfo.setCity(json.getString("city"));
                    mUserInfo.setLogo(json.getString("logo"));
                    mUserInfo.setLevel(json.getString("level"));
                    mUserInfo.setHeight(json.getString("height"));
                    mUserInfo.setWeight(json.getString("weight"));
                    mUserInfo.setBorn_date(json.getString("born_date"));
                    mUserInfo.setAge(json.getString("age"));
                    mUserInfo.setUser_tags(json.getString("user_tags"));
                    JSONArray attrArray = json.getJSONArray("user_attribute");
                    // Only the first user_attribute entry and its first sport entry are read. If
                    // either array is empty or missing, a JSONException goes to the catch below.
                    JSONArray detailArray = attrArray.getJSONObject(0).getJSONArray("sport");
                    JSONObject detailObject = detailArray.getJSONObject(0);
                    // Joins six attributes in the fixed order atk, def, in, out, pow, tec, for
                    // example "5,3,4,2,6,1". Anything that splits this string must use the same
                    // order.
                    mUserInfo.setUser_attack(
                            detailObject.getString("attr_atk") + "," +
                                    detailObject.getString("attr_def") + "," +
                                    detailObject.getString("attr_in") + "," +
                                    detailObject.getString("attr_out") + "," +
                                    detailObject.getString("attr_pow") + "," +
                                    detailObject.getString("attr_tec"));
                    // Applies the profile fields to the record already stored by replace after
                    // login.
                    LoginUserInfoManager.getInstance(mActivity).update(mUserInfo);

                    // Both broadcasts go out before the dialog appears, so their receivers
                    // elsewhere act as soon as the profile is saved, whichever button the user
                    // later picks.
                    Intent updateFragmentIntent = new Intent();
                    updateFragmentIntent.setAction("com.action.hzzq.UPDATE_FRAGMENT");
                    mLocalBroadcastManager.sendBroadcast(updateFragmentIntent);

                    Intent deleteLoginistent = new Intent();
                    deleteLoginistent.setAction("com.action.hzzq.DELETE_LOGIN_VIEW_ACTIVITY");
                    mLocalBroadcastManager.sendBroadcast(deleteLoginistent);

                    // Both buttons close the dialog and finish this activity. Only the positive
                    // button first opens the profile completion page.
                    MessageDialogHelper dialog = new MessageDialogHelper(mActivity);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(mActivity, PerfectInformationPageOneActivity.class);
                            startActivity(intent);
                            dialog.cancel();
                            finish();
                        }
                    });
                    dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    });
                    dialog.show(getResources().getString(R.string.dialog_perfect_personal_data_text));


                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorMessage("", e.getMessage());
                }

            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * 获取用户信息失败回调
     */
    Response.ErrorListener mUserInfoErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // The loading popup is dismissed after the message is shown. The user record saved
            // after login stays stored without profile fields.
            showErrorMessage("", error.getMessage());
            if (mLoadingPopup != null && mLoadingPopup.isShowing()) {
                mLoadingPopup.dismiss();
            }
        }
    };

}
