/*
 * Lets the logged-in user change their password. onCreate binds the form and builds the loading
 * popup, which must exist before the confirm button is pressed since submitPasswordChange shows
 * it. A valid form is sent to the mine endpoint with both passwords MD5-hashed and a token made
 * from the timestamp and user guid. The success listener shows a toast and closes the screen; both
 * listeners dismiss the popup.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordChangeActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private LinearLayout backButton;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private LoginUserInfo loginUser;
    private Button confirmButton;
    /**
     * Shown when a request is sent and dismissed by updateListener or errorListener, whichever
     * answers.
     */
    private LoadingPopupWindow loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_password_change);
        activity = this;
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        initViews();
        initLoadingDialog();

    }

    private void initViews(){

        backButton = (LinearLayout)findViewById(R.id.ib_passwordchange_left);
        confirmButton = (Button)findViewById(R.id.button_passwordchange_confirm);
        oldPasswordEdit = (EditText)findViewById(R.id.editText_passwordchange_ordpass);
        newPasswordEdit = (EditText)findViewById(R.id.editText_passwordchange_newpass);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

    }

    private void initLoadingDialog(){
        View view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingDialog = new LoadingPopupWindow(view, activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_passwordchange_left: {
                finish();
                break;
            }
            case R.id.button_passwordchange_confirm: {
                hideSoftKeyboard();
                submitPasswordChange();
                break;
            }
        }
    }

    /**
     * Checks run in order: empty old password, empty new password, new password under 6
     * characters. Example: a new password "abc12" has length 5, so a toast is shown and nothing is
     * sent. The old password is only checked for being empty.
     */
    private void submitPasswordChange(){
        String oldPassword = oldPasswordEdit.getText().toString();
        String newPassword = newPasswordEdit.getText().toString();

        if(TextUtils.isEmpty(oldPassword)){
            Toast.makeText(activity, "旧密码不得少于6个字符，请重新输入！", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(newPassword)){
            Toast.makeText(activity, "新密码不得少于6个字符，请重新输入！", Toast.LENGTH_SHORT).show();
        }else if(newPassword.length() < 6){
            Toast.makeText(activity, "新密码不得少于6个字符，请重新输入！", Toast.LENGTH_SHORT).show();
        }else{
            // The popup is centred on the window, anchored to the confirm button.
            loadingDialog.showAtLocation(confirmButton, Gravity.CENTER, 0,0);
            // Passwords are sent hashed
            String newPasswordMd5 = Md5Util.md5(newPassword);
            String oldPasswordMd5 = Md5Util.md5(oldPassword);

            HashMap<String, String> params = new HashMap<>();
            params.put("actioncode", "mine_update_password");
            params.put("user_guid", loginUser.getUser_guid());
            params.put("old_password", oldPasswordMd5);
            params.put("new_password", newPasswordMd5);
            // new_email is always sent as an empty string from this screen.
            params.put("new_email", "");
            String timestamp = AppUtils.getCompactDateTime();
            params.put("timestamp", timestamp);
            // The key comes from SignUtil.scrambleKey on the same timestamp sent in the request,
            // and the token from signWithSalt with the user guid.
            String signKey = SignUtil.scrambleKey(timestamp);
            String signToken = SignUtil.signWithSalt(signKey, loginUser.getUser_guid());
            params.put("token", signToken);

            RequestManager.getInstance(activity).postJson(params, ApiConstants.MINE_URL, updateListener, errorListener);
        }
    }

    Response.Listener<JSONObject> updateListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {

            ApiResponse apiResponse = new ApiResponse(jsonObject);

            if (apiResponse.isSuccess()) {
                Toast.makeText(activity, R.string.tip_modify_successs, Toast.LENGTH_SHORT).show();
                // The screen is closed on success, but the popup dismissal below still runs in the
                // same call.
                finish();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

            // Runs for both outcomes so a failed change leaves the form usable for another try.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Network-level failures carry no API error code, so an empty code is passed with the
            // error's message.
            showErrorMessage("", volleyError.getMessage());
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

    };

}
