/*
 * Shows the announcements of one activity, first from the local notice cache and then from a
 * network request whose result replaces that cache. onCreate reads the activity id and the leader
 * flag, then registers a local broadcast receiver, and initViews fills the shared notices list,
 * binds it to the adapter and sends the request. noticeListener, refreshNotices and the receiver
 * all change that same list and then notify the adapter. The publish button is shown only to
 * leaders and opens PublishNoticeActivity.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.NoticeListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.ActionNoticeInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.ActionNoticeInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionNoticeActivity extends BaseActivity implements View.OnClickListener {

	private LoginUserInfo loginUser;
	private NoticeListAdapter adapter;
	private ImageView noticeImage;
	private RelativeLayout mainView;
	private RelativeLayout errorView;
	private ListView noticeList;
	private LinearLayout leftButton;
	private LinearLayout rightButton;
	private String activityId;
	private boolean isLeader;
	private Activity activity;
	private Bundle extras;
	private String isMember;
	/**
	 * Backing list given to NoticeListAdapter; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<ActionNoticeInfo> notices = new ArrayList<ActionNoticeInfo>();

	/* 如果是管理员，有发布按钮 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_action_notice);
		activity = this;
		// The newest stored login supplies the user guid used for cache lookups and for signing
		// requests.
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		extras = getIntent().getExtras();
		// Without extras, activityId and isMember stay null and isLeader stays false, so the
		// publish button stays hidden.
		if (extras != null) {
			activityId = extras.getString("activity_id");
			isMember = extras.getString("is_member");
			isLeader = extras.getBoolean("is_leader", false);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_ACTION_NOTICE");
		filter.addAction("com.action.hzzq.UPDATE_ACTION_NOTICE_LINE");
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		// The receiver stays registered until onDestroy unregisters it, so updates sent from other
		// screens reach this one while it exists.
		broadcastManager.registerReceiver(updateReceiver, filter);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(updateReceiver);
	}

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A full notice update resets the offset and reloads from the local cache only; it
			// sends no network request.
			if (intent.getAction().equals("com.action.hzzq.UPDATE_ACTION_NOTICE")) {
				offsetId = "0";
				refreshNotices();
			} else if (intent.getAction().equals("com.action.hzzq.UPDATE_ACTION_NOTICE_LINE")) {
				noticeImage.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Paging cursor for requestNotices. When it is "0", noticeListener clears the list before
	 * adding rows, so a response replaces the list instead of extending it.
	 */
	private String offsetId = "0";

	/**
	 * Reloads the list from the cache. If nothing is cached for this user and activity, the list
	 * ends up empty but the visibility of the three views stays as it was.
	 */
	private void refreshNotices() {
		notices.clear();
		if (ActionNoticeInfoManager.getInstance(activity).existsByUserAndActivity(loginUser.getUser_guid(),
				activityId)) {
			notices.addAll(ActionNoticeInfoManager.getInstance(activity).listByUserAndActivity(
					loginUser.getUser_guid(), activityId));
			noticeImage.setVisibility(View.VISIBLE);
			mainView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.ib_actionnotice_left);
		rightButton = (LinearLayout) findViewById(R.id.ib_actionnotice_right);
		if (isLeader) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		noticeList = (ListView) findViewById(R.id.listView_actionNoticeActivity_noticelist);
		noticeImage = (ImageView) findViewById(R.id.imageView_actionNoticeActivity_image);
		mainView = (RelativeLayout) findViewById(R.id.relativeLayout_actionNoticeActivity_mainview);
		errorView = (RelativeLayout) findViewById(R.id.relativeLayout_actionNoticeActivity_networkerror);
		// The image starts hidden and is shown only when cached notices exist, so the first screen
		// depends on the cache until the request answers.
		noticeImage.setVisibility(View.GONE);
		if (ActionNoticeInfoManager.getInstance(activity).existsByUserAndActivity(loginUser.getUser_guid(),
				activityId)) {
			notices.addAll(ActionNoticeInfoManager.getInstance(activity).listByUserAndActivity(
					loginUser.getUser_guid(), activityId));
			noticeImage.setVisibility(View.VISIBLE);
			mainView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}
		// The adapter is built after the cached rows are added, so it shows them at once.
		// requestNotices then updates the same list in place.
		adapter = new NoticeListAdapter(activity, notices, isLeader);
		noticeList.setAdapter(adapter);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		requestNotices();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_actionnotice_left:
			finish();
			break;
		case R.id.ib_actionnotice_right:
			openPublishNotice();
			break;
		default:
			break;
		}
	}

	private void openPublishNotice() {
		Intent intent = new Intent(activity, PublishNoticeActivity.class);
		intent.putExtra("activity_id", activityId);
		startActivity(intent);
	}

	Response.Listener<JSONObject> noticeListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse response = new ApiResponse(jsonObject);
			if (response.isSuccess()) {
				if (offsetId.equals("0")) {
					notices.clear();
				}
				// Every cached notice for this user and activity is deleted before the loop
				// inserts the new ones, so the cache holds only the latest response.
				ActionNoticeInfoManager.getInstance(activity).deleteByUserAndActivity(loginUser.getUser_guid(),
						activityId);
				try {
					JSONArray jsonArray = response.getData();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonNotice = jsonArray.getJSONObject(i);
						ActionNoticeInfo noticeInfo = new ActionNoticeInfo();
						noticeInfo.setNotice_content(jsonNotice.getString("notice_content"));
						// notice_id arrives as a string and is stored as a long.
						noticeInfo.setNotice_id(Long.parseLong(jsonNotice.getString("notice_id")));
						noticeInfo.setNotice_time(jsonNotice.getString("notice_time"));
						noticeInfo.setFrom_activity_id(activityId);
						noticeInfo.setLogin_user_guid(loginUser.getUser_guid());
						noticeInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
						// Each notice goes into the in-memory list and the cache in the same pass.
						// If a JSONException stops the loop, the rows before it stay in both, and
						// the visibility and adapter updates below are skipped.
						notices.add(noticeInfo);
						ActionNoticeInfoManager.getInstance(activity).insertInfo(noticeInfo);
					}
					// An empty data array hides the list and image and shows the error view. One
					// or more notices does the reverse.
					if (notices.size() != 0) {
						noticeImage.setVisibility(View.VISIBLE);
						mainView.setVisibility(View.VISIBLE);
						errorView.setVisibility(View.GONE);
					} else {
						noticeImage.setVisibility(View.GONE);
						mainView.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AppUtils.showToast(activity, response.getErrorCode(), response.getErrorMessage());
			}
		}
	};
	private int retryCount;

	Response.ErrorListener noticeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			AppUtils.showToast(activity, "", error.getMessage());
		}
	};

	/**
	 * Asks the activity API for up to 40 notices starting at offsetId. The token is derived from
	 * the compact timestamp sent in the same request together with the user guid, so both values
	 * must come from the same call.
	 */
	private void requestNotices() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_notice_list");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("activity_id", activityId);
		params.put("return_num", "40");
		params.put("offset_id", offsetId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL,
				noticeListener, noticeErrorListener);
	}
}
