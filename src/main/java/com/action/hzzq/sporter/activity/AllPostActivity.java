/*
 * Shows a paged list of forum posts for either an activity or a team. It first fills the list from
 * a local post cache and then from a signed server request. Each response is written back to the
 * cache and turned into display items in postList. After a first-page response, a background
 * thread prunes cached posts. Pull-down resets the offset to "0", while pull-up requests the page
 * after the last shown post, but only once the shared volatile destroyed flag is true. Two
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, drive a banner for
 * posts sent in the background and patch likes, comments and deletions into the shown list by
 * position.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.PostListAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.manager.SendForumsManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.greendao.SendForumsInfo;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.model.PostDiscussInfo;
import com.action.hzzq.sporter.service.MainService;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看所有帖子列表
 */
public class AllPostActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	/**
	 * Read once in onCreate; its user guid keys every cache query, send-record lookup and server
	 * request below.
	 */
	private LoginUserInfo loginUserInfo;

	/**
	 * Banner for the state of a post being sent in the background; hidden in initViews, shown by
	 * initViews or sendStatusReceiver, and hidden again by handler 2500 ms after a success
	 * broadcast.
	 */
	private LinearLayout sendingLayout;
	private SimpleDraweeView sendingLoadingImage;
	private TextView sendingContentText;

	private LinearLayout leftButton;
	private LinearLayout rightButton;

	private PullToRefreshListView refreshListView;
	private ListView listView;
	private PostListAdapter postAdapter;
	private String activityId;
	private String teamId;
	/**
	 * Passed unchanged, as strings, to PostListAdapter.
	 */
	private String isMember;
	private String isLeader;

	/**
	 * Kept as a string because it is sent as return_num; it is parsed to 15 wherever it is
	 * compared with a list size.
	 */
	private final String pageSize = "15";// 默认每页15项
	/**
	 * "0" means the first page; otherwise it holds the forum_id of the last shown post.
	 * responseListener checks for "0" to decide between replacing and appending postList.
	 */
	private String offsetId = "0";
	/**
	 * Backing list of postAdapter, so every change to it is followed by notifyDataSetChanged.
	 */
	private ArrayList<AllPostInfo> postList = new ArrayList<AllPostInfo>();
	/**
	 * Items parsed from the latest response only; cleared before each request and then appended to
	 * postList.
	 */
	private ArrayList<AllPostInfo> newPostList = new ArrayList<AllPostInfo>();
	/**
	 * First cached page, filled only in initViews; syncLocalPosts compares the first server page
	 * against it.
	 */
	private List<PostInfo> localPostList = new ArrayList<PostInfo>();

	/**
	 * Either "activity" with the activity id or "team" with the team id; the pair keys the cached
	 * posts and send records.
	 */
	private String forumType = "";
	private String forumTargetId = "";

	/**
	 * Set by onDestroy, when syncLocalPosts finishes, or when a first page has no cache to sync. loadMorePosts waits until it is true.
	 */
	private volatile boolean destroyed = false;
	private Thread loadMoreThread;

	private RelativeLayout networkErrorLayout;

	/**
	 * Stored send record for this user and target, or null; openSendingPost acts only when it is
	 * non-null.
	 */
	private SendForumsInfo sendForumsInfo;

	private LocalBroadcastManager localBroadcastManager;

	private static final int HIDE_SENDING_LAYOUT_WHAT = 98;
	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * activity and hides the banner on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_SENDING_LAYOUT_WHAT:

				sendingLayout.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before the forum type is chosen, and the type is set before initViews
		// because initViews uses it for the cache and send-record lookups.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_all_posting);
		activity = this;

		loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

		Intent intent = this.getIntent();
		if (intent != null) {
			activityId = intent.getStringExtra("activity_id");
			teamId = intent.getStringExtra("team_id");
			isMember = intent.getStringExtra("is_member");
			isLeader = intent.getStringExtra("is_leader");
		}

		// Example: activity_id "12" gives type "activity" and target "12"; a missing or empty
		// activity_id falls back to "team" and team_id.
		if (!TextUtils.isEmpty(activityId)) {
			forumType = "activity";
			forumTargetId = activityId;
		} else {
			forumType = "team";
			forumTargetId = teamId;
		}

		initViews();
		registerReceivers();
	}

	/**
	 * Handles three send states: a success reloads the first page and shows a banner that hides
	 * itself, an in-progress send shows an animated icon, and a failure reloads the send record so
	 * the banner can reopen it.
	 */
	private BroadcastReceiver sendStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.action.hzzq.sporter.update_post_list")) {
				// Clearing the record makes a tap on the success banner do nothing.
				sendForumsInfo = null;
				// Same reset as a pull-down, so the response replaces postList and triggers a
				// cache sync.
				offsetId = "0";
				newPostList.clear();
				requestPostList();
				sendingLayout
						.setBackgroundColor(getResources()
								.getColor(
										R.color.tip_posting_sending_success));
				sendingLayout.setVisibility(View.VISIBLE);
				sendingContentText
						.setText(R.string.tip_post_team_layout_sending_success);

				Uri loadUri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_send_success);
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(loadUri).build();
				AbstractDraweeController controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(request)
						.setAutoPlayAnimations(false).build();
				sendingLoadingImage.setController(controller);
				sendingLayout.setVisibility(View.VISIBLE);

				handler.sendEmptyMessageDelayed(HIDE_SENDING_LAYOUT_WHAT, 2500);
			} else if (action
					.equals("com.action.hzzq.sporter.send_publish_posting_inbackground")) {
				// A send in progress has no record to reopen yet, so tapping the banner is
				// ignored.
				sendForumsInfo = null;
				sendingLayout
						.setBackgroundColor(getResources().getColor(
								R.color.tip_posting_sending));
				sendingContentText
						.setText(R.string.tip_post_team_layout_sending);

				Uri loadUri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_sending);
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(loadUri).build();
				AbstractDraweeController controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(request)
						.setAutoPlayAnimations(true).build();
				sendingLoadingImage.setController(controller);
				sendingLayout.setVisibility(View.VISIBLE);
			} else if (action.equals("com.action.hzzq.sporter.update_post_list_error")) {
				// Reloaded so openSendingPost can pass the failed record's id to
				// PublishPostingActivity.
				sendForumsInfo = SendForumsManager.getInstance(activity)
						.findByUserTypeTarget(loginUserInfo.getUser_guid(),
								forumType, forumTargetId);
				sendingLayout.setBackgroundColor(getResources().getColor(
						R.color.tip_posting_sending_error));
				sendingContentText
						.setText(R.string.tip_post_team_layout_sending_error);

				Uri loadUri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_send_error);
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(loadUri).build();
				AbstractDraweeController controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(request)
						.setAutoPlayAnimations(false).build();
				sendingLoadingImage.setController(controller);
				sendingLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Send-status actions arrive through a global receiver; like, comment and delete updates use
	 * LocalBroadcastManager, so only senders in this process reach likeDiscussReceiver.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.sporter.update_post_list");
		filter.addAction("com.action.hzzq.sporter.send_publish_posting_inbackground");
		filter.addAction("com.action.hzzq.sporter.update_post_list_error");
		registerReceiver(sendStatusReceiver, filter);

		IntentFilter likeDiscussFilter = new IntentFilter();
		likeDiscussFilter.addAction("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY");
		likeDiscussFilter.addAction("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY");
		likeDiscussFilter.addAction("com.action.hzzq.DELETE_POST");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		localBroadcastManager.registerReceiver(likeDiscussReceiver, likeDiscussFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the flag ends the wait loop of any running loadMoreThread; both unregister calls
		// mirror registerReceivers.
		destroyed = true;
		unregisterReceiver(sendStatusReceiver);
		localBroadcastManager.unregisterReceiver(likeDiscussReceiver);
	}

	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.ib_allpost_left);
		rightButton = (LinearLayout) findViewById(R.id.ib_allpost_right);

		sendingLayout = (LinearLayout) findViewById(R.id.linearLayout_allpost_sendinglayout);
		sendingLayout.setVisibility(View.GONE);
		sendingLoadingImage = (SimpleDraweeView) findViewById(R.id.imageview_allpost_sendloading);
		sendingContentText = (TextView) findViewById(R.id.textView_allpost_sendcontent);

		networkErrorLayout = (RelativeLayout) findViewById(R.id.relativeLayout_allpost_networkerror);

		refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_allpost_list);
		// Loading more depends on scrolling rather than a pull gesture; onPullUpToRefresh still
		// handles it.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);

		// 判断是否有离线消息，有的话先加载离线消息
		if (PostInfoManager.getInstance(activity).exists(
				loginUserInfo.getUser_guid(), forumType, forumTargetId)) {
			localPostList.addAll(PostInfoManager.getInstance(activity)
					.findPostsPage(loginUserInfo.getUser_guid(), forumType,
							forumTargetId, 0, Integer.parseInt(pageSize)));
			addLocalPostsToList();
		}

		// The adapter holds postList itself, not a copy made here.
		postAdapter = new PostListAdapter(activity, postList,
				loginUserInfo, isMember, isLeader, forumType);

		listView = refreshListView.getRefreshableView();
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(new ColorDrawable(R.color.transparent));

		listView.setAdapter(postAdapter);

		refreshListView.setHasMoreData(true);
		refreshListView.setOnRefreshListener(refreshListener);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Restores the banner when the screen reopens: is_ok "-1" with MainService running shows
		// sending, "0" shows failure, and any other value leaves the banner hidden.
		sendForumsInfo = SendForumsManager.getInstance(activity)
				.findByUserTypeTarget(loginUserInfo.getUser_guid(), forumType,
						forumTargetId);
		if (sendForumsInfo != null) {
			if (sendForumsInfo.getIs_ok().equals("-1")
					&& MainService.isRunning()) {// 发送中，显示发送中图片和内容
				sendingLayout.setBackgroundColor(getResources().getColor(
						R.color.tip_posting_sending));
				sendingLayout.setVisibility(View.VISIBLE);
				sendingContentText
						.setText(R.string.tip_post_team_layout_sending);

				Uri loadUri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_sending);
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(loadUri).build();
				AbstractDraweeController controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(request)
						.setAutoPlayAnimations(true).build();
				sendingLoadingImage.setController(controller);
			} else if (sendForumsInfo.getIs_ok().equals("0")) {// 发送失败，显示失败图片和内容
				sendingLayout.setBackgroundColor(getResources().getColor(
						R.color.tip_posting_sending_error));
				sendingContentText
						.setText(R.string.tip_post_team_layout_sending_error);

				Uri loadUri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_send_error);
				ImageRequest request = ImageRequestBuilder
						.newBuilderWithSource(loadUri).build();
				AbstractDraweeController controller = Fresco
						.newDraweeControllerBuilder().setImageRequest(request)
						.setAutoPlayAnimations(false).build();
				sendingLoadingImage.setController(controller);
				sendingLayout.setVisibility(View.VISIBLE);
			}
		}

		sendingLayout.setOnClickListener(this);

		// First request runs with offsetId "0", so its response replaces the cached items shown
		// above.
		requestPostList();
	}

	/**
	 * Converts cached rows into display items; images and comments are stored as JSON text, and a
	 * parse error keeps the entries read before it, or an empty list.
	 */
	private void addLocalPostsToList() {
		for (int i = 0; i < localPostList.size(); i++) {
			PostInfo pi = localPostList.get(i);

			AllPostInfo allPostInfo = new AllPostInfo();
			ArrayList<String> forumImagesArray = new ArrayList<String>();
			try {
				JSONArray jsonArray = new JSONArray(pi.getForum_imgs());
				for (int j = 0; j < jsonArray.length(); j++) {
					forumImagesArray.add(jsonArray.getString(j));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			allPostInfo.setForum_imgs(forumImagesArray);

			ArrayList<PostDiscussInfo> discussArray = new ArrayList<PostDiscussInfo>();
			try {
				JSONArray jsonArray = new JSONArray(pi.getFollow_array());
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);
					PostDiscussInfo di = new PostDiscussInfo();
					di.setForum_follow_content(jsonObject
							.getString("forum_follow_content"));
					di.setForum_follow_dtime(jsonObject
							.getString("forum_follow_dtime"));
					di.setForum_follow_id(jsonObject
							.getString("forum_follow_id"));
					di.setUser_guid(jsonObject.getString("user_guid"));
					di.setNick_name(jsonObject.getString("nick_name"));
					discussArray.add(di);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			allPostInfo.setFollow_array(discussArray);

			allPostInfo.setForum_content(pi.getForum_content());
			allPostInfo.setForum_dtime(pi.getForum_dtime());
			allPostInfo.setForum_follows_num(pi.getForum_follows_num());
			allPostInfo.setForum_id(pi.getForum_id());
			allPostInfo.setForum_type(pi.getForum_type());
			allPostInfo.setIs_liked(pi.getIs_liked());
			allPostInfo.setLikes_num(pi.getLikes_num());
			allPostInfo.setNick_name(pi.getNick_name());
			allPostInfo.setTarget_from(pi.getTarget_from());
			allPostInfo.setTarget_id(pi.getTarget_id());
			allPostInfo.setUser_guid(pi.getUser_guid());
			allPostInfo.setUser_logo(pi.getUser_logo());

			postList.add(allPostInfo);
		}
	}

	/**
	 * Pull-down restarts from the first page; pull-up loads the next page.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			updateRefreshTime();
			offsetId = "0";
			newPostList.clear();
			requestPostList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Fewer than 15 shown items means the first page was not full, so there is nothing
			// further to fetch; for example, 9 items only closes the indicator.
			if (postList.size() >= Integer.parseInt(pageSize)) {
				loadMorePosts();
			} else {
				refreshListView.onPullUpRefreshComplete();
			}
		}
	};

	/**
	 * An empty list closes both indicators; otherwise a thread waits for the flag and then
	 * requests the next page.
	 */
	private void loadMorePosts() {
		if (postList.size() == 0) {
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
		} else {
			loadMoreThread = new Thread() {
				public void run() {
					super.run();
					// 等到本地同步结束（或界面销毁）后再加载下一页
					while (true) {
						if (!destroyed) {
							try {
								Thread.sleep(100);
								Log.d("sleep", "等待加载计时器。");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							break;
						}
					}

					// Example: if the last shown post has forum_id "340", the next request carries
					// offset_id "340". The request is issued from this thread.
					offsetId = postList.get(postList.size() - 1).getForum_id();
					newPostList.clear();
					requestPostList();
				}
			};
			loadMoreThread.start();
		}
	}

	private void updateRefreshTime() {
		refreshListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_allpost_left:
			finish();
			break;

		case R.id.ib_allpost_right:// 进入发帖界面
			openPublishPosting();
			break;

		case R.id.linearLayout_allpost_sendinglayout:// 发送中布局
			openSendingPost();
			break;
		}
	}

	/**
	 * Reopens the stored send record by its send_forums_id; without a record the tap does nothing.
	 */
	private void openSendingPost() {
		if (sendForumsInfo != null) {
			Intent intent = new Intent(activity, PublishPostingActivity.class);
			intent.putExtra("activity_id", activityId);
			intent.putExtra("team_id", teamId);
			intent.putExtra("send_forums_id", sendForumsInfo.getSend_forums_id());
			startActivity(intent);
		}
	}

	/**
	 * Starts a new post, so no send_forums_id is passed.
	 */
	private void openPublishPosting() {
        Intent intent = new Intent(activity, PublishPostingActivity.class);
		intent.putExtra("activity_id", activityId);
		intent.putExtra("team_id", teamId);
		startActivity(intent);
	}

	/**
	 * The forum type follows the same rule as onCreate; offset_id and return_num select the page,
	 * and the answer goes to responseListener or errorListener.
	 */
	private void requestPostList() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("actioncode", "forum_list");
		params.put("user_guid", loginUserInfo.getUser_guid());
		if (!TextUtils.isEmpty(activityId)) {
			params.put("activity_id", activityId);
			params.put("forum_type", "activity");
		} else {
			params.put("team_id", teamId);
			params.put("forum_type", "team");
		}
		params.put("return_num", pageSize);
		params.put("offset_id", offsetId);

		// The same timestamp is sent and signed into the token, so the two must come from one
		// value.
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);

		String token = SignUtil.signWithSalt(
				SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid());
		params.put("token", token);

		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.FORUM_URL, responseListener,
				errorListener);
	}

	Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			// Set first so that a load-more waiting on the flag may proceed once this response is
			// handled.
			destroyed = true;
			ApiResponse apiResponse = new ApiResponse(jsonObject);
			if (apiResponse.isSuccess()) {// 请求成功
				try {
					JSONArray jsonArray = apiResponse.getData();

					// Written to every row from this response as add_timestamp; syncLocalPosts
					// treats rows with another value as not refreshed by this response.
					String timestamp = AppUtils.getCurrentDateTime();

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);

						PostInfo postInfo = new PostInfo();

						// Upserts by user guid and forum id: an existing row is reused and
						// updated, otherwise a new one is inserted. A missing key throws
						// JSONException, which skips the rest of the page, including the merge
						// into postList.
						PostInfo pi = PostInfoManager.getInstance(activity)
								.findLatestByForumId(loginUserInfo.getUser_guid(),
										object.getString("forum_id"));
						if (pi != null) {
							postInfo = pi;
						}

						// 构造本地存储
						postInfo.setAdd_timestamp(timestamp);
						postInfo.setFollow_array(object.getJSONArray(
								"follow_array").toString());
						postInfo.setForum_content(object
								.getString("forum_content"));
						postInfo.setForum_dtime(object
								.getString("forum_dtime"));
						postInfo.setForum_follows_num(object
								.getString("forum_follows_num"));
						postInfo.setForum_id(object.getString("forum_id"));
						// Missing images leave the cached field unchanged, or at its default for a
						// new row, while the rest of the row still saves.
						try {
							postInfo.setForum_imgs(object
									.getJSONArray("forum_imgs").toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						postInfo.setForum_target_id(forumTargetId);
						postInfo.setForum_type(forumType);
						postInfo.setIs_liked(object.getString("is_liked"));
						postInfo.setLikes_num(object.getString("likes_num"));
						postInfo.setLogin_user_guid(loginUserInfo
								.getUser_guid());
						postInfo.setNick_name(object.getString("nick_name"));
						postInfo.setTarget_from("");
						postInfo.setTarget_id("");
						postInfo.setUser_guid(object.getString("user_guid"));
						postInfo.setUser_logo(object.getString("user_logo"));
						if (pi == null) {
							PostInfoManager.getInstance(activity).insert(postInfo);
						} else {
							PostInfoManager.getInstance(activity).update(postInfo);
						}

						// 构造显示存储
						AllPostInfo allPostInfo = new AllPostInfo();
						allPostInfo.setForum_content(object
								.getString("forum_content"));
						allPostInfo.setForum_dtime(object
								.getString("forum_dtime"));
						allPostInfo.setForum_follows_num(object
								.getString("forum_follows_num"));
						allPostInfo.setForum_id(object.getString("forum_id"));
						allPostInfo.setIs_liked(object.getString("is_liked"));
						allPostInfo.setLikes_num(object.getString("likes_num"));
						allPostInfo
								.setNick_name(object.getString("nick_name"));
						allPostInfo
								.setUser_guid(object.getString("user_guid"));
						allPostInfo
								.setUser_logo(object.getString("user_logo"));
						ArrayList<String> forum_imgs = new ArrayList<String>();
						try {
							JSONArray forum_imgs_array = object
									.getJSONArray("forum_imgs");
							for (int j = 0; j < forum_imgs_array.length(); j++) {
								forum_imgs.add(forum_imgs_array.getString(j));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						allPostInfo.setForum_imgs(forum_imgs);
						ArrayList<PostDiscussInfo> follow_array = new ArrayList<PostDiscussInfo>();
						try {
							JSONArray follow_array_array = object
									.getJSONArray("follow_array");
							for (int j = 0; j < follow_array_array.length(); j++) {
								JSONObject followArrayOne = follow_array_array
										.getJSONObject(j);
								PostDiscussInfo followInfo = new PostDiscussInfo();
								followInfo.setForum_follow_content(followArrayOne
										.getString("forum_follow_content"));
								followInfo.setForum_follow_dtime(followArrayOne
										.getString("forum_follow_dtime"));
								followInfo.setForum_follow_id(followArrayOne
										.getString("forum_follow_id"));
								followInfo.setUser_guid(followArrayOne
										.getString("user_guid"));
								followInfo.setNick_name(followArrayOne
										.getString("nick_name"));
								follow_array.add(followInfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						allPostInfo.setFollow_array(follow_array);
						newPostList.add(allPostInfo);
					}

					boolean needInsertLocal = false;
					// A first page replaces postList and requests a cache sync; an empty first
					// page shows the network error layout.
					if (offsetId.equals("0")) {// 刷新第一页
						postList.clear();
						needInsertLocal = true;
						if (newPostList.size() == 0) {// 刷新后无数据，则显示刷新失败
							networkErrorLayout.setVisibility(View.VISIBLE);
						} else {
							networkErrorLayout.setVisibility(View.GONE);
						}
					}
					postList.addAll(newPostList);
					postAdapter.notifyDataSetChanged();

					// Syncs only when this is a first page and cached posts were loaded in
					// initViews.
					if (needInsertLocal && localPostList.size() > 0) {
						syncLocalPosts(timestamp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
			// Both indicators are completed because this response may answer either a
			// pull-down or a pull-up, whether it succeeded or not.
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
		}
	};

	/**
	 * Clears the flag so a load-more waits, then compares forum ids numerically and deletes cached
	 * rows, treating both lists as ordered with the highest id first. A partial page deletes more
	 * of the cache than a full page does; an empty page deletes every row for the target.
	 */
	private void syncLocalPosts(final String timestamp) {
		destroyed = false;
		new Thread() {
			public void run() {
				super.run();

				int maxRequest = postList.size();
				int maxRequestLocal = localPostList.size();

				// Partial page, 1 to 14 items. If the smallest server id is at most the first
				// cached id, cached rows above the largest server id are deleted; otherwise every
				// row in localPostList is deleted.
				if ((maxRequest < Integer.parseInt(pageSize) && maxRequest != 0)) {
					if (Integer.parseInt(postList.get(maxRequest - 1)
							.getForum_id()) <= Integer.parseInt(localPostList
							.get(0).getForum_id())) {// 本地ID比请求的最小ID还大

						// Example: server ids [50,48,45] and cached ids [52,50,47]: 52 is greater
						// than 50 and is deleted, then the scan stops at index 1, where the id is
						// 50.
						int maxRequestLocalId = maxRequestLocal;
						for (int i = 0; i < maxRequestLocal; i++) {
							if (Integer.parseInt(postList.get(0).getForum_id()) < Integer
									.parseInt(localPostList.get(i)
											.getForum_id())) {
								// 本地ID比请求的最大ID还大
								PostInfoManager.getInstance(activity)
										.deleteByForumId(loginUserInfo.getUser_guid(),
												forumType,
												localPostList.get(i).getForum_id());
							} else {
								maxRequestLocalId = i;
								break;
							}
						}

						// Finds the server item matching that cached row; for 50 at server index
						// 0, cached rows 0 to 2 whose add_timestamp differs are deleted, and then
						// rows from index 3 onward.
						for (int i = 0; i < maxRequest; i++) {
							if (maxRequestLocalId < maxRequestLocal
									&& postList
									.get(i)
									.getForum_id()
									.equals(localPostList.get(maxRequestLocalId)
											.getForum_id())) {
								for (int j = 0; j < maxRequest - i; j++) {
									// 删除请求ID中比本地有，但是创建时间不是这次刷新的。
									if (j < localPostList.size()
											&& !localPostList.get(j)
													.getAdd_timestamp()
													.equals(timestamp)) {
										PostInfoManager
												.getInstance(activity)
												.deleteByForumId(loginUserInfo.getUser_guid(),
														forumType,
														localPostList.get(j)
																.getForum_id());
									}
								}

								for (int j = maxRequest - i; j < maxRequestLocal; j++) {
									PostInfoManager
											.getInstance(activity)
											.deleteByForumId(loginUserInfo.getUser_guid(),
													forumType,
													localPostList.get(j)
															.getForum_id());
								}

								break;
							}
						}
					} else {// 本地ID比请求的最小ID还小
						for (int i = 0; i < maxRequestLocal; i++) {
							PostInfoManager.getInstance(activity).deleteByForumId(
									loginUserInfo.getUser_guid(), forumType,
									localPostList.get(i).getForum_id());
						}
					}
				} else if (maxRequest == Integer.parseInt(pageSize)) {// 请求结果满一页
					if (Integer.parseInt(postList.get(maxRequest - 1)
							.getForum_id()) <= Integer.parseInt(localPostList
							.get(0).getForum_id())) {// 本地ID比请求的最小ID还大

						int maxRequestLocalId = maxRequestLocal;
						for (int i = 0; i < maxRequestLocal; i++) {
							if (Integer.parseInt(postList.get(0).getForum_id()) < Integer
									.parseInt(localPostList.get(i)
											.getForum_id())) {
								// 本地ID比请求的最大ID还大
								PostInfoManager.getInstance(activity)
										.deleteByForumId(loginUserInfo.getUser_guid(),
												forumType,
												localPostList.get(i).getForum_id());
							} else {
								maxRequestLocalId = i;
								break;
							}
						}

						for (int i = 0; i < maxRequest; i++) {
							if (maxRequestLocalId < maxRequestLocal
									&& postList
									.get(i)
									.getForum_id()
									.equals(localPostList.get(maxRequestLocalId)
											.getForum_id())) {
								for (int j = 0; j < maxRequest - i; j++) {
									if (j < localPostList.size()
											&& !localPostList.get(j)
													.getAdd_timestamp()
													.equals(timestamp)) {
										PostInfoManager
												.getInstance(activity)
												.deleteByForumId(loginUserInfo.getUser_guid(),
														forumType,
														localPostList.get(j)
																.getForum_id());
									}
								}
								break;
							}
						}
					}
				} else if (maxRequest == 0) {
					// No posts on the server, so every cached row for this user and target is
					// removed.
					PostInfoManager.getInstance(activity).deleteByTarget(
							loginUserInfo.getUser_guid(), forumType,
							forumTargetId);
				}

				// Releases any load-more thread waiting on the flag.
				destroyed = true;
			}
		}.start();
	}

	/**
	 * Passes no error code, only the Volley message, and closes both indicators as in the success
	 * path.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			destroyed = true;
			showErrorMessage("", volleyError.getMessage());

			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
		}
	};

	/**
	 * Each action carries the item's index in postList as a string extra named position.
	 */
	private BroadcastReceiver likeDiscussReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY")) {
				try {
					String position = intent.getStringExtra("position");
					String is_liked = intent.getStringExtra("is_liked");
					String likes_num = intent.getStringExtra("likes_num");
					// A bad or out-of-range position is caught below and only logged.
					int positionInt = Integer.parseInt(position);

					postList.get(positionInt).setIs_liked(is_liked);
					postList.get(positionInt).setLikes_num(likes_num);

					postAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.d("AllPostActivity--> Constant.UPDATE_ALL_POST_LIKE_ACTIVITY",
							e.getMessage());
				}
			} else if (action.equals("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY")) {
				try {
					String position = intent.getStringExtra("position");
					String forum_follows_num = intent
							.getStringExtra("forum_follows_num");
					PostDiscussInfo discussInfo = (PostDiscussInfo) intent
							.getSerializableExtra("info");
					int positionInt = Integer.parseInt(position);

					postList.get(positionInt).setForum_follows_num(
							forum_follows_num);
					// Comment previews hold at most two entries: with one, the new comment is
					// appended; with two, only the count changes.
					if (postList.get(positionInt).getFollow_array().size() < 2) {
						postList.get(positionInt).getFollow_array()
								.add(discussInfo);
					}

					postAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Log.d("AllPostActivity--> Constant.UPDATE_ALL_POST_DISCUSS_ACTIVITY",
							e.getMessage());
				}
			} else if (action.equals("com.action.hzzq.DELETE_POST")) {
				// Unlike the other two actions, a bad position here is not caught.
				int position = Integer.parseInt(intent
						.getStringExtra("position"));

				postList.remove(position);
				// newPostList is trimmed at the same index only when that index exists in it.
				if (position < newPostList.size()) {
					newPostList.remove(position);
				}
				postAdapter.notifyDataSetChanged();
			}
		}
	};
}
