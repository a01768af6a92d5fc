/*
 * Lets the logged-in user publish a text notice for one activity, whose id comes from the
 * "activity_id" intent extra. onCreate loads the latest login and that id, then initViews wires
 * the back area and the send button to onClick. Sending posts a signed request through
 * RequestManager. On success, responseListener saves the notice locally, sends a local broadcast
 * so other screens can refresh, and closes the screen. Failed responses and network errors only
 * show a toast.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.ActionNoticeInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.ActionNoticeInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动公告发布
 */
public class PublishNoticeActivity extends BaseActivity implements View.OnClickListener  {

    private Activity activity;

    private LoginUserInfo loginUserInfo;

    private LinearLayout leftLayout;

    private EditText contentEdit;
    private Button sendButton;

    private String activityId;

    private LocalBroadcastManager localBroadcastManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_notice);

        activity = this;

        // sendNotice and responseListener both read user_guid from this login, so a stored login
        // must exist before this screen opens.
        loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        Intent intent = getIntent();
        if (null != intent) {
            // Stays null when the extra is absent; it is then sent as activity_id and also stored
            // as from_activity_id.
            activityId = intent.getStringExtra("activity_id");

        }

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        initViews();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_publishnotice_left);

        contentEdit = (EditText) findViewById(R.id.editText_actionnoticeactivity_noticecontent);
        sendButton = (Button) findViewById(R.id.button_actionnoticeactivity_send);

        setListeners();
    }

    private void setListeners() {
        sendButton.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
    }

    private void sendNotice() {
        String noticeContentStr = contentEdit.getText().toString();

        // An empty notice is stopped here with a toast, and no request is made; text made only of
        // spaces still counts as non-empty.
        if (TextUtils.isEmpty(noticeContentStr)) {
            Toast.makeText(activity, R.string.tip_notice_null, Toast.LENGTH_LONG).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        params.put("actioncode", "activity_new_notice");
        params.put("user_guid", loginUserInfo.getUser_guid());
        params.put("activity_id", activityId);
        params.put("notice_content", noticeContentStr);

        // The same timestamp goes into the params and into the token, so the token is tied to this
        // request's time and the user's guid.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid()));

        RequestManager.getInstance(activity).postJson(
                params, ApiConstants.ACTIVITY_URL,
                responseListener, errorListener);
    }


    /**
     * Runs only after sendNotice has posted. It parses "notice_id" from the first object of the
     * data array as a long. The content is read again from the edit box, and both time fields use
     * the local clock at the moment the response arrives.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray actionNoticeInfo = apiResponse.getData();
                    JSONObject actionNoticeInfoJsonObj = actionNoticeInfo.getJSONObject(0);

                    ActionNoticeInfo actionNoticeInfoFinal = new ActionNoticeInfo();
                    actionNoticeInfoFinal.setNotice_content(contentEdit.getText().toString());
                    actionNoticeInfoFinal.setNotice_id(Long.parseLong(actionNoticeInfoJsonObj.getString("notice_id")));
                    actionNoticeInfoFinal.setNotice_time(AppUtils.getCurrentDateTime());
                    actionNoticeInfoFinal.setFrom_activity_id(activityId);
                    actionNoticeInfoFinal.setLogin_user_guid(loginUserInfo.getUser_guid());
                    actionNoticeInfoFinal.setAdd_timestamp(AppUtils.getCurrentDateTime());

                    //插入到本地
                    ActionNoticeInfoManager.getInstance(activity).insertInfo(actionNoticeInfoFinal);

                    //----发送本地广播通知数据更新，用于activity活动之间的通知
                    Intent intent = new Intent();
                    // Only receivers registered for this action through LocalBroadcastManager get
                    // it, and the broadcast stays inside the app process.
                    intent.setAction("com.action.hzzq.UPDATE_ACTION_NOTICE");
                    localBroadcastManager.sendBroadcast(intent);

                    Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG).show();
                    finish();

                } catch (JSONException e) {
                    // A data payload without the expected array element or notice_id only logs the
                    // trace; no toast appears, nothing is stored and the screen stays open.
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport or HTTP failures pass an empty error code, so only the Volley message is
            // shown.
            AppUtils.showToast(activity, "", error.getMessage());
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_publishnotice_left:
                finish();
                break;

            case R.id.button_actionnoticeactivity_send:
                sendNotice();
                break;
        }
    }
}
