/*
 * Second step of a password reset: shows the phone number, takes a verification code and posts a
 * reset_password_check request. The code can be typed, or filled in from the SMS store by a
 * ContentObserver that is registered in onCreate and unregistered in onDestroy. Before sending,
 * verifyCode works out the token the server is expected to return from the phone, the code and the
 * scrambled timestamp. The success listener moves on only when the server's pwd_token matches that
 * value. It then opens FindPasswordPageThreeActivity with the phone number and finishes this
 * screen.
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
import android.text.TextUtils;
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
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordPageTwoActivity extends BaseActivity implements View.OnClickListener{

	private Activity activity;
	private LinearLayout backLayout;
	private TextView phoneText;
	private EditText verifyCodeInput;
	private Button confirmButton;
	
	private String phone;
	/**
	 * Set by verifyCode just before each request and read by the success listener; a second tap
	 * overwrites it, so a reply is always compared with the most recent request's value.
	 */
	private String expectedToken;
	private LoadingPopupWindow loadingPopup;
	
	private Uri smsUri = Uri.parse("content://sms/");
	private SmsObserver smsObserver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_password_page_two);
		activity = this;
		// The handler field is already initialised when this runs, and onChange is delivered
		// through it, so loadSmsCode can update the EditText from the observer.
		smsObserver = new SmsObserver(this, handler); 
		getContentResolver().registerContentObserver(smsUri, true, smsObserver); 
		Intent intent = getIntent();
		if(intent != null){
			phone = intent.getStringExtra("phone");
		}
		
		initViews();
		showLoadingPopup();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the observer stops receiving changes once the
		// activity is gone.
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}
	 /**
	  * Created while the activity is being constructed, so it is bound to that thread's looper; it
	  * has no message handling of its own and only routes observer callbacks.
	  */
	 public Handler handler = new Handler() {
		 };
	private void showLoadingPopup() {
		View layout = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		
		loadingPopup = new LoadingPopupWindow(layout, activity);
	}
	
	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.ib_findpasswordpagetwo_left);
		phoneText = (TextView)findViewById(R.id.textView_findpasswordpagetwo_phommumber);
		verifyCodeInput = (EditText)findViewById(R.id.editText_findpasswordpagetwo_verifycode);
		confirmButton = (Button)findViewById(R.id.button_findpasswordpagetwo_confirm);
		
		phoneText.setText(phone);
		backLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ib_findpasswordpagetwo_left:
			finish();
			break;
		case R.id.button_findpasswordpagetwo_confirm:
			hideSoftKeyboard();
			verifyCode();
			break;
		}
	}
	
	// Watches the SMS store so an incoming verification code can be filled in automatically
	class SmsObserver extends ContentObserver { 
        public SmsObserver(Context context, Handler handler) { 
            super(handler); 
        }
        
        @Override
        public void onChange(boolean selfChange) { 
            super.onChange(selfChange); 
            loadSmsCode(); 
        }
    }
	
	public void loadSmsCode() { 
        ContentResolver contentResolver = getContentResolver(); 
        
        // A single comma-joined string names all four columns that are read below.
        String[] projection = { "address,person,body,date" };  
        // Verification messages received within the last ten minutes
        String selection = " body like '【体育课】您的验证码是%' and date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
        // Sorted newest first, so the single moveToNext below picks the most recent matching
        // message.
        Cursor smsCursor = contentResolver.query(smsUri, projection, selection, null, "date desc"); 
        
        if (smsCursor != null) { 
            if (smsCursor.moveToNext()) { 
            	// Sender, contact and date are only logged; only the body is used.
            	String sms_from_phone = smsCursor.getString(smsCursor.getColumnIndex("address"));
            	String sms_person =smsCursor.getString(smsCursor.getColumnIndex("person"));
                String sms_body = smsCursor.getString(smsCursor.getColumnIndex("body")); 
                String sms_date = smsCursor.getString(smsCursor.getColumnIndex("date")); 
                
                Log.d("FindPasswordPageTwoActivity.getSmsFromPhone:", "发送人：" + sms_from_phone+"接受时间："+sms_date); 
                // The prefix is 11 characters (indices 0 to 10), so the code is read from index 11
                // up to, but not including, index 15. For example, a body made of the prefix
                // followed by "4821" fills in "4821".
                if(sms_body.substring(0, 11).equals("【体育课】您的验证码是")){
                	// The four-digit code follows the fixed message prefix
                	String smsCode = sms_body.substring(11,15);
                	verifyCodeInput.setText(smsCode);
                	Log.d("FindPasswordPageTwoActivity.getSmsFromPhone:", "自动填充验证码"); 
                }
                
            } 
            // The cursor is closed whether or not a row matched.
            smsCursor.close();
        } 
    }
	
	private void verifyCode(){
		String verifyCode = verifyCodeInput.getText().toString();
		// Only the length is checked: four or more characters pass, and longer input is sent
		// whole.
		if(TextUtils.isEmpty(verifyCode)
			|| verifyCode.length() < 4){
			Toast.makeText(activity, R.string.tip_get_verification_code_length, Toast.LENGTH_LONG).show();
			return;
		}
		loadingPopup.showAtLocation(confirmButton, Gravity.CENTER, 0, 0);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode","reset_password_check");
		params.put("phonenumber",phone);
		params.put("verificationcode",verifyCode);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp",timestamp);
		// Kept in a local because the same scrambled value feeds both the request token and
		// expectedToken.
		String timestampEncoded = SignUtil.scrambleKey(timestamp);
		params.put("token",SignUtil.signWithToken(timestampEncoded, phone));
		
		// Token the server must send back for the check to count as passed
		expectedToken = Md5Util.md5(Md5Util.md5(phone.substring(4)+verifyCode.substring(0, 3))+timestampEncoded);
		
		RequestManager.getInstance(activity).postJson(params, ApiConstants.USER_URL, successListener, errorListener);
	}
	
	Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
            if (loadingPopup != null && loadingPopup.isShowing()) {
            	loadingPopup.dismiss();
            }
            if (apiResponse.isSuccess()) {
            	try {
					// Expects message.data to be an array whose first object holds pwd_token. If
					// any of these is missing, a JSONException is printed and the screen stays as
					// it is with no toast.
					JSONObject dataObject = apiResponse.getMessage().getJSONArray("data").getJSONObject(0);
					String token = dataObject.getString("pwd_token").toString();
					// On a mismatch a toast is shown and the screen stays open, so the user can
					// tap confirm again and a new expectedToken is computed.
					if(token.equals(expectedToken)){
                		Toast.makeText(activity, "安全验证成功，请重设密码", Toast.LENGTH_SHORT).show();
                		// The phone number is forwarded because step three sends it with the new
                		// password and signs its token with it.
                		Intent i = new Intent(activity,FindPasswordPageThreeActivity.class);
                		i.putExtra("phone", phone);
                        startActivity(i);
                		finish();
                	} else {
                		Toast.makeText(activity, "安全验证失败，请重试", Toast.LENGTH_SHORT).show();
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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
			// Same handling as the reply path: the popup is dismissed, and an empty error code is
			// passed because a transport failure carries none.
			showErrorMessage("", error.getMessage());
		}
	};
}
