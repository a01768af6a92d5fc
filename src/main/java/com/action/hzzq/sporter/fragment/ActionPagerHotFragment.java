/*
 * Shows a pull-to-refresh, paged list of forum posts for one activity, backed by a per-user local
 * cache that is shown first. initViews reads the bundle arguments, puts cached rows into posts,
 * builds the adapter on that same list and, the first time only, calls loadPosts. responseListener
 * writes each returned post to the cache, converts it for display through pendingPosts, and either
 * replaces posts (offsetId "0") or appends a page. After a refresh, syncCachedPosts prunes cached
 * rows on a background thread using snapshots. Broadcast receivers patch likes, replies, deletions
 * and arguments in place, and handler messages hide the footer or trigger a refresh.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.PostListAdapter2;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.model.PostDiscussInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionPagerHotFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private View rootView;
	private Activity activity;

	private SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;
	private RelativeLayout networkErrorView;

	private PostListAdapter2 adapter;
	private LocalBroadcastManager localBroadcastManager;
	private LinearLayoutManager layoutManager;

	/**
	 * Page size sent as return_num. It is also compared with posts.size() to decide whether
	 * another page may exist and which branch syncCachedPosts takes.
	 */
	private final String returnNum = "15";
	/**
	 * "0" marks a load from the top, so the response replaces the list. Otherwise it holds the
	 * forum_id of the last shown post, set by scrollListener before loading more.
	 */
	private String offsetId = "0";

	/**
	 * posts is the same list the adapter was built with, so every change to it must be followed by
	 * notifyDataSetChanged. pendingPosts holds only the current response batch, and cachedPosts
	 * holds the rows read from the database in initViews.
	 */
	private ArrayList<AllPostInfo> posts = new ArrayList<AllPostInfo>();
	private ArrayList<AllPostInfo> pendingPosts = new ArrayList<AllPostInfo>();
	private List<PostInfo> cachedPosts = new ArrayList<PostInfo>();
	private String forumType = "";// 获取不同话题档次的帖子
	private String targetId = "";
	private boolean cacheSynced = false;
	/**
	 * Set after the first loadPosts. If the view is recreated on the same instance, initViews then
	 * shows only cached rows and does not request.
	 */
	private boolean initialized = false;
	/**
	 * Blocks scrollListener from sending a second load-more while one is running. Both response
	 * listeners clear it.
	 */
	private boolean loadingMore = false;

	/**
	 * Captured in onCreate. initViews compares it with the current login to force a fresh load
	 * after the user changes.
	 */
	private String userGuid = "";// 首次进入的profile用户id

	// 是否是成员
	private String isMember;
	// 是否是领队
	private String isLeader;

	// 参数
	private Bundle arguments;

	// id
	private String activityId;
	private String teamId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLatestLogin is used here and throughout without a null check, so a logged-in user is
		// required before the fragment is created.
		activity = getActivity();
		userGuid = LoginUserInfoManager.getInstance(activity).getLatestLogin()
				.getUser_guid();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		rootView = inflater.inflate(R.layout.fra_action_page_hot, null);
		arguments = this.getArguments();

		// initViews must run before registerReceivers and the delayed message, because both the
		// receivers and handler case 0 use adapter and swipeRefreshLayout.
		initViews();

		// 注册若干广播
		registerReceivers();

		// Hides the list footer one second after the view is built.
		handler.sendEmptyMessageDelayed(0, 1000);
		return rootView;
	}

	// 在onCreate方法执行之后执行本方法
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		readArguments();

		// The cache key is always type "activity" with activityId, even when loadPosts sends team
		// parameters because activityId is empty.
		forumType = "activity";
		targetId = activityId;

		LoginUserInfo info = LoginUserInfoManager.getInstance(activity)
				.getLatestLogin();
		
		
		// A login change since onCreate makes this pass load from the network, even if the view is
		// only being recreated.
		if(!userGuid.equals(info.getUser_guid())) {
			//profile与登录用户不等则重新进入
			initialized = false;
		}
		

		// The view can be recreated on the same fragment instance, so lists from the last view are
		// dropped before the cache is read again.
		posts.clear();
		pendingPosts.clear();
		cachedPosts.clear();
		cacheSynced = false;

		networkErrorView = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout_page_allpost_networkerror);
		// 拉动刷新控件
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_page_allpost_refresh_widget);
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.yellow,
				R.color.orange, R.color.light_green);
		swipeRefreshLayout.setOnRefreshListener(this);

		// 若本话题存在缓存数据
		if (PostInfoManager.getInstance(activity).exists(info.getUser_guid(),
				forumType, targetId)) {
			cachedPosts.addAll(PostInfoManager.getInstance(activity)
					.findPostsPage(info.getUser_guid(), forumType, targetId, 0,
							10));
			loadCachedPosts();
		}

		recyclerView = (RecyclerView) rootView
				.findViewById(R.id.recyclerView_page_allpost_list);
		adapter = new PostListAdapter2(activity, posts, info, isMember,
				isLeader, forumType, targetId, activityId);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);

		// On a recreated view with initialized true, there is no request, and the error view shows
		// only when no cached rows were found.
		if (initialized == false) {
			loadPosts();
			initialized = true;
		} else {
			if (cachedPosts.size() == 0) {
				networkErrorView.setVisibility(View.VISIBLE);
			} else {
				networkErrorView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Registers two channels. The system receiver listens for three post-list actions but reacts
	 * only to update_post_list. The local one carries in-app updates. onDestroyView unregisters
	 * both.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter_post = new IntentFilter();
		// 一些常规的receiver监听
		intentFilter_post.addAction("com.action.hzzq.sporter.update_post_list");
		intentFilter_post
				.addAction("com.action.hzzq.sporter.send_publish_posting_inbackground");
		intentFilter_post
				.addAction("com.action.hzzq.sporter.update_post_list_error");
		activity.registerReceiver(postListReceiver, intentFilter_post);
		// 本地handler使用的LocalBroadcastManager监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY");
		filter.addAction("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY");
		filter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
		filter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT");
		filter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE");
		filter.addAction("com.action.hzzq.DELETE_POST");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		localBroadcastManager.registerReceiver(postUpdateReceiver, filter);
	}

	/**
	 * Built during fragment construction, so it runs on the main thread's looper. Message 1 is
	 * posted by onRefresh.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				adapter.setFooterVisibility(View.GONE);
				break;

			case 1:// 刷新
				// Same reset as the update_post_list broadcast. With offset "0", the response
				// replaces posts instead of appending.
				offsetId = "0";
				pendingPosts.clear();
				loadPosts();
				break;
			}
		}
	};

	// 当有新帖子时，即刷新帖子
	private BroadcastReceiver postListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.action.hzzq.sporter.update_post_list")) {
				offsetId = "0";
				pendingPosts.clear();
				loadPosts();
			}
		}
	};

	// 当帖子状态发生变化时，局部刷新帖子
	private BroadcastReceiver postUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 点赞更新
			if (action.equals("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY")) {
				try {
					String position = intent.getStringExtra("position");
					String is_liked = intent.getStringExtra("is_liked");
					String likes_num = intent.getStringExtra("likes_num");

					// A missing or non-numeric position, or an index outside posts, throws here.
					// The catch logs it and leaves the list unchanged.
					int positionInt = Integer.parseInt(position);
					posts.get(positionInt).setIs_liked(is_liked);
					posts.get(positionInt).setLikes_num(likes_num);

					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					VolleyLog.d("AllPostActivity--> Constant.UPDATE_ALL_POST_LIKE_ACTIVITY",
							e.getMessage());
				}
			}
			// 回复评论更新
			else if (action.equals("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY")) {
				try {
					String position = intent.getStringExtra("position");
					String forum_follows_num = intent
							.getStringExtra("forum_follows_num");
					PostDiscussInfo postDiscussInfo = (PostDiscussInfo) intent
							.getSerializableExtra("info");

					int positionInt = Integer.parseInt(position);
					posts.get(positionInt).setForum_follows_num(
							forum_follows_num);

					// 显示2条评论
					if (posts.get(positionInt).getFollow_array().size() < 2) {
						posts.get(positionInt).getFollow_array()
								.add(postDiscussInfo);
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					VolleyLog.d("AllPostActivity--> Constant.UPDATE_ALL_POST_DISCUSS_ACTIVITY",
							e.getMessage());
				}
			}
			// 初始化数据和视图
			else if (action
					.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")) {
				// 带initialize标志的不进行刷新
				boolean isInitialize = intent.getBooleanExtra("initialize",
						false);
				// An intent flagged initialize is ignored. Otherwise the arguments come from the
				// intent extras, all lists are reset, and loading starts again from the top.
				if (!isInitialize) {
					arguments = intent.getExtras();
					readArguments();
					targetId = activityId;

					offsetId = "0";
					posts.clear();
					pendingPosts.clear();
					cachedPosts.clear();
					cacheSynced = false;

					adapter.notifyDataSetChanged();
					loadPosts();
				}
			}
			// 初始化参数
			else if (action
					.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT")) {
				// Only re-reads member, leader and activity id. Nothing is reloaded and targetId
				// is not changed.
				arguments = intent.getExtras();
				readArguments();
			}
			// 设置刷新可否
			else if (action
					.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE")) {
				// The extra uses the action string as its key. If the extra is missing, the
				// default false disables pull-to-refresh.
				boolean enable = intent
						.getBooleanExtra(
								"com.action.hzzq.UPDATE_VIEW_FRAGMENT_HOT_REFRESH_ENABLE",
								false);
				swipeRefreshLayout.setEnabled(enable);
			}
			// 删除帖子
			else if (action.equals("com.action.hzzq.DELETE_POST")) {
				String position = intent.getStringExtra("position");
				// intValue() is needed so the call resolves to remove(int index), not
				// remove(Object), which would look for an Integer element.
				Integer positionInt = Integer.parseInt(position);
				posts.remove(positionInt.intValue());
				adapter.notifyDataSetChanged();

				if (posts.size() == 0) {
					networkErrorView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Cleared first so scrolling can ask for the next page after any reply, successful or
			// not.
			loadingMore = false;
			ApiResponse apiResponse = new ApiResponse(response);
			LoginUserInfo info = LoginUserInfoManager.getInstance(activity)
					.getLatestLogin();
			if (apiResponse.isSuccess()) {
				try {
					JSONArray data = apiResponse.getData();
					// Every row written from this batch gets the same stamp. syncCachedPosts
					// compares against it to tell these rows apart from older ones.
					String addTimestamp = AppUtils.getCurrentDateTime();// 当前时间，即本批数据进入时间

					// 将所有数据本地化缓存
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(i);

						PostInfo postInfo2 = new PostInfo();
						// 先检查本话题的当前用户是否存在缓存
						PostInfo postInfo1 = PostInfoManager.getInstance(
								activity).findLatestByForumId(
								info.getUser_guid(), obj.getString("forum_id"));
						if (postInfo1 != null) {
							// 已缓存，以缓存对象为基准，保证其它属性不变化
							postInfo2 = postInfo1;
						}
						postInfo2.setAdd_timestamp(addTimestamp);
						postInfo2.setFollow_array(obj.getJSONArray(
								"follow_array").toString());
						postInfo2.setForum_content(obj
								.getString("forum_content"));
						postInfo2.setForum_dtime(obj.getString("forum_dtime"));
						postInfo2.setForum_follows_num(obj
								.getString("forum_follows_num"));
						postInfo2.setForum_id(obj.getString("forum_id"));
						// A post without forum_imgs is still cached. On an existing row, the old
						// image string is kept.
						try {
							postInfo2.setForum_imgs(obj.getJSONArray(
									"forum_imgs").toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						postInfo2.setForum_target_id(targetId);
						postInfo2.setForum_type(forumType);
						postInfo2.setIs_liked(obj.getString("is_liked"));
						postInfo2.setLikes_num(obj.getString("likes_num"));
						postInfo2.setLogin_user_guid(info.getUser_guid());
						postInfo2.setNick_name(obj.getString("nick_name"));
						postInfo2.setTarget_from("");
						postInfo2.setTarget_id("");
						postInfo2.setUser_guid(obj.getString("user_guid"));
						postInfo2.setUser_logo(obj.getString("user_logo"));

						// Inserts a new row. If a constraint failure shows the row already exists,
						// it falls back to update.
						if (postInfo1 == null) {
							try {
								PostInfoManager.getInstance(activity).insert(
										postInfo2);
							} catch (SQLiteConstraintException e) {
								PostInfoManager.getInstance(activity).update(
										postInfo2);
							}
						} else {
							PostInfoManager.getInstance(activity).update(
									postInfo2);
						}

						// 刷新列表
						AllPostInfo postInfo = new AllPostInfo();
						postInfo.setForum_content(obj
								.getString("forum_content"));
						postInfo.setForum_dtime(obj.getString("forum_dtime"));
						postInfo.setForum_follows_num(obj
								.getString("forum_follows_num"));
						postInfo.setForum_id(obj.getString("forum_id"));
						postInfo.setIs_liked(obj.getString("is_liked"));
						postInfo.setLikes_num(obj.getString("likes_num"));
						postInfo.setNick_name(obj.getString("nick_name"));
						postInfo.setUser_guid(obj.getString("user_guid"));
						postInfo.setUser_logo(obj.getString("user_logo"));

						ArrayList<String> list1 = new ArrayList<String>();
						try {
							JSONArray jArr = obj.getJSONArray("forum_imgs");
							for (int j = 0; j < jArr.length(); j++) {
								list1.add(jArr.getString(j));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						postInfo.setForum_imgs(list1);

						ArrayList<PostDiscussInfo> list2 = new ArrayList<PostDiscussInfo>();
						try {
							JSONArray jArr = obj.getJSONArray("follow_array");
							for (int j = 0; j < jArr.length(); j++) {
								JSONObject o = jArr.getJSONObject(j);

								PostDiscussInfo postDiscussInfo = new PostDiscussInfo();
								postDiscussInfo.setForum_follow_content(o
										.getString("forum_follow_content"));
								postDiscussInfo.setForum_follow_dtime(o
										.getString("forum_follow_dtime"));
								postDiscussInfo.setForum_follow_id(o
										.getString("forum_follow_id"));
								postDiscussInfo.setUser_guid(o
										.getString("user_guid"));
								postDiscussInfo.setNick_name(o
										.getString("nick_name"));

								list2.add(postDiscussInfo);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						postInfo.setFollow_array(list2);
						// Callers clear pendingPosts before each request, so after the loop it
						// holds just this response.
						pendingPosts.add(postInfo);
					}

					// 将下拉刷新数据置入posts
					boolean justRefresh = false;
					// For example, a refresh returning 0 posts clears the list and shows the error
					// view. A load-more with offsetId "42" keeps the existing posts and appends
					// the batch.
					if (offsetId.equals("0")) {// 下拉
						justRefresh = true;
						posts.clear();
						if (pendingPosts.size() == 0) {
							networkErrorView.setVisibility(View.VISIBLE);
						} else {
							networkErrorView.setVisibility(View.GONE);
						}
					}
					posts.addAll(pendingPosts);

					adapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);
					adapter.setFooterVisibility(View.GONE);

					// 同步或计入缓存
					if (justRefresh && cachedPosts.size() > 0) {
						syncCachedPosts(addTimestamp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A server-side failure shows the error code and message, stops the spinner and
				// hides the footer. posts is left as it was.
				AppUtils.showToast(activity, apiResponse.getErrorCode(),
						apiResponse.getErrorMessage());
				swipeRefreshLayout.setRefreshing(false);
				adapter.setFooterVisibility(View.GONE);
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			loadingMore = false;
			// A network or parse failure gets the same handling as a server error, with an empty
			// error code.
			AppUtils.showToast(activity, "", error.getMessage());
			swipeRefreshLayout.setRefreshing(false);
			adapter.setFooterVisibility(View.GONE);
		}
	};

	@Override
	public void onRefresh() {
		// 获取数据刷新列表
		handler.sendEmptyMessageDelayed(1, 1500);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes each registration from registerReceivers and initViews. The adapter's own
		// receiver is released here too.
		activity.unregisterReceiver(postListReceiver);
		adapter.unregisterSendReceiver();
		localBroadcastManager.unregisterReceiver(postUpdateReceiver);
		recyclerView.removeOnScrollListener(scrollListener);
		cacheSynced = true;
	}

	/**
	 * Rebuilds display objects from cached rows by parsing the stored JSON strings for images and
	 * replies. A bad string gives an empty or partial list. Objects are appended without clearing
	 * posts.
	 */
	private void loadCachedPosts() {
		for (int i = 0; i < cachedPosts.size(); i++) {
			PostInfo p = cachedPosts.get(i);
			AllPostInfo postInfo = new AllPostInfo();

			ArrayList<String> list1 = new ArrayList<String>();
			try {
				JSONArray jArr = new JSONArray(p.getForum_imgs());
				for (int j = 0; j < jArr.length(); j++) {
					list1.add(jArr.getString(j));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			postInfo.setForum_imgs(list1);

			ArrayList<PostDiscussInfo> list2 = new ArrayList<PostDiscussInfo>();
			try {
				JSONArray jArr = new JSONArray(p.getFollow_array());
				for (int j = 0; j < jArr.length(); j++) {
					JSONObject o = jArr.getJSONObject(j);

					PostDiscussInfo postDiscussInfo = new PostDiscussInfo();
					postDiscussInfo.setForum_follow_content(o
							.getString("forum_follow_content"));
					postDiscussInfo.setForum_follow_dtime(o
							.getString("forum_follow_dtime"));
					postDiscussInfo
							.setForum_follow_id(o.getString("forum_follow_id"));
					postDiscussInfo.setUser_guid(o.getString("user_guid"));
					postDiscussInfo.setNick_name(o.getString("nick_name"));

					list2.add(postDiscussInfo);
				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			postInfo.setFollow_array(list2);

			postInfo.setForum_content(p.getForum_content());
			postInfo.setForum_dtime(p.getForum_dtime());
			postInfo.setForum_follows_num(p.getForum_follows_num());
			postInfo.setForum_id(p.getForum_id());
			postInfo.setForum_type(p.getForum_type());
			postInfo.setIs_liked(p.getIs_liked());
			postInfo.setLikes_num(p.getLikes_num());
			postInfo.setNick_name(p.getNick_name());
			postInfo.setTarget_from(p.getTarget_from());
			postInfo.setTarget_id(p.getTarget_id());
			postInfo.setUser_guid(p.getUser_guid());
			postInfo.setUser_logo(p.getUser_logo());

			posts.add(postInfo);
		}
	}

	// 将网络拉取的数据与缓存匹配同步
	private void syncCachedPosts(String addTimestamp) {
		// Copies are taken so the thread works on the refreshed batch and the init-time cache
		// rows, even if the fields change later on the main thread. forumType is still read from
		// the field.
		final String compareTimestamp = addTimestamp;
		final List<AllPostInfo> posts = new ArrayList<AllPostInfo>(this.posts);
		final List<PostInfo> cachedPosts = new ArrayList<PostInfo>(this.cachedPosts);
		final String targetId = this.targetId;

		new Thread() {
			public void run() {
				super.run();

				int posts_size = posts.size();
				int cached_posts_size = cachedPosts.size();
				LoginUserInfo info = LoginUserInfoManager.getInstance(activity)
						.getLatestLogin();

				// Three cases are keyed on batch size: a short non-empty batch, a full page of 15,
				// and an empty batch. Each comparison parses forum_id with Integer.parseInt. The
				// first new post and the first cached row are treated as the newest.
				if (posts_size < Integer.parseInt(returnNum) && posts_size != 0) {
					// 若新下载数据数目小于规定值，且有数据，说明所有最新数据已经全部下载
					if (Integer.parseInt(posts.get(posts_size - 1)
							.getForum_id()) <= Integer.parseInt(cachedPosts
							.get(0).getForum_id())) {
						// 若新数据范围低于或等于缓存数据，即新数据已经完整覆盖所有缓存数据

						int firstKept;
						// Deletes cached rows whose id is above the newest new post and stops at
						// the first that is not. For example, new posts 30..20 (11 items) and
						// cached rows 25, 24, … give firstKept = 0, since 30 < 25 is false.
						for (firstKept = 0; firstKept < cached_posts_size
								&& Integer.parseInt(posts.get(0)
										.getForum_id()) < Integer
									.parseInt(cachedPosts.get(firstKept)
											.getForum_id()); firstKept++) {
							// 删除缓存中即将插入的帖子之前的帖子
							PostInfoManager.getInstance(activity)
									.deleteByForumId(info.getUser_guid(),
											forumType,
											cachedPosts.get(firstKept)
													.getForum_id());
						}

						// Finds the new post matching the first kept cached row. In the example,
						// posts[5] has id 25, so i = 5 and posts_size - i = 6.
						for (int i = 0; firstKept < cached_posts_size && i < posts_size; i++) {
							// 比对直至一样的数据
							if (posts.get(i)
									.getForum_id()
									.equals(cachedPosts.get(firstKept)
											.getForum_id())) {
								// 删除缓存中与posts：i中异同的
								for (int j = 0, len = posts_size - i; j < len; j++) {
									// Of the first posts_size - i cached rows, deletes those whose
									// stamp is not this batch's, which is 6 rows in the example.
									if (j < cachedPosts.size()
											&& !cachedPosts.get(j)
													.getAdd_timestamp()
													.equals(compareTimestamp))
										PostInfoManager.getInstance(activity)
												.deleteByForumId(
														info.getUser_guid(),
														forumType,
														cachedPosts.get(j)
																.getForum_id());
								}
								// 删除缓存中之后的帖子
								for (int j = posts_size - i; j < cached_posts_size; j++) {
									// Removes the cached rows past that overlap, from index
									// posts_size - i onward, which is indices 6 and up in the
									// example.
									PostInfoManager.getInstance(activity)
											.deleteByForumId(
													info.getUser_guid(),
													forumType,
													cachedPosts.get(j)
															.getForum_id());
								}
								break;
							}
						}
					} else {
						// 全部删除缓存
						for (int i = 0; i < cached_posts_size; i++) {
							// The newest batch does not reach down to the first cached row, so
							// every cached row read at init is deleted one by one.
							PostInfoManager.getInstance(activity)
									.deleteByForumId(info.getUser_guid(),
											forumType,
											cachedPosts.get(i).getForum_id());
						}
					}
				} else if (posts_size == Integer.parseInt(returnNum)) {
					// For a full page, the same overlap pruning runs but without removing the
					// tail, since later pages may still cover those rows. If there is no overlap,
					// nothing is deleted.
					if (Integer.parseInt(posts.get(posts_size - 1)
							.getForum_id()) <= Integer.parseInt(cachedPosts
							.get(0).getForum_id())) {
						// 若新数据范围低于或等于缓存数据，即新数据已经完整覆盖所有缓存数据

						int firstKept;
						for (firstKept = 0; firstKept < cached_posts_size
								&& Integer.parseInt(posts.get(0)
										.getForum_id()) < Integer
									.parseInt(cachedPosts.get(firstKept)
											.getForum_id()); firstKept++) {
							// 删除缓存中即将插入的帖子之前的帖子
							PostInfoManager.getInstance(activity)
									.deleteByForumId(info.getUser_guid(),
											forumType,
											cachedPosts.get(firstKept)
													.getForum_id());
						}

						for (int i = 0; firstKept < cached_posts_size && i < posts_size; i++) {
							// 比对直至一样的数据
							if (posts.get(i)
									.getForum_id()
									.equals(cachedPosts.get(firstKept)
											.getForum_id())) {
								// 删除缓存中与posts：i中异同的
								for (int j = 0, len = posts_size - i; j < len; j++) {
									if (j < cachedPosts.size()
											&& !cachedPosts.get(j)
													.getAdd_timestamp()
													.equals(compareTimestamp))
										PostInfoManager.getInstance(activity)
												.deleteByForumId(
														info.getUser_guid(),
														forumType,
														cachedPosts.get(j)
																.getForum_id());
								}
								break;
							}
						}
					}
				} else if (posts_size == 0) {
					// 全部删除缓存
					PostInfoManager.getInstance(activity).deleteByTarget(
							info.getUser_guid(), forumType, targetId);
				}
				cacheSynced = true; // 同步数据完成，可以进行缓存
			}
		}.start();

	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// This fires when the last visible item is within two of the end and the user scrolls
			// toward later items. A load-more runs only when none is running and at least a full
			// page is shown, so a short first page never pages further.
			if (layoutManager.findLastVisibleItemPosition() >= layoutManager
					.getItemCount() - 2) {
				if (dy > 0) {
					// 拉动页面向上的时候
					if (!loadingMore && posts.size() > 0
							&& posts.size() >= Integer.parseInt(returnNum)) {
						adapter.setFooterVisibility(View.VISIBLE);
						// The next page starts after the last shown post. For example, 15 posts
						// ending with id 88 send offset_id "88".
						offsetId = posts.get(posts.size() - 1).getForum_id();
						pendingPosts.clear();
						loadingMore = true;
						loadPosts();
					}
				}
			}
		}
	};

	/**
	 * Sends one signed forum_list request for the page set by offsetId. Results go to
	 * responseListener or errorListener, and the request does not check whether one is already
	 * pending.
	 */
	private void loadPosts() {
		LoginUserInfo info = LoginUserInfoManager.getInstance(activity)
				.getLatestLogin();

		HashMap<String, String> params = new HashMap<String, String>();
		// 协议名
		params.put("actioncode", "forum_list");
		// 用户id
		params.put("user_guid", info.getUser_guid());
		// forum
		if (!TextUtils.isEmpty(activityId)) {
			// 活动
			params.put("activity_id", activityId);
			params.put("forum_type", "activity");
		} else {
			// 约球
			params.put("team_id", teamId);
			params.put("forum_type", "team");
		}
		// 返回数量
		params.put("return_num", returnNum);
		// 加载开始的id - offset_id
		params.put("offset_id", offsetId);
		// 当前时间戳
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		// The token is computed from a scrambled copy of the same timestamp that is sent, plus the
		// user guid.
		params.put(
				"token",
				SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
						info.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.FORUM_URL, responseListener, errorListener);

	}

	private void readArguments() {
		// Without a bundle, the previous values are kept. A missing is_leader reads as false and
		// becomes "0".
		if (arguments != null) {
			isMember = arguments.getString("is_member");
			isLeader = arguments.getBoolean("is_leader") ? "1" : "0";
			activityId = arguments.getString("activity_id");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end statistics are paired in onResume and onPause under the class name.
		StatService.onPageStart(activity, ActionPagerHotFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(activity, ActionPagerHotFragment.class.getName());
	}

}
