/*
 * Keyword search over teams with scroll-to-end paging, opening a team's page when a row is tapped.
 * The search button stores the keyword, resets the cursor to "0" and posts a signed team_search
 * request. Scroll loading posts the keyword again, with the cursor at the last team_id received.
 * The response listener clears teamList while the cursor is "0", appends the parsed teams,
 * advances the cursor and refreshes the adapter; both it and the error listener end the footer
 * loading state and close the waiting popup.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.TeamListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.ClearEditText;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索球队界面
 */
public class SearchTeamsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	private LinearLayout leftBackLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private Button searchButton;
	private ClearEditText searchEditText;
	private TeamListAdapter adapter;
	private LoadingPopupWindow waitingPopup;
	private LoginUserInfo loginUser;
	private Activity activity;

	private final String pageSize = "15";
	/**
	 * Paging cursor: "0" means the first page and makes the response replace the list; after
	 * parsing it holds the last team_id returned.
	 */
	private String offsetId = "0";
	private String keyword;

	/**
	 * TeamListAdapter shares this list, so it is changed in place and announced with
	 * notifyDataSetChanged.
	 */
	private List<TeamsInfo> teamList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_teams);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		initViews();
		initWaitingPopup();
	}

	private void initWaitingPopup() {
		View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(popupView, activity);
	}

	private void initViews() {
		leftBackLayout = (LinearLayout) findViewById(R.id.ib_searchteams_left);
		searchButton = (Button) findViewById(R.id.button_searchteams_search);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_searchteams_list);
		searchEditText = (ClearEditText) findViewById(R.id.editText_searchteams_search);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullLoadGone(true);
		// Further pages load through onPullUpToRefresh when the list is scrolled to its end;
		// pull-up loading itself is hidden.
		refreshListView.setScrollLoadEnabled(true);
		refreshListView.setHasMoreData(true);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
		listView.setDividerHeight(AppUtils.dpToPx(activity, 0.5f));
		adapter = new TeamListAdapter(activity, teamList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		leftBackLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_searchteams_left:
			finish();
			break;
		case R.id.button_searchteams_search:
			hideSoftKeyboard();
			search();
			break;
		default:
			break;
		}
	}

	private void search() {
		// The keyword is stored even when empty, which also makes later scroll loads stop with the
		// same toast.
		keyword = searchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(activity, R.string.textview_search_is_no_null, Toast.LENGTH_LONG).show();
		} else {
			waitingPopup.showAtLocation(searchButton, Gravity.CENTER, 0, 0);
			// The reset makes the response replace earlier results instead of appending to them.
			offsetId = "0";
			sendSearchRequest(keyword);
		}
	}

	private void sendSearchRequest(String keyword) {
		HashMap<String, String> params = new HashMap<>();
		params.put("actioncode", "team_search");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("keyword", keyword);
		params.put("return_num", pageSize);
		params.put("offset_id", offsetId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		// The token is signed from the timestamp sent above and from the user guid.
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		params.put("token", token);
		// Results come back asynchronously in responseListener or errorListener, and those
		// listeners close the popup shown by search.
		RequestManager.getInstance(activity).postJson(params, ApiConstants.TEAM_URL, responseListener, errorListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
		// team_id stays a string the whole way, as the server sent it.
		intent.putExtra("team_id", teamList.get(position).getTeam_id());
		startActivity(intent);
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			hideSoftKeyboard();
			// With no stored keyword no request is sent, so the footer is ended here.
			if (TextUtils.isEmpty(keyword)) {
				Toast.makeText(activity, R.string.textview_search_is_no_null, Toast.LENGTH_LONG).show();
				refreshListView.onPullUpRefreshComplete();
			} else {
				sendSearchRequest(keyword);
			}
		}
	};

	Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiresp = new ApiResponse(response);
			// Cursor "0" means this answers a search click, so old results are dropped before
			// parsing. The check comes before success is known, so a failed first page also leaves
			// the list empty.
			if (offsetId.equals("0")) {
				teamList.clear();
			}
			if (apiresp.isSuccess()) {
				try {
					JSONArray data = apiresp.getData();
					for (int i = 0; i < data.length(); i++) {
						JSONObject jo = data.getJSONObject(i);
						TeamsInfo team = new TeamsInfo();
						// Each team is tagged with the signed-in user's guid, not with a value
						// from the response.
						team.setUser_guid(loginUser.getUser_guid());
						team.setTeam_id(jo.getString("team_id"));
						team.setTeam_name(jo.getString("team_name"));
						team.setTeam_logo(jo.getString("team_logo"));
						team.setTeam_city(jo.getString("team_city"));
						// The cursor becomes the last team_id of the page; e.g. a page ending with
						// team_id "87" makes the next scroll request send offset_id "87".
						offsetId = team.getTeam_id();
						teamList.add(team);
					}
					// This checks the whole list, so the toast shows only when a first page comes
					// back empty.
					if (teamList.size() == 0) {
						Toast.makeText(activity, R.string.my_activity_no_data_content, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A missing field ends parsing of this page, and teams added before it stay
					// listed.
					e.printStackTrace();
				}
			} else {
				showErrorMessage(apiresp.getErrorCode(), apiresp.getErrorMessage());
			}
			adapter.notifyDataSetChanged();
			// Only the pull-up state is ended, matching the only refresh callback that sends
			// requests.
			refreshListView.onPullUpRefreshComplete();
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
		}
	};

	ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// An empty code is passed because a transport failure has none. The list and cursor
			// stay as they were, so the next scroll load asks for the same page.
			showErrorMessage("", error.getMessage());
			refreshListView.onPullUpRefreshComplete();
			if (waitingPopup != null && waitingPopup.isShowing()) {
				waitingPopup.dismiss();
			}
		}
	};
}
