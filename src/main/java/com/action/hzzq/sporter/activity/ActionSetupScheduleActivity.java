/*
 * Creates a new group in an activity's schedule from a name typed by the user. A press on the
 * right button checks that the name is not empty and posts a create-group request; the loading
 * popup stays up until a reply arrives. On success it takes the new group id from the reply and
 * appends a group with no rounds to the locally cached match-list JSON. It then opens the
 * schedule-details screen for that group, broadcasts two update actions and closes itself. An API
 * error or a network failure shows an error message and leaves the form open.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.manager.ActionMatchListInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.ActionMatchListInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.MatchGroupInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置赛程页面
 *
 */
public class ActionSetupScheduleActivity extends BaseActivity implements
		View.OnClickListener {

	private Activity activity;
	private LoginUserInfo loginUserInfo;

	/**
	 * Set from the field when the button is pressed. The request and the cached group entry both
	 * use this value, so they always match.
	 */
	private String groupName;// 小组名字
	private String activityId;// ID

	private SimpleDraweeView backgroundImage;
	private SimpleDraweeView userHeadLogo;

	private String creatorLogo;// LOGO
	private String activityName;// 标题
	private String activityLogo;

	private TextView titleText;

	private EditText groupNameEdit;
	private EditText groupNumEdit;

	private LinearLayout rightButton;
	private LinearLayout leftButton;

	private LoadingPopupWindow loadingPopup;

	/**
	 * Forwarded whole to the details screen along with the new group_id.
	 */
	private Bundle extras;

	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_action_setup_schedule);
		activity = this;
		loginUserInfo = LoginUserInfoManager.getInstance(activity)
				.getLatestLogin();
		extras = getIntent().getExtras();
		if (extras != null) {
			activityId = extras.getString("activity_id");
			creatorLogo = extras.getString("creator_logo");
			activityName = extras.getString("activity_name");
			activityLogo = extras.getString("activity_logo");
		}

		localBroadcastManager = LocalBroadcastManager.getInstance(activity);

		initViews();
		initLoadingPopup();
	}

	private void initLoadingPopup() {
		View popView = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingPopup = new LoadingPopupWindow(popView, activity);
	}

	private void initViews() {
		rightButton = (LinearLayout) findViewById(R.id.ib_actionsetupschedule_right);
		leftButton = (LinearLayout) findViewById(R.id.ib_actionsetupschedule_left);
		backgroundImage = (SimpleDraweeView) findViewById(R.id.imageView_setup_schedule_background);

		titleText = (TextView) findViewById(R.id.textView_setup_schedule_tite);
		userHeadLogo = (SimpleDraweeView) findViewById(R.id.imageView_setup_schedule_userhead_logo);
		groupNameEdit = (EditText) findViewById(R.id.editText_setup_schedule_setup_name);

		groupNumEdit = (EditText) findViewById(R.id.editText_setup_schedule_setup_num);

		userHeadLogo.setImageURI(Uri.parse(creatorLogo));
		backgroundImage.setImageURI(Uri.parse(activityLogo));
		titleText.setText(activityName);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_actionsetupschedule_left:
			finish();
			break;
		case R.id.ib_actionsetupschedule_right:
			validateAndSubmit();
			break;
		default:
			break;
		}
	}

	private void validateAndSubmit() {
		// TextUtils.isEmpty only rejects a zero-length text, so a name of spaces passes and is
		// sent as it is.
		groupName = groupNameEdit.getText().toString();
		if (TextUtils.isEmpty(groupName)) {
			Toast.makeText(activity, "小组名称不能为空！", Toast.LENGTH_LONG).show();
		} else {
			requestCreateGroup();
		}
	}

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			// Dismissed before any branching, so every reply path closes the popup.
			loadingPopup.dismiss();
			if (apiResponse.isSuccess()) {
				try {
					// The new group's id is read from the first element of the data array.
					JSONObject dataJson = apiResponse.getData().getJSONObject(
							0);
					try {
						MatchGroupInfo matchGroupInfo = new MatchGroupInfo();
						matchGroupInfo.setGroup_id(dataJson
								.getString("group_id"));
						matchGroupInfo.setGroup_name(groupName);
						matchGroupInfo
								.setRound_data(new ArrayList<>());
						// round_data is an empty list, which Gson writes as "[]". The replace
						// turns it into "[[]]", a round_data holding one empty element instead of
						// none.
						String groupJson = new Gson()
								.toJson(matchGroupInfo).replace(
										"[]", "[[]]");

						// Reads the cached match-list JSON for this user and activity so the new
						// group can be appended to it.
						ActionMatchListInfo actionMatchListInfo = ActionMatchListInfoManager
								.getInstance(activity)
								.getLatestByUserAndActivity(
										loginUserInfo.getUser_guid(),
										activityId);
						JSONArray dataArray = new JSONArray(
								actionMatchListInfo.getJson());
						String jsonStr = dataArray.toString();
						
						String newJson = "";
						// An empty cache "[]" becomes "[" + group + "]". A non-empty "[{A}]" loses
						// its final bracket and becomes "[{A}," + group + "]".
						if(dataArray.length() == 0){
							newJson = jsonStr.replace("]", groupJson + "]");
						}else{
							//先过滤最后一个右括号，再手动加上
							newJson = jsonStr.substring(0, jsonStr.length() - 1) + "," + groupJson + "]";
						}
							
						
						// Writes the extended JSON back, so ActionScheduleGroupEditActivity sees
						// the new group the next time it reads the cache.
						actionMatchListInfo.setJson(newJson);
						ActionMatchListInfoManager.getInstance(
								activity).updateInfo(actionMatchListInfo);
					} catch (Exception e) {
					}
					// Any failure in the cache update above is caught on its own, so this
					// navigation still happens. If group_id can't be read here, the outer catch
					// skips navigation, both broadcasts and finish.
					Intent intent = new Intent(activity,
							ActionSetupScheduleDetailsActivity.class);
					intent.putExtra("group_id",
							dataJson.getString("group_id"));
					intent.putExtras(extras);

					startActivity(intent);

					// ActionScheduleGroupEditActivity, while its receiver is registered, reloads
					// its group list from the server on this action.
					Intent updateMatch = new Intent();
					updateMatch
							.setAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
					localBroadcastManager.sendBroadcast(updateMatch);

					// This second action is sent for other receivers that listen for it.
					Intent updateDb = new Intent();
					updateDb.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST");
					localBroadcastManager.sendBroadcast(updateDb);

					// Closes this form, so going back from the details screen skips it.
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((BaseActivity) activity).showErrorMessage(
						apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingPopup.dismiss();
			((BaseActivity) activity).showErrorMessage("",
					error.getMessage());
		}
	};

	private void requestCreateGroup() {
		// The popup is shown before the request and dismissed in either listener.
		loadingPopup.showAtLocation(rightButton, Gravity.CENTER, 0, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_new_group");
		params.put("user_guid", loginUserInfo.getUser_guid());
		params.put("activity_id", activityId);
		params.put("group_name", groupName);

		// The token is derived from this timestamp and the user guid, so both parameters must come
		// from this one call.
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.scrambleKey(timestamp);
		params.put("token",
				SignUtil.signWithSalt(token, loginUserInfo.getUser_guid()));

		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.ACTIVITY_URL, responseListener, errorListener);
	}

}
