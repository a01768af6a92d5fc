/*
 * Lets the logged-in user search other users by keyword and page through the results in a
 * pull-to-refresh list. Pressing search resets offsetId to "0" and sends a signed request.
 * Scrolling to the end resends the same keyword with offsetId holding the last row's user id, so
 * each page continues the previous one. responseListener clears friendsList only when offsetId is
 * "0", appends parsed FriendsInfo rows and moves offsetId forward. onItemClick passes the row
 * position as item_index to the detail screen, and a local broadcast carrying item_index and
 * friends_status updates that row's status in place.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.action.hzzq.sporter.adapter.FriendsListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.view.ClearEditText;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友界面
 */
public class SearchFriendsActivity extends BaseActivity implements OnClickListener,OnItemClickListener {

	private LinearLayout leftBackLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private Button searchButton;
	private ClearEditText searchEditText;
	
	private FriendsListAdapter adapter;
	private LoadingPopupWindow waitingPopup;
	private LoginUserInfo loginUser;
	private Activity activity;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Sent as return_num; kept as a String because every request parameter goes into a String map.
	 */
	private final String pageSize = "15";
	/**
	 * Paging cursor: "0" means first page, otherwise the user id of the last row parsed. If a page
	 * ends with user_id 482, the next scroll-load sends offset_id "482".
	 */
	private String offsetId = "0";
	/**
	 * The last searched text, not the live edit box contents; scroll-loading reuses it even if the
	 * user has since typed something else.
	 */
	private String keyword;
	
	
	/**
	 * The same list is handed to the adapter, and this class mutates it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<FriendsInfo> friendsList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_friends);
		activity = this;
		// Every request reads user_guid from this object for both the parameter and the token.
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_SEARCHLIST_MESSAGE");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		localBroadcastManager.registerReceiver(updateReceiver, intentFilter);
		initViews();
		initWaitingPopup();
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_SEARCHLIST_MESSAGE")){
				// -1 is the default when the extra is absent, and in that case no row is touched.
				int itemIndex = intent.getIntExtra("item_index",-1);//在ListView中的位置
				String status = intent.getStringExtra("friends_status");//更改后的用户关系状态
				if(itemIndex!=-1){
					// Replaces only the status of the row at that position, then redraws the list.
					friendsList.get(itemIndex).setFriends_status(status);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(updateReceiver);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		leftBackLayout = (LinearLayout)findViewById(R.id.ib_searchfriends_left);
		searchButton = (Button)findViewById(R.id.button_searchfriends_search);
		refreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView_searchfriends_list);
		searchEditText = (ClearEditText)findViewById(R.id.editText_searchfriends_search);
		// Pull-up loading is off and scroll loading is on, so reaching the end of the list
		// triggers onPullUpToRefresh; hasMoreData is set only here.
		refreshListView.setPullLoadEnabled(false);
        refreshListView.setPullLoadGone(true);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setHasMoreData(true);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(
                         FrameLayout.LayoutParams.MATCH_PARENT,
                         FrameLayout.LayoutParams.WRAP_CONTENT));
		listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
	    // 0.5dp converted to pixels for the current screen density.
	    listView.setDividerHeight(AppUtils.dpToPx(activity, 0.5f));
	    listView.setSelector(R.color.transparent);
	    adapter = new FriendsListAdapter(activity, friendsList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		leftBackLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
	}
	
	/**
	 * 等待条窗口初始化
	 */
	private void initWaitingPopup() {
		View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(popupView, activity);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_searchfriends_left:
			finish();
			break;
		case R.id.button_searchfriends_search:
			hideSoftKeyboard();
			search();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 搜索操作
	 */
	private void search() {
		keyword = searchEditText.getText().toString();
		// An empty box shows a toast and sends nothing, leaving the current results on screen.
		if(TextUtils.isEmpty(keyword)){
			Toast.makeText(activity, R.string.textview_search_is_no_null, Toast.LENGTH_LONG).show();
		}else{
			adapter.resetSelection();
			waitingPopup.showAtLocation(searchButton, Gravity.CENTER, 0, 0);
			// Resetting to "0" makes the response replace the old results instead of appending to
			// them.
			offsetId = "0";
			sendSearchRequest(keyword);
		}
	}
	
	/**
	 * 发送查找请求
	 * @param keyword
	 */
	private void sendSearchRequest(String keyword){
		// actioncode selects the server operation; return_num and offset_id together select the
		// page.
		HashMap<String, String> getParams = new HashMap<>();
		getParams.put("actioncode", "search_user_list");
		getParams.put("user_guid", loginUser.getUser_guid());
		getParams.put("keyword", keyword);
		getParams.put("return_num", pageSize);
		getParams.put("offset_id", offsetId);
		String timestamp = AppUtils.getCompactDateTime();
		getParams.put("timestamp",timestamp);
		// The token is built from this call's timestamp and the user guid, so it is recomputed for
		// every request.
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),loginUser.getUser_guid());
		getParams.put("token",token);
		// The result arrives asynchronously in responseListener or errorListener.
		RequestManager.getInstance(activity).postJson(getParams, ApiConstants.USER_URL, responseListener, errorListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
		// The position travels to the detail screen as item_index so the broadcast can point back
		// to this row.
		intent.putExtra("user_id", friendsList.get(position).getFriends_user_guid());
		intent.putExtra("item_index", position);
		startActivity(intent);
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			//this::pull down to refresh
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			//this::scroll down to load. 
			hideSoftKeyboard();
			// keyword is empty only before any successful search; both completion calls stop the
			// loading indicator since no request will end it.
			if(TextUtils.isEmpty(keyword)){
				Toast.makeText(activity, R.string.tip_post_content_cannot_be_empty, Toast.LENGTH_LONG).show();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
			}else{
				// offsetId is not reset here, so this fetches the page after the last row shown.
				sendSearchRequest(keyword);
			}
		}
	};
	
	Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiresp = new ApiResponse(response);
			// The clear happens before the success check, so a failed first page still empties the
			// list.
			if(offsetId.equals("0")){
				friendsList.clear();
			}
			if(apiresp.isSuccess()){
				try {
					JSONArray data = apiresp.getData();
					for(int i=0;i<data.length();i++){
						JSONObject jo = data.getJSONObject(i);
						FriendsInfo friends = new FriendsInfo();
						friends.setUser_guid(loginUser.getUser_guid());//自己的用户标识
						friends.setNickname(jo.getString("nickname"));
						friends.setLogo(jo.getString("logo"));
						friends.setFriends_user_guid(jo.getString("user_guid"));
						friends.setFriends_id(Long.parseLong(jo.getString("user_id")));
						friends.setFriends_city(jo.getString("city_name"));
						friends.setFriends_sex(jo.getString("sex"));
						friends.setFriends_age(jo.getString("age"));
						friends.setFriends_height(jo.getString("height"));
						friends.setFriends_weight(jo.getString("weight"));
						friends.setFriends_status(jo.getString("friends_status"));
						
						// Optional fields: the first missing one skips every later optional setter
						// for this row, but the row is still added.
						try {
							// 获取用户标签
							friends.setFriends_tags(jo.getString("user_tags"));
							// 获取用户级别
							friends.setFriends_level(jo.getString("level"));
							// 获取用户能力值
							JSONArray userAttributes = jo.getJSONArray("user_attribute");
							// Only the first attribute entry and its first sport entry are read.
							JSONObject jo_attr0 = userAttributes.getJSONObject(0);
							JSONObject Sport = jo_attr0.getJSONArray("sport").getJSONObject(0);
							String attr_atk = Sport.getString("attr_atk");
							String attr_def = Sport.getString("attr_def");
							String attr_in = Sport.getString("attr_in");
							String attr_out = Sport.getString("attr_out");
							String attr_pow = Sport.getString("attr_pow");
							String attr_tec = Sport.getString("attr_tec");
							// Six values joined in the fixed order atk, def, in, out, pow, tec,
							// e.g. "80,70,60,50,40,30".
							friends.setFriends_attack(attr_atk + "," + attr_def + "," + attr_in + "," + attr_out + "," + attr_pow + "," + attr_tec);
						} catch (JSONException e) {
							// 可选字段缺失时忽略
						}
						// Set on each row, so after the loop it holds the last row's id; an empty
						// page leaves it unchanged.
						offsetId = String.valueOf(friends.getFriends_id());
						friendsList.add(friends);
					}
					// Tested on the whole list, so the toast appears only when there are no rows
					// at all, not when a later page adds nothing.
					if(friendsList.size() == 0){
						Toast.makeText(activity, R.string.my_activity_no_data_content, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A missing required field stops parsing the rest of the page; rows already
					// added are kept.
					e.printStackTrace();
				}
			}else{
				showErrorMessage(apiresp.getErrorCode(), apiresp.getErrorMessage());
			}
			// Runs on success and failure alike so the list and both loading indicators always
			// settle.
			adapter.notifyDataSetChanged();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			if(waitingPopup != null || waitingPopup.isShowing()){
				waitingPopup.dismiss();
			}
		}
	};

	ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// The list and offsetId are left as they were, so the next scroll-load asks for the
			// same page again.
			showErrorMessage("", error.getMessage());
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			if(waitingPopup != null || waitingPopup.isShowing()){
				waitingPopup.dismiss();
			}
		}
	};
}
