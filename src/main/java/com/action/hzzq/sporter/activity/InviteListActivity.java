/*
 * Shows the friends a user can invite to a team or an activity, lets them tick friends, and sends
 * the invite. The intent picks the mode, which decides the action codes, URL and cache key. The
 * list first fills from the last cached server reply, then from a fresh signed request whose reply
 * replaces that cache entry. Ticks live in each InviteInfo as "1" or "0" and are joined into a
 * comma-separated guid string on submit. A success reply shows a toast and closes the screen;
 * failures hide the loading popup and show the error.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.InviteListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.CacheManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.InviteInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteListActivity extends BaseActivity implements OnClickListener,OnItemClickListener{
	
	private Activity activity;
	private LoginUserInfo userInfo;
	private LinearLayout backLayout;
	private ListView listView;
	private InviteListAdapter adapter;
	private String activityId;
	private String teamId;
	private Button okButton;
	private LoadingPopupWindow loadingPopup;
	
	/**
	 * Sent as return_num; offsetId stays "0", so each request asks for the first page of up to ten
	 * friends.
	 */
	private final String pageSize="10";
	private String offsetId="0";
	/**
	 * Backing list shared with the adapter: parsing appends to it and ticking edits it in place,
	 * so changes reach the screen through notifyDataSetChanged.
	 */
	private List<InviteInfo> inviteList = new ArrayList<InviteInfo>();
	
	private boolean isTeamInvite = true;//判断招兵贴招兵与活动贴招兵
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_invite_list);
		activity = this;
		userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		//接收传递过来的活动id、俱乐部id与邀请类型
		Intent intent = getIntent();
		if (intent!=null) {
			activityId = intent.getStringExtra("activity_id");
			teamId = intent.getStringExtra("team_id");
			// If the extra is absent the mode becomes activity invite, not the field's default of
			// true.
			isTeamInvite = intent.getBooleanExtra("is_team_invite", false);
		}
		initViews();
		initLoadingPopup();
	}
	
	private void initLoadingPopup() {
		View loadingView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingPopup = new LoadingPopupWindow(loadingView, activity);
	}

	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.ib_invitelist_left);
		listView = (ListView)findViewById(R.id.listview_invitelist_list);
		okButton = (Button)findViewById(R.id.button_invitelist_ok);
		
		//加载缓存数据
		CacheInfo cacheInfo = null;
		// Cache rows are looked up by current user, action code and the team or activity id, so
		// each target keeps its own cached list.
		if (isTeamInvite) {
			cacheInfo = CacheManager.getInstance(activity).getLatestByUserActionAndKey(
					userInfo.getUser_guid(),  "team_invite_friends_list" , teamId);
		}else {
			cacheInfo = CacheManager.getInstance(activity).getLatestByUserActionAndKey(
					userInfo.getUser_guid(),  "activity_invite_friends_list" , activityId);
		}
		if (cacheInfo!=null) {
			// The adapter does not exist yet here, so parseInviteList throws NullPointerException
			// at its notify call after filling inviteList; loadCachedList catches it, and the
			// adapter built next shows the filled list.
			loadCachedList(cacheInfo);
		}
		
		// Must come after the cache load and before the network request, whose listeners call
		// adapter.notifyDataSetChanged without a null check.
		adapter = new InviteListAdapter(activity, inviteList);
		listView.setAdapter(adapter);
		
		backLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		okButton.setOnClickListener(this);
		
		//加载网络数据
		if (isTeamInvite) {
			requestTeamInviteList();
		}else {
			requestActivityInviteList();
		}
	}

	/**
	 * JSON errors and the NullPointerException from the missing adapter are only logged, so a bad
	 * cache row just leaves the list as parsed so far.
	 */
	private void loadCachedList(CacheInfo cacheInfo) {
		try {
			JSONObject json = new JSONObject(cacheInfo.getJson());
			parseInviteList(json);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_invitelist_left:
			this.finish();
			break;
		case R.id.button_invitelist_ok:
			submitInvite();
			break;

		default:
			break;
		}
	}

	private void submitInvite() {
		// Shown before checking the selection; the empty-selection branch below dismisses it
		// again.
		loadingPopup.showAtLocation(okButton, Gravity.CENTER, 0, 0);
		
		//拼出选定邀请的好友guid列表
		selectedGuids = "";
		// Builds a leading-comma string: with friends a and b ticked the loop yields ",a,b".
		for (int i = 0; i < inviteList.size(); i++) {
			if (inviteList.get(i).getCheak().equals("1")) {
				selectedGuids = selectedGuids+","+inviteList.get(i).getGuid();
			}
		}
		// Removes only the first comma, so ",a,b" becomes "a,b"; with nothing ticked the string
		// stays "" and the length check below catches it.
		selectedGuids = selectedGuids.replaceFirst(",", "");
		if (selectedGuids.length()==0) {
			loadingPopup.dismiss();
			Toast.makeText(activity, "选取至少一个好友！", Toast.LENGTH_LONG).show();
		}else {
			if (isTeamInvite) {
				submitTeamInvite();
			}else {
				submitActivityInvite();
			}
		}
	}

	private void requestTeamInviteList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_invite_friends_list");
		params.put("user_guid", userInfo.getUser_guid());
		params.put("team_id", teamId);
		params.put("return_num", pageSize);
		params.put("offset_id", offsetId);
		
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		
		// The token is recomputed from this request's own timestamp and the user guid, so
		// timestamp and token must be sent together.
		String TOKEN = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
				userInfo.getUser_guid());
		params.put("token", TOKEN);
		
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.TEAM_URL, teamInviteListener, errorListener);
	}
	
	Response.Listener<JSONObject> teamInviteListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			// Clears the cached entries first so the fresh reply replaces them instead of being
			// appended after them.
			inviteList.clear();
			adapter.notifyDataSetChanged();
			/*开始缓存数据*/
			CacheInfo cacheInfo = new CacheInfo();
			cacheInfo.setAction_code("team_invite_friends_list");
			cacheInfo.setCache_id(AppUtils.buildShortUniqueId());
			cacheInfo.setJson(json.toString());
			cacheInfo.setKey_1(teamId);
			cacheInfo.setTime(AppUtils.getCurrentDateTime());
			cacheInfo.setUser_guid(userInfo.getUser_guid());
			
			// Deletes by action code and team id, then inserts, leaving one cached reply per team.
			CacheManager.getInstance(activity).deleteByActionCodeAndKey(
					"team_invite_friends_list", teamId);
			CacheManager.getInstance(activity).insertInfo( cacheInfo);
			/*结束缓存数据*/
			parseInviteList(json);
		}
	};
	
	Response.Listener<JSONObject> activityInviteListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			inviteList.clear();
			adapter.notifyDataSetChanged();
			/*开始缓存数据*/
			CacheInfo cacheInfo = new CacheInfo();
			cacheInfo.setAction_code("activity_invite_friends_list");
			cacheInfo.setCache_id(AppUtils.buildShortUniqueId());
			cacheInfo.setJson(json.toString());
			cacheInfo.setKey_1(activityId);
			cacheInfo.setTime(AppUtils.getCurrentDateTime());
			cacheInfo.setUser_guid(userInfo.getUser_guid());
			
			CacheManager.getInstance(activity).deleteByActionCodeAndKey(
					"activity_invite_friends_list", activityId);
			CacheManager.getInstance(activity).insertInfo( cacheInfo);
			/*结束缓存数据*/
			parseInviteList(json);
		}
	};
	
	/**
	 * Appends one InviteInfo per element of the reply's data array and leaves clearing to the
	 * caller. If a field is missing, getString throws, so earlier items stay and later ones are
	 * skipped.
	 */
	private void parseInviteList(JSONObject json) {
		ApiResponse response = new ApiResponse(json);
		if (response.isSuccess()) {
			try {
				JSONArray array = response.getData();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					InviteInfo info = new InviteInfo();
					// Every loaded friend starts unticked, including on each refresh.
					info.setCheak("0");
					info.setId(obj.getString("friends_id"));
					info.setGuid(obj.getString("friends_user_guid"));
					info.setLogo(obj.getString("logo"));
					info.setName(obj.getString("nickname"));
					info.setLocation(obj.getString("city_name"));
					
					inviteList.add(info);
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// The null check covers the cache path, where this runs before the adapter exists.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}else {
			showErrorMessage(response.getErrorCode(), response.getErrorMessage());
		}
	}
	
	private void requestActivityInviteList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_invite_friends_list");
		params.put("user_guid", userInfo.getUser_guid());
		params.put("activity_id", activityId);
		params.put("return_num", pageSize);
		params.put("offset_id", offsetId);
		
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		
		String TOKEN = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
				userInfo.getUser_guid());
		params.put("token", TOKEN);
		
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.ACTIVITY_URL, activityInviteListener, errorListener);
	}
	
	private void submitActivityInvite() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_invite");
		params.put("user_guid", userInfo.getUser_guid());
		params.put("activity_id", activityId);
		// The activity invite sends the joined guids as invite_user_guid; the team invite below
		// sends the same string as to_user_guid.
		params.put("invite_user_guid", selectedGuids);
		
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		
		String TOKEN = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
				userInfo.getUser_guid());
		params.put("token", TOKEN);
		
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.ACTIVITY_URL, inviteResultListener, errorListener);
	}

	private void submitTeamInvite() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_member_invite");
		params.put("user_guid", userInfo.getUser_guid());
		params.put("team_id", teamId);
		params.put("to_user_guid", selectedGuids);
		
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		
		String TOKEN = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
				userInfo.getUser_guid());
		params.put("token", TOKEN);
		
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.TEAM_URL, inviteResultListener, errorListener);
	}
	
	/**
	 * Shared by both submit paths; each branch dismisses the loading popup before the toast or
	 * error.
	 */
	Response.Listener<JSONObject> inviteResultListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			ApiResponse response = new ApiResponse(json);
			if (response.isSuccess()) {
				loadingPopup.dismiss();
				Toast.makeText(activity, R.string.tip_invite_success, Toast.LENGTH_LONG).show();
				finish();
			}else {
				loadingPopup.dismiss();
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingPopup.dismiss();
			// Network failures carry no API code, so an empty code is passed with Volley's
			// message.
			showErrorMessage("", error.getMessage());
		}
	};
	
	/**
	 * Rebuilt on each submit and read by submitTeamInvite or submitActivityInvite, which take no
	 * arguments.
	 */
	private String selectedGuids = "";
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the row's "1"/"0" flag; any value other than "1" becomes "1".
		if (inviteList.get(position).getCheak().equals("1")) {
			inviteList.get(position).setCheak("0");
		}else {
			inviteList.get(position).setCheak("1");
		}
		adapter.notifyDataSetChanged();
	}
}
