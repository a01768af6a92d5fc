/*
 * Binds a mobile number to the logged-in user in two network steps: request an SMS code for the
 * entered number, then submit number, code and password for that user. The verify-code tap posts
 * the send request; only its success sets codeSent and starts a 30-second Timer, whose ticks reach
 * the UI through countdownHandler. Submission is checked locally first, then sent with a loading
 * popup shown. On success the stored "auth_mobile" record is marked bound, a local broadcast is
 * sent and the screen closes. Meanwhile an SMS content observer fills the code field when a
 * matching message arrives.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.SafetyManagementManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.SafetyManagementInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BindingPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so the anonymous listeners below can pass the activity as a Context, since inside them
     * `this` is the listener object.
     */
    private Activity activity;

    private LinearLayout backLayout;
    private LinearLayout verifyTitleLayout;//获取验证码提示layout
    private EditText phoneEditText;//手机号码EditText
    private EditText passwordEditText;//密码EditText
    private EditText verifyCodeEditText;//四位验证码
    /**
     * Serves as both the tap target that requests a code and the label that shows the countdown.
     */
    private TextView verifyTextView;
    private TextView privacyTextView;//《官方声明》
    private Button submitButton;

    private String phoneNumber;//手机号码
    private String verificationCode;//验证码
    private String password;//密码
    private SmsObserver smsObserver;
    private LoadingPopupWindow loadingPopup;

    private Timer countdownTimer;

    /**
     * Only the send-code success callback sets this to true, and nothing resets it, so one
     * successful request unlocks submission for the rest of the activity's life.
     */
    private boolean codeSent = false;// 验证码是否发出

    private Uri smsUri = Uri.parse("content://sms/");

    // 发送验证码网络访问回调
    Response.Listener<JSONObject> sendCodeListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // A server-side failure is handled like a network failure: the hint layout shown by
            // sendVerifyCode is hidden again and no countdown starts.
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                codeSent = true;
                startCountdown();
                Toast.makeText(activity, R.string.tip_verify_code_get_success, Toast.LENGTH_LONG).show();
            } else {
                verifyTitleLayout.setVisibility(View.GONE);
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    // 发送验证码网络访问失败回调
    Response.ErrorListener sendCodeErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            verifyTitleLayout.setVisibility(View.GONE);
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * Written by the Timer thread through the post-decrement in startCountdown and reset to 30 on
     * each new countdown.
     */
    int countdownSeconds = 30;
    /**
     * Created on the main thread, so messages sent from the Timer thread are handled where views
     * may be touched; msg.what carries the seconds left.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The tick that carries 0 is the last: it restores the request label, hides the hint
            // and stops the timer.
            if (msg.what == 0) {
                verifyTitleLayout.setVisibility(View.GONE);
                verifyTextView.setText(R.string.FindPasswordActivity_button_findpassword_verify);

                countdownTimer.cancel();
            } else {
                // For example, a message with what = 12 shows the wait text followed by "12";
                // counting from 30 down to 1 fills the first 30 seconds.
                verifyTextView.setText(getString(R.string.RegisterActivity_button_register_verify_wait) + String.valueOf(msg.what));
            }
        }
    };
    private LoginUserInfo loginUserInfo;
    private LocalBroadcastManager localBroadcastManager;

    // 绑定手机网络访问回调
    Response.Listener<JSONObject> bindListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The popup is dismissed before the result is checked, so it closes on both success
            // and server error.
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                Toast.makeText(activity, "绑定成功", Toast.LENGTH_LONG).show();
                // The local safety record is updated only if one already exists for this user and
                // type; otherwise nothing is written and the broadcast still goes out.
                SafetyManagementInfo safetyManagementInfo = SafetyManagementManager.getInstance(activity).findByUserGuidAndType(loginUserInfo.getUser_guid(), "auth_mobile");
                if (safetyManagementInfo != null) {
                    safetyManagementInfo.setIs_bind("1");
                    SafetyManagementManager.getInstance(activity).update(safetyManagementInfo);
                }
                Intent intent = new Intent();
                // Sent through LocalBroadcastManager, so only receivers in this app registered for
                // this action see it, letting the safety list refresh.
                intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_SAFETY_LIST");
                localBroadcastManager.sendBroadcast(intent);
                finish();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    // 绑定手机网络访问失败回调
    Response.ErrorListener bindErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network failures carry no error code, so an empty string is passed as the code.
            showErrorMessage("", error.getMessage());
            if (loadingPopup != null && loadingPopup.isShowing()) {
                loadingPopup.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容
        setContentView(R.layout.act_bindingphone);
        activity = this;

        // Read once here; its user guid is used when submitting and when the success path updates
        // the safety record.
        loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        // 监听短信，自动填充验证码
        smsObserver = new SmsObserver(activity, handler);
        // The observer is attached to the whole SMS provider tree, because notifyForDescendants is
        // true, and it stays attached until onDestroy.
        this.getContentResolver().registerContentObserver(smsUri, true, smsObserver);

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // inflate控件
        bindViews();
        // 创建loading弹窗
        createWaitingPopup();
    }

    @Override
    protected void onDestroy() {
        // Unregistering, cancelling the timer and clearing queued countdown messages ensure no
        // callback updates views of a destroyed activity.
        this.getContentResolver().unregisterContentObserver(smsObserver);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void createWaitingPopup() {
        View contentView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingPopup = new LoadingPopupWindow(contentView, activity);
    }

    // inflate控件
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.ib_register_left);
        verifyTitleLayout = (LinearLayout) findViewById(R.id.linearLayout_register_verify_title);
        // Starts hidden; sendVerifyCode shows it once a valid number is sent.
        verifyTitleLayout.setVisibility(View.GONE);
        phoneEditText = (EditText) findViewById(R.id.editText_registe_phoneNumber);
        passwordEditText = (EditText) findViewById(R.id.editText_registe_password);
        verifyCodeEditText = (EditText) findViewById(R.id.editText_register_verify);
        verifyTextView = (TextView) findViewById(R.id.textView_register_verify_title);
        privacyTextView = (TextView) findViewById(R.id.textView_register_officialstatement);
        submitButton = (Button) findViewById(R.id.button_register_enter);

        backLayout.setOnClickListener(this);
        verifyTextView.setOnClickListener(this);
        privacyTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭功能页
            case R.id.ib_register_left:
                finish();
                break;
            // 获取验证码
            case R.id.textView_register_verify_title:
                hideSoftKeyboard();
                sendVerifyCode();
                break;
            // 提交
            case R.id.button_register_enter:
                hideSoftKeyboard();
                submitBinding();
                break;
            // 官方声明
            case R.id.textView_register_officialstatement:
                openPrivacyPolicy();
                break;

            default:
                break;
        }
    }

    /**
     * 打开隐私政策
     */
    private void openPrivacyPolicy() {
        // 跳转到H5隐私政策
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.intent_title_yinsishengming));//隐私声明
        intent.putExtra("url", ApiConstants.PRIVACY_URL);
        startActivity(intent);
    }

    /**
     * 判断是否是合法的手机号码
     */
    private boolean isValidPhone(String num) {
        // The number must be 11 digits starting 13x, 15x with x not 4, or 18 followed by 0 or 5–9;
        // "13812345678" matches, while "15412345678" and "18112345678" do not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4," + "\\D])|(18[0,5-9]))\\d{8}$");
        return p.matcher(num).matches();
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode() {
        // The number is stored in the field here, but submitBinding reads the input again rather
        // than reusing this value.
        phoneNumber = phoneEditText.getText().toString();
        if (!isValidPhone(phoneNumber)) {
            Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            // Shown before the request goes out; both failure callbacks hide it again.
            verifyTitleLayout.setVisibility(View.VISIBLE);
            // 发送验证码的网络访问
            HashMap<String, String> map = new HashMap<>();
            map.put("actioncode", "send_verification_code");
            map.put("phonenumber", phoneNumber);
            map.put("is_reg", "1");
            String timeStamp = AppUtils.getCompactDateTime();;
            map.put("timestamp", timeStamp);
            // The token is derived from the same timestamp sent in the request plus the phone
            // number, so both values must stay in step.
            map.put("token", SignUtil.signWithToken(SignUtil.scrambleKey(timeStamp), phoneNumber));
            // 发送手机验证码请求
            RequestManager.getInstance(activity).postJson(map, ApiConstants.SETTING_URL, sendCodeListener, sendCodeErrorListener);
        }
    }

    public void startCountdown() {
        // Cancelling any running timer first means a second successful request restarts the count
        // from 30 rather than running two timers together.
        countdownSeconds = 30;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first run fires at once, so messages go out as 30, 29, and so on down to 0,
                // one per second.
                countdownHandler.sendEmptyMessage(countdownSeconds--);
            }
        }, 0, 1000);
    }

    private void submitBinding() {
        // All three inputs are re-read at submit time, so the number sent is whatever the field
        // now holds, validated again below.
        phoneNumber = phoneEditText.getText().toString();
        verificationCode = verifyCodeEditText.getText().toString();
        password = passwordEditText.getText().toString();

        // 验证是否已获取验证码、手机号码是否合法
        if (!codeSent) {
            Toast.makeText(activity, R.string.tip_get_verification_code, Toast.LENGTH_LONG).show();
        } else if (!isValidPhone(phoneNumber)) {
            Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
        }
        // 验证密码长度，不够则提示
        else if (password.length() < 6) {
            Toast.makeText(activity, R.string.tip_the_password_wrong_length, Toast.LENGTH_LONG).show();
        } else if (verificationCode.length() != 4) {
            Toast.makeText(activity, R.string.tip_get_verification_code_length, Toast.LENGTH_LONG).show();
        } else {
            // Reached only when a code has been sent, the number is valid, the password has at
            // least 6 characters and the code is exactly 4 characters.
            loadingPopup.showAtLocation(submitButton, Gravity.CENTER, 0, 0);

            // 发送到后台验证验证码是否正确
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("actioncode", "user_bind_mobile");
            map.put("phone_number", phoneNumber);// 手机号码
            map.put("verificationcode", verificationCode);// 验证码
            // Only the MD5 hash of the password is put in the request.
            map.put("password", Md5Util.md5(password));// 密码
            map.put("user_guid", loginUserInfo.getUser_guid());
            String timeStamp = AppUtils.getCompactDateTime();;
            map.put("timestamp", timeStamp);
            // Unlike the send-code token, this one is signed from the timestamp and the user guid,
            // using the salted variant.
            map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timeStamp), loginUserInfo.getUser_guid()));
            // 发送绑定手机请求
            RequestManager.getInstance(activity).postJson(map, ApiConstants.MINE_URL, bindListener, bindErrorListener);
        }
    }

    /**
     * Receives change notifications from the SMS provider; its only job is to trigger readSmsCode.
     */
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Called for any change under the SMS URI, so the query below works out whether a new
            // code message is present.
            readSmsCode();
        }

    }

    public void readSmsCode() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[] { "address,person,body,date" };
        // Matches only bodies that start with the expected prefix and were dated in the last 10
        // minutes, that is 600000 ms before now.
        String query = " body like '【体育课】您的验证码是%' and date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        // Sorting by date descending makes the first row the newest matching message.
        Cursor cur = cr.query(smsUri, projection, query, null, "date desc");
        if (cur != null && cur.moveToNext()) {
            String smsNumber = cur.getString(cur.getColumnIndex("address"));
            String smsPerson = cur.getString(cur.getColumnIndex("person"));
            String smsBody = cur.getString(cur.getColumnIndex("body"));
            Log.d("RegisterActivity.getSmsFromPhone:", "发送人：" + smsNumber + "接受时间：" + cur.getString(cur.getColumnIndex("date")));

            // The prefix is 11 characters long, so the four characters after it are taken as the
            // code; for example, "【体育课】您的验证码是1234…" yields "1234".
            String currentVerifyCode = smsBody.substring(0, 11);
            String verifyCode = "";
            if (currentVerifyCode.equals("【体育课】您的验证码是")) {
                verifyCode = smsBody.substring(11, 15);
                verifyCodeEditText.setText(verifyCode);
                Log.d("RegisterActivity.getSmsFromPhone:", "自动填充验证码");
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Created when the activity is constructed on the main thread, and it already exists when
     * onCreate passes it to SmsObserver, so observer callbacks, and the setText in readSmsCode,
     * run on the main looper.
     */
    public Handler handler = new Handler() {
    };
}
