/*
 * Shows a pull-to-refresh list of recommended activities for the logged-in user, fed by a local
 * database cache and a paged server API. onCreate reads the user and calls initViews, which fills
 * the list from cached rows if any exist (otherwise shows a loading animation) and sends the first
 * request. Each server response is inserted or updated in the database and added to the list; when
 * offsetId is "0" the list is replaced first and cached rows missing from the new list are deleted
 * on a background thread. The shared dataLoaded flag lets loadMore wait until the previous request
 * and that cleanup have finished before it asks for the next page.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.HotEventsAdapter;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.manager.ActivityInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own title-bar clicks and list item clicks; the refresh, response and error listeners
 * are kept as fields, so every request reuses the same callbacks.
 */
public class HotEventsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 标题栏左侧按钮。
	 */
	private LinearLayout leftButton;
	
	/**
	 * 标题栏右侧按钮。
	 */
	private LinearLayout rightButton;
	
	/**
	 * 列表控件。
	 */
	private PullToRefreshListView refreshListView;
	
	/**
	 * 当前页面。
	 */
	private Activity activity;
	
	private ListView listView;
	
	/**
	 * 数据适配器。
	 */
	private HotEventsAdapter adapter;
	
	/**
	 * 列表类型。
	 */
	private final String activityType = "hot";
	
	/**
	 * 页面大小（每次向服务器请求的项目数）。
	 */
	private final String pageSize = "20";
	
	/**
	 * 页面偏移id值（最后一条内容的id值）。
	 */
	private String offsetId = "0";
	
	/**
	 * 活动对象。
	 */
	private List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
	
	/**
	 * 数据库存储的对象。
	 */
	private List<ActivityInfo> cachedActivities = new ArrayList<ActivityInfo>();
	
	/**
	 * 从服务器请求到的新的对象。
	 */
	private List<ActivityInfo> newActivities = new ArrayList<ActivityInfo>();
	
	/**
	 * 登录用户。
	 */
	private LoginUserInfo loginUser;
	
	/**
	 * 加载新数据完成标志。
	 */
	private volatile boolean dataLoaded = false;
	
	/**
	 * 加载动画图像视图。
	 */
	private SimpleDraweeView loadingImage;
	
	/**
	 * 加载动画布局。
	 */
	private RelativeLayout loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hotevents);
		this.activity = this;
		
		// initViews and every request read the user guid from this object, so it must be set
		// before initViews runs.
		this.loginUser = LoginUserInfoManager.getInstance(this.activity).getLatestLogin();
		
		this.initViews();
	}
	
	/**
	 * 初始化布局。
	 */
	private void initViews() {
		this.leftButton = (LinearLayout) this.findViewById(R.id.ib_hotevents_left);
		this.rightButton = (LinearLayout) this.findViewById(R.id.ib_hotevents_right);
		this.loadingImage = (SimpleDraweeView) this.findViewById(R.id.imageView_hotevents_loading);
		this.loadingLayout = (RelativeLayout) this.findViewById(R.id.relativeLayout_hotevents_loading);
		this.refreshListView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView_hotevents_list);
		
		// Pull-up loading is off and scroll loading is on, so further pages are asked for by
		// scrolling to the end of the list.
		this.refreshListView.setPullLoadEnabled(false);
		this.refreshListView.setScrollLoadEnabled(true);
		
		// With cached rows for this user and type, the first page (offset 0, up to 20 rows) is
		// shown at once and also kept in cachedActivities, which removeStaleCache later compares
		// with the fresh server list.
		if (ActivityInfoManager.getInstance(this.activity).existsByUserAndType(this.loginUser.getUser_guid(), this.activityType)) {
			List<ActivityInfo> list = ActivityInfoManager.getInstance(this.activity).listPageByUserAndType(
					this.loginUser.getUser_guid(), this.activityType, 0, Integer.parseInt(this.pageSize));
			this.activities.addAll(list);
			this.cachedActivities.addAll(list);
		}
		else {
			// Without a cache there is nothing to show, so an animated loading image covers the
			// list until the response or error listener hides it.
			Uri uri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation);
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request)
					.setAutoPlayAnimations(true)
					.build();
			this.loadingImage.setController(controller);
			this.loadingImage.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.VISIBLE);
		}
		// The adapter holds this same activities list object, so the view updates when that list
		// is changed and notifyDataSetChanged is called.
		this.adapter = new HotEventsAdapter(this.activity, this.activities);
		
		this.listView = this.refreshListView.getRefreshableView();
		this.listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.listView.setDivider(new ColorDrawable(R.color.transparent));
		this.listView.setAdapter(adapter);
		
		this.listView.setOnItemClickListener(this);
		
		// Nothing here ever sets this to false, so scroll loading stays on even after a page comes
		// back empty.
		this.refreshListView.setHasMoreData(true);
		this.refreshListView.setOnRefreshListener(this.refreshListener);
		this.listView.setOnItemClickListener(this);
		
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		
		// The first request always uses offsetId "0", which the response listener treats as a
		// refresh.
		this.requestHotEvents();
	}
	
	/**
	 * 从服务器请求热门活动数据。
	 */
	private void requestHotEvents() {
		// Asks for a recommended-only list of pageSize items after offset_id, together with a
		// timestamp and a token built from that timestamp and the user guid through SignUtil.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("actioncode", "activity_list");
		map.put("guest_city", "");
		map.put("recommend", "1");
		map.put("return_num", this.pageSize);
		map.put("offset_id", this.offsetId);
		map.put("user_guid", this.loginUser.getUser_guid());
		String datetime = AppUtils.getCompactDateTime();
		map.put("timestamp", datetime);
		// The token is computed from the same datetime value that is put in the map, so both must
		// come from the single read above.
		map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(datetime), this.loginUser.getUser_guid()));
		
		RequestManager.getInstance(this.activity).postJson(map, ApiConstants.ACTIVITY_URL, this.responseListener, this.errorListener);
	}
	
	/**
	 * On network failure the flag is set so that a waiting loadMore thread can go on, the loading
	 * overlay is hidden, and both refresh indicators are stopped so the list does not stay in a
	 * loading state.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			dataLoaded = true;
			loadingImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
		}
	};
	
	/**
	 * 异步数据请求成功后的响应函数。
	 */
	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			// Records whether this response started from offset 0; it is checked after the list
			// has been rebuilt.
			boolean isRefresh = false;
			// Set before parsing, so a loadMore thread waiting on this flag is released as soon as
			// any response arrives.
			dataLoaded = true;
			ApiResponse response = new ApiResponse(json);
			if (response.isSuccess()) {
				try {
					JSONArray array = response.getData();
					// One timestamp is shared by every row of this page.
					String timestamp = AppUtils.getCurrentDateTime();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						ActivityInfo activity = new ActivityInfo();
						activity.setActivity_dtime(obj.getString("activity_dtime"));
						// The id arrives as a string and is parsed to a long; loadMore later uses
						// it as the next offset_id.
						activity.setActivity_id(Long.parseLong(obj.getString("activity_id")));
						activity.setActivity_logo(obj.getString("activity_logo"));
						activity.setActivity_name(obj.getString("activity_name"));
						activity.setActivity_user_guid(obj.getString("activity_user_guid"));
						activity.setActivity_user_logo(obj.getString("activity_user_logo"));
						activity.setSport_name(obj.getString("sport_name"));
						activity.setActivity_fav_num(obj.getString("activity_fav_num"));
						activity.setActivity_address(obj.getString("activity_address"));
						activity.setActivity_offical(obj.getString("activity_offical"));
						activity.setActivity_status(obj.getString("activity_status"));
						activity.setSortid(obj.getInt("sortid"));
						activity.setLogin_user_guid(loginUser.getUser_guid());
						activity.setAdd_timestamp(timestamp);
						activity.setActivity_type(activityType);
						
						// Updates an existing row with the same activity id and inserts otherwise,
						// so pages that are fetched again do not create duplicate rows.
						if (ActivityInfoManager.getInstance(HotEventsActivity.this.activity).existsByActivityId(activity.getActivity_id())) {
							ActivityInfoManager.getInstance(HotEventsActivity.this.activity).updateInfo(activity);
						}
						else {
							ActivityInfoManager.getInstance(HotEventsActivity.this.activity).insertInfo(activity);
						}
						
						// Gathers only this response's rows; the refresh and loadMore paths clear
						// it before each request.
						newActivities.add(activity);
					}
					
					// Offset "0" means a first page or a pull-down refresh, so the shown list is
					// replaced rather than extended; for example, 20 cached rows followed by a
					// refresh returning 18 leaves just those 18.
					if (offsetId.equals("0")) {
						activities.clear();
						isRefresh = true;
					}
					
					activities.addAll(newActivities);
					adapter.notifyDataSetChanged();
					
					// Cleanup runs only after a refresh that returned at least one row, so an
					// empty response never deletes cached rows.
					if (isRefresh && newActivities.size() > 0) {
						removeStaleCache();
					}
				}
				catch (JSONException e) {
					// A parse error stops the loop: rows before it are already stored and in
					// newActivities, but the shown list is not updated.
					e.printStackTrace();
				}
			}
			else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
			// Both indicators are completed and the overlay is hidden whether the server reported
			// success or an error.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			loadingImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 删除本地缓存中已不在最新列表里的记录。
	 */
	private void removeStaleCache() {
		// Cleared while the deletion thread runs, so loadMore waits until cleanup has finished.
		dataLoaded = false;
		new Thread() {
			public void run() {
				super.run();
				// Deletes, for this user, each cached row whose activity id matches none in the
				// current list; for example, cached ids 5, 7, 9 against current ids 7, 9, 11
				// delete only 5. cachedActivities is filled only in initViews, so the comparison
				// is always with the rows shown at startup.
				int remoteSize = activities.size();
				int localSize = cachedActivities.size();
				for (int i = 0; i < localSize; i++) {
					boolean same = false;
					for (int j = 0; j < remoteSize; j++) {
						if (cachedActivities.get(i).getActivity_id() == activities.get(j).getActivity_id()) {
							same = true;
						}
					}
					if (!same) {
						ActivityInfoManager.getInstance(activity).deleteByUserAndActivityId(
								loginUser.getUser_guid(), cachedActivities.get(i).getActivity_id());
					}
				}
				dataLoaded = true;
			}
		}.start();
	}
	
	/**
	 * 下拉刷新与上滑加载回调。
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			HotEventsActivity.this.updateLastUpdatedLabel();
			// Resetting the offset and clearing newActivities makes the response be handled as a
			// fresh first page.
			offsetId = "0";
			newActivities.clear();
			HotEventsActivity.this.requestHotEvents();
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			HotEventsActivity.this.loadMore();
		}
	};
	
	/**
	 * 更新最后更新的时间文本。
	 */
	private void updateLastUpdatedLabel() {
		this.refreshListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
	}
	
	/**
	 * 当上滑加载时，等待加载新数据完成。
	 */
	private void loadMore() {
		// With nothing loaded there is no last id to page from, so the indicators are only
		// completed.
		if (activities.size() == 0) {
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			return;
		}
		// Polls every 100 ms on a background thread until the previous request or cleanup has set
		// dataLoaded, then requests the next page from that thread.
		new Thread() {
			public void run() {
				super.run();
				while (!dataLoaded) {
					try {
						sleep(100);
						Log.d("sleep", "等待加载计时器。");
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The last shown row's activity id becomes the offset; a list ending in id 1234
				// asks for the rows after 1234.
				offsetId = String.valueOf(activities.get(activities.size() - 1).getActivity_id());
				newActivities.clear();
				HotEventsActivity.this.requestHotEvents();
			}
		}.start();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ib_hotevents_left:
				this.finish();
				break;
			case R.id.ib_hotevents_right:
				this.openSearch();
			default:
				break;
		}
	}
	
	/**
	 * 启动搜索活动页面。
	 */
	private void openSearch() {
		Intent intent = new Intent(this.activity, SearchHotEventsActivity.class);
		this.startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this.activity, ActionDetailsActivity.class);
		// position indexes activities directly, and the id is passed as a string in the
		// "activity_id" extra.
		intent.putExtra("activity_id", String.valueOf(this.activities.get(position).getActivity_id()));
		this.startActivity(intent);
	}
}
