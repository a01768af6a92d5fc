/*
 * Final step of a password reset: takes the phone number passed in by the previous screen, checks
 * two typed passwords, and posts a reset_password request to the user endpoint. The password is
 * sent as an MD5 hash. The request also carries a timestamp and a token signed from the scrambled
 * timestamp and the phone number. A loading popup is built in onCreate, shown while the request is
 * in flight and dismissed by either Volley callback; a successful reply closes the screen.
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
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPasswordPageThreeActivity extends BaseActivity implements View.OnClickListener{

	private Activity activity;
	private LinearLayout leftButton;
	/**
	 * Read from the "phone" extra; it stays null if there is no intent or no such extra, and is
	 * then put into the request as null.
	 */
	private String phone;
	private LoadingPopupWindow loadingPopup;
	private EditText confirmPasswordInput,newPasswordInput;
	private Button confirmButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_password_page_three);
		activity = this;
		Intent intent = getIntent();
		if(intent != null){
			phone = intent.getStringExtra("phone");
		}
		
		initViews();
		// Only builds the popup and does not show it; resetPassword shows it, so this must run
		// before any confirm click can reach it.
		showLoadingPopup();
	}
	private void showLoadingPopup() {
		View layout = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		
		loadingPopup = new LoadingPopupWindow(layout, activity);
	}
	private void initViews() {
		leftButton = (LinearLayout)findViewById(R.id.ib_findpasswordpagethree_left);
		confirmPasswordInput = (EditText)findViewById(R.id.editText_findpasswordpagethree_confirmpass);
		newPasswordInput = (EditText)findViewById(R.id.editText_findpasswordpagethree_newpass);
		confirmButton = (Button)findViewById(R.id.button_findpasswordpagethree_confirm);
		
		confirmButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_findpasswordpagethree_left:
			finish();
			break;
		case R.id.button_findpasswordpagethree_confirm:
			hideSoftKeyboard();
            resetPassword();
			break;
		}
	}
	
	private void resetPassword(){
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		// The checks run in order and stop at the first failure, so a five-character password such
		// as "abc12" gets the length toast even if the confirmation differs.
		if(newPassword.length()<6){
			Toast.makeText(activity, "密码长度必须6位以上！", Toast.LENGTH_SHORT).show();
		}
		else if(confirmPassword.length()<6){
			Toast.makeText(activity, "密码长度必须6位以上！", Toast.LENGTH_SHORT).show();
		}
		else if(!newPassword.equals(confirmPassword)){
			Toast.makeText(activity, "两次密码输入不相同！", Toast.LENGTH_SHORT).show();
		}
		else{
			loadingPopup.showAtLocation(confirmButton, Gravity.CENTER, 0, 0);
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("actioncode","reset_password");
			params.put("phonenumber",phone);
			// The two passwords are equal in this branch, so hashing either one gives the same
			// value.
			params.put("password",Md5Util.md5(confirmPassword));
			String timestamp = AppUtils.getCompactDateTime();
			params.put("timestamp",timestamp);
			// The same timestamp string is sent in the clear and, after scrambling, used to sign
			// the token.
			params.put("token",SignUtil.signWithToken(SignUtil.scrambleKey(timestamp), phone));
			RequestManager.getInstance(activity).postJson(params, ApiConstants.USER_URL, successListener, errorListener);
		}
	}
	/**
	 * Initialised as a field during construction, but it reads loadingPopup only when a response
	 * arrives, by which point onCreate has set it.
	 */
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
            if (loadingPopup != null && loadingPopup.isShowing()) {
            	loadingPopup.dismiss();
            }
            if (apiResponse.isSuccess()) {
            	Toast.makeText(activity, R.string.tip_modify_success, Toast.LENGTH_LONG).show();
            	finish();
            } else {
            	showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
		}
		
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (loadingPopup != null && loadingPopup.isShowing()) {
            	loadingPopup.dismiss();
            }
			// A transport failure has no server error code, so an empty code is passed together
			// with Volley's message, which may be null.
			showErrorMessage("", error.getMessage());
		}
	};

}
