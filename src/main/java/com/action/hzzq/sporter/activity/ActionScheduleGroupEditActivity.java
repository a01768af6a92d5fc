/*
 * Shows the groups of one activity's match schedule as a list and opens a score-editing screen for
 * the tapped group. On creation it reads the activity's id, name and images from the intent
 * extras. It then fills the list from the match-list JSON cached locally for the logged-in user
 * and activity, or from the server when nothing is cached. A local broadcast of the match-list
 * update action makes it fetch from the server again, showing a loading popup until a response or
 * error arrives. The adapter, the parser and the click handler all share `groupList`, so the list
 * is always changed in place and then the adapter is notified.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.ScheduleGroupAdapter2;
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
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.model.RoundInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛程编辑页面
 *
 */
public class ActionScheduleGroupEditActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds this instance so the anonymous listeners below can use it as a Context.
	 */
	private Activity activity;
	private LoginUserInfo loginUserInfo;

	private String activityId;// ID
	private String creatorLogo;// LOGO
	private String activityName;// 标题
	private String activityLogo;

	private SimpleDraweeView backgroundImage;
	private SimpleDraweeView userHeadLogo;
	private TextView titleText;

	private LoadingPopupWindow loadingPopup;

	private ScheduleGroupAdapter2 matchGroupAdapter;
	/**
	 * This same list object backs the adapter. Replacing it with a new list would leave the
	 * adapter showing the old one, so it is only cleared and refilled.
	 */
	private ArrayList<MatchGroupInfo> groupList = new ArrayList<>();
	private LinearLayout leftButton;

	private ListView groupListView;// 页面列表

	/**
	 * Kept whole so that it can be passed on unchanged to the detail screen in onItemClick.
	 */
	private Bundle extras;

	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_action_schedule_group);
		activity = this;
		loginUserInfo = LoginUserInfoManager.getInstance(activity)
				.getLatestLogin();
		// When there are no extras, the four fields stay null and initViews passes those nulls on
		// to Uri.parse and setText.
		extras = getIntent().getExtras();
		if (extras != null) {
			activityId = extras.getString("activity_id");
			creatorLogo = extras.getString("creator_logo");
			activityName = extras.getString("activity_name");
			activityLogo = extras.getString("activity_logo");
		}
		IntentFilter intentFilter = new IntentFilter();
		// This action string must match the one sent by the screen that creates groups. That
		// screen broadcasts it after adding a group, which triggers a server reload here.
		intentFilter.addAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		localBroadcastManager.registerReceiver(updateReceiver, intentFilter);
		initLoadingPopup();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so that no broadcast reaches this
		// activity after it is destroyed.
		localBroadcastManager.unregisterReceiver(updateReceiver);
	}

	private void initLoadingPopup() {
		View popView = activity.getLayoutInflater().inflate(
				R.layout.pop_waitting_for, null, false);
		loadingPopup = new LoadingPopupWindow(popView, activity);
	}

	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.ib_actionschedule_left);
		backgroundImage = (SimpleDraweeView) findViewById(R.id.imageView_selectgrounpschedule_background);
		userHeadLogo = (SimpleDraweeView) findViewById(R.id.imageView_selectgrounpschedule_userhead_logo);
		titleText = (TextView) findViewById(R.id.textView_selectgrounpschedule_tite);
		groupListView = (ListView) findViewById(R.id.listView_selectgrounpschedule_list);

		matchGroupAdapter = new ScheduleGroupAdapter2(activity, groupList);
		groupListView.setAdapter(matchGroupAdapter);
		groupListView.setOnItemClickListener(this);

		userHeadLogo.setImageURI(Uri.parse(creatorLogo));
		backgroundImage.setImageURI(Uri.parse(activityLogo));
		titleText.setText(activityName);

		leftButton.setOnClickListener(this);

		// The cache is keyed by user guid and activity id. If an entry exists, it is shown as it
		// is and no request is made until an update broadcast arrives.
		ActionMatchListInfo actionMatchListInfo = ActionMatchListInfoManager
				.getInstance(activity).getLatestByUserAndActivity(
						loginUserInfo.getUser_guid(), activityId);
		try {
			if (actionMatchListInfo != null) {
				JSONArray jsonArray = new JSONArray(
						actionMatchListInfo.getJson());
				parseGroups(jsonArray);
			} else {
				requestMatchList();
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_actionschedule_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity,
				EditScoreScheduleDetailsActivity.class);
		// The position indexes groupList directly, which works because the adapter was built on
		// that same list.
		intent.putExtra("group_list", groupList.get(position));
		// Passes on activity_id, creator_logo, activity_name and activity_logo, so the detail
		// screen gets the same context this screen received.
		intent.putExtras(extras);
		startActivity(intent);
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.action.hzzq.UPDATE_ACTION_MATCH_LIST")) {
				// The popup is shown before the request and is dismissed by whichever of
				// responseListener or errorListener runs.
				loadingPopup.showAtLocation(new View(activity), Gravity.CENTER,
						0, 0);
				requestMatchList();
			}
		}

	};

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				// Clearing first makes a reload replace the shown groups rather than append to
				// them. This list is only ever filled from the response; the cache is not
				// rewritten here.
				groupList.clear();
				try {
					JSONArray jsonArray = apiResponse.getData();
					parseGroups(jsonArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
			// Runs on both success and API error, so the popup never stays up after a reply.
			loadingPopup.dismiss();
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure has no API error code, so an empty code is passed along with
			// Volley's message.
			showErrorMessage("", error.getMessage());
			loadingPopup.dismiss();
		}
	};

	private void requestMatchList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_match_list");
		params.put("user_guid", loginUserInfo.getUser_guid());
		params.put("activity_id", activityId);

		// The token is built from this same timestamp and salted with the user guid, so both
		// values must come from this single call.
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.scrambleKey(timestamp);
		params.put("token",
				SignUtil.signWithSalt(token, loginUserInfo.getUser_guid()));

		// Returns at once. The result arrives later in responseListener or errorListener.
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.ACTIVITY_URL, responseListener, errorListener);
	}

	/**
	 * Expects an array of groups, where each group has a round_data array of rounds and each round
	 * has a list array of matches. It appends one MatchGroupInfo per group to groupList and does
	 * not clear the list first.
	 */
	private void parseGroups(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject groupObj = jsonArray.getJSONObject(i);
				MatchGroupInfo matchGroupInfo = new MatchGroupInfo();
				matchGroupInfo.setGroup_id(groupObj.getString("group_id"));
				matchGroupInfo.setGroup_name(groupObj.getString("group_name"));
				// A group without round_data is still added, with no rounds.
				try {
					JSONArray roundArray = groupObj
							.getJSONArray("round_data");
					for (int j = 0; j < roundArray.length(); j++) {
						JSONObject roundObj = roundArray.getJSONObject(j);
						RoundInfo roundInfo = new RoundInfo();
						roundInfo.setRound(roundObj.getString("round"));
						// A round without a list array is still added with no matches. If a match
						// lacks any of the fields below, that round keeps only the matches parsed
						// before it.
						try {
							JSONArray listArray = roundObj
									.getJSONArray("list");
							for (int k = 0; k < listArray.length(); k++) {
								JSONObject currentObj = listArray
										.getJSONObject(k);
								RoundDataInfo roundDataInfo = new RoundDataInfo();
								roundDataInfo.setMatch_id(currentObj
										.getString("match_id"));
								roundDataInfo.setMatch_home_guid(currentObj
										.getString("match_home_guid"));
								roundDataInfo.setMatch_home_name(currentObj
										.getString("match_home_name"));
								roundDataInfo.setMatch_home_logo(currentObj
										.getString("match_home_logo"));
								roundDataInfo.setMatch_url(currentObj.getString("match_url"));
								roundDataInfo.setMatch_away_guid(currentObj
										.getString("match_away_guid"));
								roundDataInfo.setMatch_away_name(currentObj
										.getString("match_away_name"));
								roundDataInfo.setMatch_away_logo(currentObj
										.getString("match_away_logo"));
								// Every slash in the time text becomes a hyphen, so "a/b/c" is
								// stored as "a-b-c".
								roundDataInfo
										.setMatch_time(currentObj
												.getString("match_time").replace(
														"/", "-"));
								roundDataInfo.setMatch_address(currentObj.getString("match_address"));
								roundDataInfo.setWinner_guid(currentObj
										.getString("winner_guid"));
								roundDataInfo.setLoser_guid(currentObj
										.getString("loser_guid"));
								roundDataInfo.setIs_tie(currentObj
										.getString("is_tie"));
								roundDataInfo.setWinner_score(currentObj.getString("winner_score"));
								roundDataInfo.setLoser_score(currentObj.getString("loser_score"));
								roundInfo.getList().add(roundDataInfo);
							}
						} catch (JSONException e) {
						}
						matchGroupInfo.getRound_data().add(roundInfo);
					}
				} catch (JSONException e) {
				}
				groupList.add(matchGroupInfo);
			}
			// Reached only when every group object and its group_id and group_name could be read.
			// Otherwise the groups added so far stay in the list without a refresh.
			matchGroupAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}
}
