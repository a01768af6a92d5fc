/*
 * Lists a team's members and lets the team creator remove the others. onCreate reads team_id and
 * the creator's guid from the intent and requests team_members_list; each response replaces
 * members, which the adapter shows. When the creator long-presses another member, a confirm dialog
 * opens. Confirming sends team_delete_member while a waiting popup covers the list, and on success
 * the row at the remembered deletePosition is removed locally without reloading. The invite button
 * appears once the logged-in user is found among the members.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.TeamMemberListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.TeamMenbersInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队成员列表，队长可移除成员
 */
public class TeamsMembersAcitivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private LinearLayout backLayout;
	private LinearLayout inviteLayout;
	private ListView listView;
	private TeamMemberListAdapter adapter;
	/**
	 * Shared with the adapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<TeamMenbersInfo> members = new ArrayList<TeamMenbersInfo>();
	private LoadingPopupWindow waitingPopup;

	private Activity activity;
	private LoginUserInfo loginUser;
	private String teamId;
	/**
	 * Compared by string equality with guids to decide who may remove members.
	 */
	private String creatorGuid;
	/**
	 * Row index of the pending removal. It is set before the delete request so deleteListener
	 * knows which row to drop, and is -1 until the first removal.
	 */
	private int deletePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teams_members);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent intent = getIntent();
		if (intent != null) {
			teamId = intent.getStringExtra("team_id");
			creatorGuid = intent.getStringExtra("team_creator_guid");
		}

		backLayout = (LinearLayout) findViewById(R.id.ib_teamsmembers_left);
		inviteLayout = (LinearLayout) findViewById(R.id.ib_teamsmembers_right);
		listView = (ListView) findViewById(R.id.listView_teamsmembers_list);
		adapter = new TeamMemberListAdapter(activity, members, loginUser.getUser_guid());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		backLayout.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);

		// Inflated without a parent, and the same popup is reused for every removal.
		View popupView = getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(popupView, activity);

		requestMembers();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_teamsmembers_left) {
			finish();
		} else if (v.getId() == R.id.ib_teamsmembers_right) {
			// 邀请好友加入球队
			Intent intent = new Intent(activity, InviteListActivity.class);
			intent.putExtra("team_id", teamId);
			// The boolean extra marks the invite list as a team invitation for this teamId.
			intent.putExtra("is_team_invite", true);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
		// Opens the tapped member's profile; position indexes members directly.
		intent.putExtra("user_id", members.get(position).getUser_guid());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// 只有队长可以移除成员，且不能移除自己
		if (!loginUser.getUser_guid().equals(creatorGuid)
				|| members.get(position).getUser_guid().equals(creatorGuid)) {
			return false;
		}
		MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
		dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The pressed row index is captured and passed on. The dialog closes as soon as
				// the request is sent, not when it completes.
				requestDeleteMember(position);
				dialog.cancel();
			}
		});
		dialogHelper.show("确定将" + members.get(position).getUser_nickname() + "移出球队？");
		return true;
	}

	private void requestMembers() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_members_list");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.TEAM_URL, membersListener, errorListener);
	}

	Response.Listener<JSONObject> membersListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				try {
					JSONArray data = apiResponse.getData();
					// The whole list is replaced on every successful load.
					members.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject jo = data.getJSONObject(i);
						TeamMenbersInfo info = new TeamMenbersInfo();
						info.setUser_guid(jo.getString("user_guid"));
						info.setUser_logo(jo.getString("logo"));
						info.setUser_nickname(jo.getString("nickname"));
						info.setCity_name(jo.getString("city_name"));
						info.setUser_role(jo.getString("user_role"));
						members.add(info);
						// The current user's membership is the only condition for showing the
						// invite button, and nothing here hides it again.
						if (info.getUser_guid().equals(loginUser.getUser_guid())) {
							inviteLayout.setVisibility(View.VISIBLE);
						}
					}
					adapter.notifyDataSetChanged();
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
			// This listener serves both requests. The popup only shows during a removal, and the
			// check keeps a list-load failure from touching it.
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
			showErrorMessage("", error.getMessage());
		}
	};

	private void requestDeleteMember(int position) {
		deletePosition = position;
		// The popup is centered over the list view, and both deleteListener and errorListener
		// dismiss it.
		waitingPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_delete_member");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		// The member to remove is identified by the guid of the row at this position when the
		// request is built.
		params.put("del_user_guid", members.get(position).getUser_guid());
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.TEAM_URL, deleteListener, errorListener);
	}

	Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
			ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				// Removes the row locally by the stored index instead of fetching again. For
				// example, removing row 2 of 5 drops members[2] and leaves 4 rows.
				members.remove(deletePosition);
				adapter.notifyDataSetChanged();
				Toast.makeText(activity, R.string.tip_team_member_deleted, Toast.LENGTH_LONG).show();
			} else {
				// If the server refuses the removal, the row stays and the server's message is
				// shown.
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};
}
