/*
 * Shows a team's profile to a member, first from the locally cached last response and then from a
 * fresh team_detail request. teamId and isLeader come from the intent: isLeader decides whether
 * the edit button shows, and that button opens UpdateTeamsMessageActivity for the same team. A
 * local broadcast receiver, registered in onCreate and removed in onDestroy, requests the detail
 * again when the team is updated elsewhere. Both the cache path and the network path go through
 * showDetail into the static showTeam, which SearchTeamsDetialActivity also uses.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队详情（球队成员查看，队长可进入编辑）
 */
public class TeamsDetialActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private LinearLayout editLayout;
	private SimpleDraweeView logoView;
	private TextView nameView;
	private TextView sportView;
	private TextView cityView;
	private TextView numberView;
	private TextView checkView;
	private TextView introView;

	private Activity activity;
	private LoginUserInfo loginUser;
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Stays null if there is no intent, and is still sent as team_id and used as the cache key.
	 */
	private String teamId;
	/**
	 * Only the exact string "1" shows the edit button.
	 */
	private String isLeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teams_detial);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent intent = getIntent();
		if (intent != null) {
			teamId = intent.getStringExtra("team_id");
			isLeader = intent.getStringExtra("is_leader");
		}
		// bindViews must run after isLeader is read, because it sets the edit button's visibility
		// from that value.
		bindViews();

		// The stored JSON from this user's most recent team_detail browse of this team is drawn
		// first, so the screen is filled before the network answers. A corrupt cached string only
		// logs.
		BrowsingHistoryInfo cached = BrowsingHistoryManager.getInstance(activity)
				.getLatestByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId);
		if (cached != null) {
			try {
				showDetail(new ApiResponse(new JSONObject(cached.getJson())));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// The receiver stays registered for the activity's whole life, so updates made while the
		// edit screen is on top refresh this screen.
		localBroadcastManager.registerReceiver(updateReceiver, filter);

		requestTeamDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistration uses the same manager and receiver instance. Skipping it would leave the
		// receiver, and the activity it references, held after destruction.
		localBroadcastManager.unregisterReceiver(updateReceiver);
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY")) {
				requestTeamDetail();
			}
		}
	};

	private void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.ib_teamsdetial_left);
		editLayout = (LinearLayout) findViewById(R.id.ib_teamsdetial_right);
		logoView = (SimpleDraweeView) findViewById(R.id.imageView_teamsdetial_logo);
		nameView = (TextView) findViewById(R.id.textView_teamsdetial_name);
		sportView = (TextView) findViewById(R.id.textView_teamsdetial_sport);
		cityView = (TextView) findViewById(R.id.textView_teamsdetial_city);
		numberView = (TextView) findViewById(R.id.textView_teamsdetial_number);
		checkView = (TextView) findViewById(R.id.textView_teamsdetial_check);
		introView = (TextView) findViewById(R.id.textView_teamsdetial_intro);

		editLayout.setVisibility("1".equals(isLeader) ? View.VISIBLE : View.GONE);
		backLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
	}

	private void showDetail(ApiResponse apiResponse) throws JSONException {
		// Failed or empty responses leave whatever is on screen untouched, such as the cached
		// detail. Only the first element of data is used.
		if (!apiResponse.isSuccess() || apiResponse.getData().length() == 0) {
			return;
		}
		JSONObject data = apiResponse.getData().getJSONObject(0);
		// getString throws JSONException if any of the seven keys is missing, so a partial record
		// changes nothing on screen.
		showTeam(logoView, nameView, sportView, cityView, numberView, checkView, introView,
				data.getString("team_logo"), data.getString("team_name"), data.getString("team_sport_name"),
				data.getString("team_city"), data.getString("team_members_count"),
				data.getString("team_is_need2check"), data.getString("team_intro"));
	}

	/**
	 * 填充球队详情控件（SearchTeamsDetialActivity 共用）
	 */
	static void showTeam(SimpleDraweeView logoView, TextView nameView, TextView sportView,
			TextView cityView, TextView numberView, TextView checkView, TextView introView, String logo,
			String name, String sport, String city, String membersCount, String needCheck, String intro) {
		// An empty logo skips loading and keeps the view's current image. Otherwise a fixed query
		// suffix is appended to the URL before loading.
		if (!TextUtils.isEmpty(logo)) {
			logoView.setImageURI(Uri.parse(logo + "?imageView2/2/w/250/h/250"));
		}
		nameView.setText(name);
		// An empty or null sport or city falls back to a fixed literal text. An empty count shows
		// as "0" followed by the unit suffix.
		sportView.setText(TextUtils.isEmpty(sport) ? "篮球" : sport);
		cityView.setText(TextUtils.isEmpty(city) ? "未知" : city);
		numberView.setText((TextUtils.isEmpty(membersCount) ? "0" : membersCount) + "人");
		// Only "1" selects the needs-check text; any other value, including null, selects the
		// no-check text.
		checkView.setText("1".equals(needCheck) ? R.string.textview_teamsdetial_need_check
				: R.string.textview_teamsdetial_no_check);
		if (TextUtils.isEmpty(intro)) {
			introView.setText(R.string.textview_teamsdetial_no_intro);
		} else {
			introView.setText(intro);
		}
	}

	private void requestTeamDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_detail");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		// The token is derived from the same timestamp sent in the request and signed with the
		// user's guid.
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.TEAM_URL, detailListener, detailErrorListener);
	}

	Response.Listener<JSONObject> detailListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			// A success response goes through showDetail, which checks success again and also
			// checks for non-empty data.
			if (apiResponse.isSuccess()) {
				try {
					showDetail(apiResponse);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	Response.ErrorListener detailErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures carry no server error code, so an empty code is passed.
			showErrorMessage("", error.getMessage());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_teamsdetial_left:
			finish();
			break;
		case R.id.ib_teamsdetial_right:
			Intent intent = new Intent(activity, UpdateTeamsMessageActivity.class);
			intent.putExtra("team_id", teamId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
