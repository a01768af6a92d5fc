/*
 * Keyword search over activities, shown in a list that loads further pages as the user scrolls. A
 * search click stores the typed keyword, resets the paging cursor to "0" and posts a signed
 * request. Scroll loading posts the same keyword again, with the cursor left at the last id
 * received. The shared response listener clears the list only while the cursor is still "0", then
 * parses each entry, appends it, advances the cursor and refreshes the adapter. Both listeners end
 * the refresh state and close the waiting popup.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.NearbyActivityAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.ActivityInfo;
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
 * 搜索附近比赛界面
 */
public class SearchNearbyListActivity extends BaseActivity implements OnClickListener,OnItemClickListener {

	private LinearLayout leftBackLayout;
	private TextView loadCourseText;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private Button searchButton;
	private ClearEditText searchEditText;
	private NearbyActivityAdapter activityAdapter;
	private LoadingPopupWindow waitingPopup;
	private LoginUserInfo loginUser;
	private Activity activity;
	
	/**
	 * Page size sent as return_num; it is kept as a string because every request parameter is a
	 * string.
	 */
	private final String pageSize = "15";
	/**
	 * Paging cursor: "0" asks for the first page, otherwise it holds the id of the last activity
	 * received. The check for "0" in the response listener decides whether the list is replaced or
	 * appended to.
	 */
	private String offsetId = "0";
	/**
	 * Keyword of the latest search click, reused by scroll loading so later pages match the first;
	 * it is null until the first click.
	 */
	private String keyword;
	
	/**
	 * The adapter is given this same list instance, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ActivityInfo> activityList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_near);
		activity = this;
		// Supplies the user guid that each request sends and signs.
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		initViews();
		initWaitingPopup();
	}
	
	/**
	 * 等待条窗口初始化
	 */
	private void initWaitingPopup() {
		View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(popupView, activity);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		loadCourseText = (TextView)findViewById(R.id.tv_load_course);
		leftBackLayout = (LinearLayout)findViewById(R.id.ib_searchnear_left);
		searchButton = (Button)findViewById(R.id.button_searchnear_search);
		refreshListView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView_searchnear_list);
		searchEditText = (ClearEditText)findViewById(R.id.editText_searchnear_search);
		// Pull-up loading is hidden; further pages load when the list is scrolled to its end,
		// which calls onPullUpToRefresh.
		refreshListView.setPullLoadEnabled(false);
        refreshListView.setPullLoadGone(true);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setHasMoreData(true);
		// refreshListener is set by a field initializer, so it already holds its listener when
		// onCreate reaches this call.
		refreshListView.setOnRefreshListener(refreshListener);
		listView = refreshListView.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(
                         FrameLayout.LayoutParams.MATCH_PARENT,
                         FrameLayout.LayoutParams.WRAP_CONTENT));
		// A transparent divider, so rows show no separator line.
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		activityAdapter = new NearbyActivityAdapter(activity, activityList);
		listView.setAdapter(activityAdapter);
		listView.setOnItemClickListener(this);
		loadCourseText.setText(R.string.app_searchNearbyListActivity);
		searchButton.setOnClickListener(this);
		leftBackLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_searchnear_left:
			finish();
			break;
		case R.id.button_searchnear_search:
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
		// The keyword is stored before the empty check, so clearing the box and pressing search
		// also makes scroll loading refuse with the same toast.
		keyword = searchEditText.getText().toString();
		if(TextUtils.isEmpty(keyword)){
			Toast.makeText(activity, R.string.textview_search_is_no_null, Toast.LENGTH_LONG).show();
		}else{
			waitingPopup.showAtLocation(searchButton, Gravity.CENTER, 0, 0);
			// Resetting the cursor makes the response replace the list instead of appending to the
			// previous search.
			offsetId = "0";
			sendSearchRequest(keyword);
		}
	}
	
	/**
	 * 搜索查询操作
	 * @param keyword
	 */
	private void sendSearchRequest(String keyword){
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("actioncode", "activity_list_adv");
		getParams.put("user_guid", loginUser.getUser_guid());
		getParams.put("match_type", "0");
		getParams.put("keyword_city", "");
		getParams.put("keyword_title", keyword);//关键字
		getParams.put("keyword_region", "");
		getParams.put("recommend", "2");
		getParams.put("keyword_sportid", "");
		getParams.put("return_num", pageSize);
		getParams.put("offset_id", offsetId);
		String timestamp = AppUtils.getCompactDateTime();
		getParams.put("timestamp",timestamp);
		// The token is derived from the same timestamp sent above and from the user guid, so both
		// go out with it.
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),loginUser.getUser_guid());
		getParams.put("token",token);
		// The call is asynchronous: results arrive in responseListener or errorListener, and those
		// listeners close the popup shown by search.
		RequestManager.getInstance(activity).postJson(getParams, ApiConstants.ACTIVITY_URL, responseListener, errorListener);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(activity, ActionDetailsActivity.class);
		// activity_id was parsed to a long on arrival and is passed on here as a string.
		intent.putExtra("activity_id", String.valueOf(activityList.get(position).getActivity_id()));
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
			// Scrolling before any non-empty search has no keyword, so the footer is ended at once
			// because no request will be sent.
			if(TextUtils.isEmpty(keyword)){
				Toast.makeText(activity, R.string.textview_search_is_no_null, Toast.LENGTH_LONG).show();
				refreshListView.onPullUpRefreshComplete();
			}else{
				sendSearchRequest(keyword);
			}
				
		}
	};
	
	Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiresp = new ApiResponse(response);
			// A response to a search click still sees cursor "0", so earlier results are dropped;
			// scroll loads have a nonzero cursor and append. The check runs before success is
			// known, so a failed first page also empties the list.
			if(offsetId.equals("0")){
				activityList.clear();
			}
			if(apiresp.isSuccess()){
				try {
					JSONArray data = apiresp.getData();
					for(int i=0;i<data.length();i++){
						JSONObject jo = data.getJSONObject(i);
						ActivityInfo activity = new ActivityInfo();
						activity.setActivity_dtime(jo.getString("activity_dtime"));
						// The server sends the id as a string. A non-numeric value throws
						// NumberFormatException, which ends parsing for this page while entries
						// already added stay.
						activity.setActivity_id(Long.parseLong(jo.getString("activity_id")));
						activity.setActivity_logo(jo.getString("activity_logo"));
						activity.setActivity_name(jo.getString("activity_name"));
						activity.setActivity_user_guid(jo.getString("activity_user_guid"));
						activity.setActivity_user_logo(jo.getString("activity_user_logo"));
						activity.setSport_name(jo.getString("sport_name"));
						activity.setActivity_fav_num(jo.getString("activity_fav_num"));
						activity.setActivity_address(jo.getString("activity_address"));
						activity.setActivity_offical(jo.getString("activity_offical"));
						activity.setActivity_status(jo.getString("activity_status"));
						// The cursor advances on each parsed entry and ends at the last one; e.g.
						// a page whose final entry has id 1234 makes the next scroll request send
						// offset_id "1234".
						offsetId = String.valueOf(activity.getActivity_id());
						activityList.add(activity);
					}
					// This counts the whole list, so it only fires when the first page is empty;
					// an empty later page keeps the earlier rows and shows nothing.
					if(activityList.size() == 0){
						Toast.makeText(activity, R.string.my_activity_no_data_content, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}else{
				showErrorMessage(apiresp.getErrorCode(), apiresp.getErrorMessage());
			}
			// This runs on success and on failure alike, so the view matches activityList after
			// the clear above.
			activityAdapter.notifyDataSetChanged();
			// Both states are ended because this listener serves both the search click and scroll
			// loading.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			// Only search shows the popup, so on a scroll load it is not showing and is left
			// alone.
			if(waitingPopup != null && waitingPopup.isShowing()){
				waitingPopup.dismiss();
			}
		}
	};

	ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A transport failure carries no server error code, so an empty code is passed. The
			// list and cursor are left unchanged, so the next scroll load asks for the same page
			// again.
			showErrorMessage("", error.getMessage());
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			if(waitingPopup != null && waitingPopup.isShowing()){
				waitingPopup.dismiss();
			}
		}
	};



}
