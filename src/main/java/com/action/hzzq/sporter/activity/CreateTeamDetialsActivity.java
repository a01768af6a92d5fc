/*
 * Collects sport, city, intro and a need-to-check flag for a team whose logo path and name arrive
 * as intent extras, then creates the team in three chained asynchronous steps. Pressing OK
 * validates the form, shows a loading popup and posts for an upload token. The token listener
 * compresses the logo and sends it to Qiniu storage, and the upload completion posts the create
 * request with the stored key. The create listener saves the team locally, broadcasts a list
 * refresh and opens the team page. Every failure branch along the chain dismisses the popup before
 * reporting, so it stays up only while a step is pending.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.view.CheckSwitchButton;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTeamDetialsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the location picker's result.
	 */
	private static final int LOCATION_REQUEST_CODE = 100;
	private LinearLayout backLayout;
	private TextView sportText, addressText;
	private EditText memberEdit, introEdit;
	private Button okButton;
	private RelativeLayout addressLayout;
	private CheckSwitchButton agreeSwitch;

	/**
	 * teamLogo is a local image file path and teamName the chosen name, both read once from the
	 * launching intent; they stay null if the extras are absent.
	 */
	private String teamLogo, teamName;
	/**
	 * Snapshot of the form taken in submitForm, so that createTeam and createTeamListener, which
	 * run later on network callbacks, use the values as they were when OK was pressed.
	 */
	private String sportName, city, memberText, intro;

	private Activity activity;
	private LoadingPopupWindow waitingPopup;
	private LoginUserInfo loginUser;
	private UploadManager uploadManager;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_team_detial);
		activity = this;
		// The latest login supplies the user guid used to sign every request here and the default
		// city shown in the address field.
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		Intent intent = getIntent();
		if (intent != null) {
			teamLogo = intent.getStringExtra("team_logo");
			teamName = intent.getStringExtra("team_name");
		}
		// 初始化七牛上传管理器
		Configuration config = new Configuration.Builder().chunkSize(1024 * 256).putThreshhold(1024 * 512).connectTimeout(10).responseTimeout(60).build();
		uploadManager = new UploadManager(config);
		initViews();
		initWaitingPopup();
	}

	private void initWaitingPopup() {
		View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(popupView, activity);
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ib_createteamdetial_left);
		sportText = (TextView) findViewById(R.id.textView_createteamdetial_sport);
		addressText = (TextView) findViewById(R.id.textView_createteamdetial_address);
		memberEdit = (EditText) findViewById(R.id.editText_createteamdetial_member);
		introEdit = (EditText) findViewById(R.id.editText_createteamdetial_intro);
		okButton = (Button) findViewById(R.id.button_createteamdetial_ok);
		addressLayout = (RelativeLayout) findViewById(R.id.relativeLayout_createteamdetial_address);
		agreeSwitch = (CheckSwitchButton) findViewById(R.id.checkSwitchButton_createteamdetia_agree);

		// Pre-filling the city lets the form pass its city check without opening the picker; the
		// switch starts checked, which later maps to "0" for team_is_need2check.
		addressText.setText(loginUser.getCity());
		agreeSwitch.setChecked(true);

		backLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_createteamdetial_left:
				finish();
				break;
			case R.id.relativeLayout_createteamdetial_address:
				openLocationPicker();
				break;
			case R.id.button_createteamdetial_ok:
				submitForm();
				break;
			default:
				break;
		}
	}

	// 启动位置选择器
	private void openLocationPicker() {
		Intent intent = new Intent(activity, SelectLocationActivity.class);
		startActivityForResult(intent, LOCATION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case LOCATION_REQUEST_CODE:
				// Only the presence of returned data decides whether the city is replaced; with no
				// data the current text is kept.
				if (data != null) {
					String userSelectedCityName = data.getStringExtra("location");
					addressText.setText(userSelectedCityName);
				}
				break;
			default:
				break;
		}
	}

	// 提交创建表单
	private void submitForm() {
		// All four fields are copied into the shared snapshot before validation; only sport and
		// city are required, so an empty intro is sent as an empty string.
		sportName = sportText.getText().toString();
		city = addressText.getText().toString();
		memberText = memberEdit.getText().toString();
		intro = introEdit.getText().toString();

		// The first failing check shows its toast and stops; e.g. with both sport and city empty
		// only the sport message appears and no request is sent.
		if (TextUtils.isEmpty(sportName)) {
			Toast.makeText(activity, "请填写球队类型", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(city)) {
			Toast.makeText(activity, "请填写球队活动地点", Toast.LENGTH_LONG).show();
		} else {
			// The popup is anchored to the OK button and stays until a later step of the chain
			// dismisses it.
			waitingPopup.showAtLocation(okButton, Gravity.CENTER, 0, 0);
			requestUploadToken();
		}

	}

	private void requestUploadToken() {
		final Map<String, String> params = new HashMap<>();
		params.put("actioncode", "img_get_upload_token_qiniu");
		params.put("user_guid", loginUser.getUser_guid());
		// The token is the timestamp passed through SignUtil.scrambleKey and then signWithSalt
		// with the user guid; the same timestamp is sent alongside it.
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.scrambleKey(timestamp);
		token = SignUtil.signWithSalt(token, loginUser.getUser_guid());
		params.put("token", token);
		RequestManager.getInstance(activity).postJson(params, ApiConstants.UPLOAD_URL, uploadTokenListener, uploadTokenErrorListener);
	}

	private void uploadImage(String token) {

		// A unique id under the "team/" prefix keeps each creation's logo in its own storage key.
		String imageKey = "team/" + AppUtils.buildLongUniqueId();
		byte[] imgData;
		try {
			// Compresses the picked file to fit 400 by 400; any exception here ends the flow with
			// the image tip and no upload.
			imgData = AppUtils.compressImageFile(teamLogo, 400f, 400f);
		} catch (Exception exception) {
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
			Toast.makeText(activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> params = new HashMap<>();
		// The options carry an empty params map; on completion the handler receives the stored key
		// as s.
		uploadManager.put(imgData, imageKey, token, new UpCompletionHandler() {

			@Override
			public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
				// On success the stored key s is passed on as the team_logo value of the create
				// request.
				if (responseInfo.isOK()) {
					createTeam(s);
				} else {
					if (waitingPopup != null && waitingPopup.isShowing()) {
						waitingPopup.dismiss();
					}
					showErrorMessage("1", "上传图片失败");
				}

			}
		}, new UploadOptions(params, null, false, null, null));

	}

	/**
	 * 请求上传七牛的token
	 */
	Response.Listener<JSONObject> uploadTokenListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject rawResult) {
			ApiResponse response = new ApiResponse(rawResult);
			if (response.isSuccess()) {
				try {
					// Expects the first data element to hold uploadToken; a missing field makes
					// getString throw JSONException, handled below as an upload failure.
					JSONObject arrayResult = (JSONObject) response.getData().get(0);
					String token = arrayResult.getString("uploadToken");
					uploadImage(token);
				} catch (JSONException e) {
					if (waitingPopup != null && waitingPopup.isShowing()) {
						waitingPopup.dismiss();
					}
					e.printStackTrace();
					showErrorMessage("1", "上传图片失败");
				}
			} else {
				if (waitingPopup != null && waitingPopup.isShowing()) {
					waitingPopup.dismiss();
				}
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener uploadTokenErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
			Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Builds and signs the create request from the form snapshot; it runs only from the successful
	 * upload callback.
	 */
	private void createTeam(String logoUrl) {
		final Map<String, String> params = new HashMap<>();
		params.put("actioncode", "team_create");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_name", teamName);
		params.put("team_logo", logoUrl);
		params.put("team_sport_name", sportName);
		params.put("team_city", city);
		params.put("team_intro", intro);
		// Inverted mapping: a checked switch sends "0", an unchecked one "1".
		params.put("team_is_need2check", agreeSwitch.isChecked() ? "0" : "1");
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.scrambleKey(timestamp);
		token = SignUtil.signWithSalt(token, loginUser.getUser_guid());
		params.put("token", token);
		// The reply arrives in createTeamListener or createTeamErrorListener.
		RequestManager.getInstance(activity).postJson(params, ApiConstants.TEAM_URL, createTeamListener, createTeamErrorListener);
	}

	/**
	 * 创建球队监听
	 */
	Response.Listener<JSONObject> createTeamListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject rawResult) {
			ApiResponse response = new ApiResponse(rawResult);
			// Dismissed before the success check because this is the last step of the chain,
			// whatever the outcome.
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
			if (response.isSuccess()) {
				try {
					// Only team_id and team_logo come from the server reply; the rest comes from
					// the snapshot, the login, or fixed values for a new team created by the
					// current user.
					JSONObject arrayResult = response.getData().getJSONObject(0);
					String sortLetters;

					TeamsInfo teamsInfo = new TeamsInfo();
					teamsInfo.setUser_guid(loginUser.getUser_guid());
					teamsInfo.setTeam_city(city);
					teamsInfo.setTeam_id(arrayResult.getString("team_id"));
					teamsInfo.setTeam_logo(arrayResult.getString("team_logo"));
					teamsInfo.setTeam_name(teamName);
					teamsInfo.setTeam_creator_guid(loginUser.getUser_guid());
					teamsInfo.setTeam_sport_name("篮球");
					teamsInfo.setIs_creator("1");
					teamsInfo.setIs_members("1");
					teamsInfo.setTeam_members_count("0");
					teamsInfo.setTeam_members("");
					teamsInfo.setTeam_is_need2check(agreeSwitch.isChecked() ? "0" : "1");
					teamsInfo.setTeam_intro(intro);

					// 汉字转换成拼音
					String sortString = CharacterParser.getInstance().convert(teamsInfo.getTeam_name()).substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						sortLetters = sortString.toUpperCase();
					} else {
						sortLetters = "#";
					}
					teamsInfo.setSortLetters(sortLetters);
					teamsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
					// The row is inserted before the broadcast so receivers refreshing the team
					// list can already read it.
					TeamsManager.getInstance(activity).insert(teamsInfo);
					Intent intent = new Intent();
					// Sent through LocalBroadcastManager, so it reaches only receivers inside this
					// app.
					intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
					localBroadcastManager.sendBroadcast(intent);
					Toast.makeText(activity, R.string.tip_create_success, Toast.LENGTH_LONG).show();
					openTeamMessage(teamsInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(activity, R.string.tip_create_success, Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener createTeamErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
			// Reports with an empty error code and the VolleyError message.
			showErrorMessage("", error.getMessage());
		}
	};

	/**
	 * Copies the saved record's fields into extras for the team page, then finish closes this form
	 * so going back does not return to a completed creation.
	 */
	private void openTeamMessage(TeamsInfo teamsInfo) {
		Intent intent = new Intent(activity, TeamsMessageActivity.class);
		intent.putExtra("team_id", teamsInfo.getTeam_id());
		intent.putExtra("team_creator_guid", teamsInfo.getTeam_creator_guid());
		intent.putExtra("team_city", teamsInfo.getTeam_city());
		intent.putExtra("team_logo", teamsInfo.getTeam_logo());
		intent.putExtra("team_name", teamsInfo.getTeam_name());
		intent.putExtra("team_sport_name", teamsInfo.getTeam_sport_name());
		intent.putExtra("is_creator", teamsInfo.getIs_creator());
		intent.putExtra("is_members", teamsInfo.getIs_members());
		intent.putExtra("team_members", teamsInfo.getTeam_members());
		intent.putExtra("team_members_count", teamsInfo.getTeam_members_count());
		intent.putExtra("team_is_need2check", teamsInfo.getTeam_is_need2check());
		intent.putExtra("team_intro", teamsInfo.getTeam_intro());
		startActivity(intent);
		finish();
	}

}
