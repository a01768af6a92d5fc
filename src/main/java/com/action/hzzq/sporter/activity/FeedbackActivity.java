/*
 * Sends free-text feedback from the current login record's user to the settings endpoint. The
 * record is read once in onCreate. The submit button checks that the text is not empty, signs the
 * request with the user guid and posts it. A successful reply closes the screen, while a failure
 * leaves the text in place.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private LinearLayout leftLayout;
    private EditText contentEdit;
    private Button submitButton;

    private LoginUserInfo userInfo;

    /**
     * Success shows a toast and closes the screen; a server or network error only shows the
     * message and keeps the typed content so it can be submitted again.
     */
    Response.Listener<JSONObject> feedbackListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                Toast.makeText(activity, R.string.tip_submitted_successfully, Toast.LENGTH_LONG).show();
                finish();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener feedbackErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            showErrorMessage("", volleyError.getMessage());

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        activity = this;
        // Read once here; submitFeedback dereferences it on every submit.
        userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        initViews();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_feedback_left);
        contentEdit = (EditText) findViewById(R.id.editText_feedback_content);
        submitButton = (Button) findViewById(R.id.button_feedback_ok);
        leftLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_feedback_left:
                finish();
                break;
            case R.id.button_feedback_ok:
                hideSoftKeyboard();
                submitFeedback();
                break;
            default:
                break;
        }
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        // Only an empty field is rejected; whitespace-only text is still sent.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.tip_post_content_cannot_be_empty, Toast.LENGTH_LONG).show();
        } else {
            String userGuid;
            // TextUtils.isEmpty treats null and empty alike, so a record with no guid sends an
            // empty string, which is also what the token is then signed with.
            if (TextUtils.isEmpty(userInfo.getUser_guid())) {
                userGuid = "";
            } else {
                userGuid = userInfo.getUser_guid();
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("actioncode", "feedback");
            map.put("user_guid", userGuid);
            String timestamp = AppUtils.getCompactDateTime();
            map.put("timestamp", timestamp);
            // The token comes from the same timestamp value that is sent in the map.
            String sessionKey = SignUtil.scrambleKey(timestamp);
            String token = SignUtil.signWithSalt(sessionKey, userGuid);
            map.put("token", token);
            map.put("feedback_content", content);
            // feedback_type is always sent empty.
            map.put("feedback_type", "");
            // Uses postJson with a String map, unlike the Object map form used in registration; no
            // loading popup is shown while this request runs, so the submit button stays active.
            RequestManager.getInstance(activity).postJson(map, ApiConstants.SETTING_URL, feedbackListener, feedbackErrorListener);
        }
    }
}
