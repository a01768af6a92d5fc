/*
 * Shows a paged list of posts for the logged-in user. The list is first filled from a local
 * database cache and then replaced or extended with pages fetched from the server. initViews fills
 * posts from cachedPages, then requestPosts sends a request whose answer arrives in
 * responseListener. That listener saves every item to the database, merges the page into posts,
 * and after a first page starts cleanupCachedPosts to prune old cached rows. A local broadcast
 * receiver edits single rows of posts by position, and the volatile destroyed flag is shared by
 * the load-more thread, both listeners, the cleanup thread and onDestroy.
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
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.CirclePageAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.CirclePageManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.CirclePageInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.AllPostInfo;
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

public class CirclePageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftButton;

    private PullToRefreshListView pullListView;
    private CirclePageAdapter adapter;

    /**
     * Sent as return_num and also passed as the size to listPageByUserAndTarget, so the cached list and each
     * server page use the same count.
     */
    private final String pageSize = "15";                               /* 分页请求的页大小 */

    private String updateTime = "0";                                    /* 分页用的更新时间, "0" 表示第一页 */

    /**
     * The same list object is handed to CirclePageAdapter, so it is changed in place and then
     * adapter.notifyDataSetChanged is called; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<AllPostInfo> posts = new ArrayList<>();                       /* 显示的帖子 */
    /**
     * Holds the items parsed from the latest response; it is cleared before each pull-down or
     * load-more request and then appended to posts.
     */
    private ArrayList<AllPostInfo> newPosts = new ArrayList<>();                    /* 刷新的页面 */
    /**
     * Rows read from the database at start; cleanupCachedPosts compares them with posts once the
     * first server page has been merged.
     */
    private List<CirclePageInfo> cachedPages = new ArrayList<>();                   /* 数据库中圈子信息 */

    private LoginUserInfo loginUser;

    private Activity activity;

    private ListView listView;

    private RelativeLayout noDataLayout;

    private SimpleDraweeView loadingImage;
    private RelativeLayout loadingLayout;

    private Thread refreshThread;

    /**
     * Set to true by onDestroy, by both response listeners and at the end of a full cleanup pass,
     * and set to false when cleanup starts; the load-more thread sleeps until it reads true, and
     * volatile makes a write from one thread visible to that polling thread.
     */
    private volatile boolean destroyed = false;

    /**
     * 下拉刷新 / 上拉加载
     */
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Resetting updateTime to "0" makes the response handler treat the answer as a first
            // page and clear posts before adding it.
            updateRefreshLabel();
            updateTime = "0";
            newPosts.clear();
            requestPosts();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_circle_page);
        activity = this;
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        registerReceiver();

        initViews();
    }

    /**
     * Each handled action carries the row index as a string extra named position, used directly as
     * an index into posts, so it must match the position the sender saw in this list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action.equals("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY")) {
                /* 更新点赞数量 和点赞状态 */

                try {
                    String position = intent.getStringExtra("position");
                    String isLiked = intent.getStringExtra("is_liked");
                    String likeNum = intent.getStringExtra("likes_num");

                    // A missing or non-numeric position, or an index outside posts, throws here
                    // and is only logged, leaving the list unchanged.
                    int position_int = Integer.parseInt(position);
                    posts.get(position_int).setIs_liked(isLiked);
                    posts.get(position_int).setLikes_num(likeNum);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.d("AllPostActivity--> Constant.UPDATE_ALL_POST_LIKE_ACTIVITY", e.getMessage());
                }

            } else if(action.equals("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY")) {
                /* 更新评论数量 */

                try {
                    String position = intent.getStringExtra("position");
                    String forumFollowsNum = intent.getStringExtra("forum_follows_num");

                    int position_int = Integer.parseInt(position);

                    posts.get(position_int).setForum_follows_num(forumFollowsNum);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    Log.d("AllPostActivity--> Constant.UPDATE_ALL_POST_DISCUSS_ACTIVITY", e.getMessage());
                }

            }else if(action.equals("com.action.hzzq.DELETE_POST")) {
                /* 删除帖子 */

                String position = intent.getStringExtra("position");
                // Removing a row shifts every later row up by one, so later broadcasts must give
                // positions as they are after this removal.
                int position_int = Integer.parseInt(position);

                posts.remove(position_int);
                adapter.notifyDataSetChanged();
            }

        }
    };

    private LocalBroadcastManager broadcastManager;

    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent through the same manager
     * inside this app arrive; onDestroy unregisters it.
     */
    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY");
        filter.addAction("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY");
        filter.addAction("com.action.hzzq.DELETE_POST");

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.registerReceiver(receiver, filter);
    }

    private void initViews() {

        leftButton = (LinearLayout) findViewById(R.id.ib_circlepage_left);
        loadingImage = (SimpleDraweeView) findViewById(R.id.imageView_circlepage_loading);
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_circlepage_loading);

        noDataLayout = (RelativeLayout) findViewById(R.id.relativeLayout_circle_list_nodata);
        noDataLayout.setVisibility(View.GONE);

        pullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_circlepage_list);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);

        // The login user's guid is passed as both user and target, the same pair the response
        // handler writes into every saved row, so this finds rows saved by earlier loads.
        if(CirclePageManager.getInstance(activity).existsByUserAndTarget(loginUser.getUser_guid(), loginUser.getUser_guid())) {
            /**
             *  存在旧的数据 加载
             */
            cachedPages.addAll(CirclePageManager.getInstance(activity).listPageByUserAndTarget(loginUser.getUser_guid(), loginUser.getUser_guid(), 0, Integer.parseInt(pageSize)));
            // Cached posts are shown at once, while the requestPosts call at the end of initViews
            // still fetches a first page that will replace them.
            loadCachedPosts();
            noDataLayout.setVisibility(View.GONE);
        } else {
            /**
             * 没有旧的数据  显示加载动画
             */
            Uri uri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation);

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .build();

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();

            loadingImage.setController(controller);
            loadingImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);

            noDataLayout.setVisibility(View.GONE);
        }

        // Built after the cache branch, so the adapter starts with any cached posts already in the
        // list.
        adapter = new CirclePageAdapter(activity, posts, loginUser);

        listView = pullListView.getRefreshableView();
        listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(new ColorDrawable(R.color.transparent));

        listView.setAdapter(adapter);

        pullListView.setHasMoreData(true);
        pullListView.setOnRefreshListener(refreshListener);

        leftButton.setOnClickListener(this);

        // Issued on every start with updateTime still "0", so the first server page replaces
        // whatever came from the cache.
        requestPosts();
    }

    /**
     * Copies each cached row into a display object; forum_imgs is stored as a JSON array string,
     * and if it fails to parse the post is still added with whatever images were read before the
     * failure, possibly none.
     */
    private void loadCachedPosts() {

        for(int index = 0; index < cachedPages.size(); index++) {
            CirclePageInfo t = cachedPages.get(index);

            AllPostInfo p = new AllPostInfo();

            ArrayList<String> imgs = new ArrayList<>();

            try {
                JSONArray imgs_array = new JSONArray(t.getForum_imgs());
                for(int i=0;i<imgs_array.length();i++)
                {
                    imgs.add(imgs_array.getString(i));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            p.setForum_imgs(imgs);
            p.setForum_content(t.getForum_content());
            p.setForum_dtime(t.getForum_dtime());
            p.setForum_follows_num(t.getForum_follows_num());
            p.setForum_id(t.getForum_id());
            p.setForum_type(t.getForum_type());
            p.setIs_liked(t.getIs_liked());
            p.setLikes_num(t.getLikes_num());
            p.setNick_name(t.getNick_name());
            p.setTarget_from(t.getTarget_from());
            p.setTarget_id(t.getTarget_id());
            p.setUser_guid(t.getUser_guid());
            p.setUser_logo(t.getUser_logo());

            posts.add(p);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_circlepage_left:
                finish();
                break;
        }
    }

    private void updateRefreshLabel() {
        pullListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
    }

    private void loadMore() {

        // With nothing shown there is no last update time to page from, so only the pull state is
        // ended.
        if(posts.size() == 0) {
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
        }
        else {
            // The thread polls every 100 ms until destroyed reads true, which happens when a
            // response has been handled, a cleanup pass has finished or the activity is destroyed;
            // only then does it build the next-page request.
            refreshThread = new Thread() {
                public void run() {
                    super.run();

                    while (!destroyed) {
                        try {
                            sleep(100);
                            Log.d("sleep", "等待加载计时器。");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Paging uses the update time of the last shown post; for example, if that
                    // post has update time 1690, the request sends update_time "1690", and the
                    // answer is appended because updateTime is no longer "0".
                    updateTime = String.valueOf(posts.get(posts.size() - 1).getUpdate_time());

                    newPosts.clear();

                    // Called from this background thread, not from the main thread.
                    requestPosts();
                }
            };

            refreshThread.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the receiver from touching posts and the adapter once the screen is gone; setting
        // destroyed also lets a waiting load-more thread leave its loop.
        broadcastManager.unregisterReceiver(receiver);
        destroyed = true;
    }

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Marks the request as handled so a load-more thread waiting on this flag may go on.
            destroyed = true;
            ApiResponse apiResponse = new ApiResponse(response);
            if(apiResponse.isSuccess()) {
                /**
                 *  保存在数据库
                 */

                try {

                    JSONArray jsonArray = apiResponse.getData();
                    String addTimeStamp = AppUtils.getCurrentDateTime();

                    for(int index = 0; index < jsonArray.length(); index++) {
                        // getString and getJSONObject throw JSONException on a missing key, which
                        // jumps to the outer catch; rows already saved for earlier items stay in
                        // the database, but none of this response's items are merged into posts.
                        JSONObject callback = jsonArray.getJSONObject(index);

                        CirclePageInfo circlePageInfo = new CirclePageInfo();

                        /* 按 forum_id 查找已缓存的记录 */
                        CirclePageInfo rpp = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), callback.getString("forum_id"));

                        if(rpp != null) {
                            circlePageInfo = rpp;
                        }

                        long update_time = Long.parseLong(callback.getString("update_time"));

                        circlePageInfo.setUpdate_time(update_time);
                        circlePageInfo.setAdd_timestamp(addTimeStamp);
                        circlePageInfo.setFollow_array("");
                        circlePageInfo.setForum_content(callback.getString("forum_content"));
                        circlePageInfo.setForum_dtime(callback.getString("forum_dtime"));
                        circlePageInfo.setForum_follows_num(callback.getString("forum_follows_num"));
                        circlePageInfo.setForum_id(callback.getString("forum_id"));

                        try {
                            // If forum_imgs is missing, a reused row keeps its earlier image
                            // string, a new row gets none, and the rest of the item is still
                            // saved.
                            circlePageInfo.setForum_imgs(callback.getJSONArray("forum_imgs").toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Set to the login user's guid, the same value passed twice to existsByUserAndTarget
                        // and listPageByUserAndTarget at start.
                        circlePageInfo.setForum_target_id(loginUser.getUser_guid());
                        circlePageInfo.setForum_type(callback.getString("forum_type"));
                        circlePageInfo.setIs_liked(callback.getString("is_liked"));
                        circlePageInfo.setLikes_num(callback.getString("likes_num"));
                        circlePageInfo.setLogin_user_guid(loginUser.getUser_guid());
                        circlePageInfo.setNick_name(callback.getString("nick_name"));
                        circlePageInfo.setTarget_from(callback.getString("from"));
                        circlePageInfo.setTarget_id(callback.getString("target_id"));
                        circlePageInfo.setUser_guid(callback.getString("user_guid"));
                        circlePageInfo.setUser_logo(callback.getString("user_logo"));


                        if (rpp == null) CirclePageManager.getInstance(activity).insertInfo(circlePageInfo);
                        else CirclePageManager.getInstance(activity).updateInfo(circlePageInfo);

                        /* 显示用的 */

                        AllPostInfo post = new AllPostInfo();

                        post.setForum_content(callback.getString("forum_content"));
                        post.setForum_dtime(callback.getString("forum_dtime"));
                        post.setForum_follows_num(callback.getString("forum_follows_num"));
                        post.setForum_id(callback.getString("forum_id"));
                        post.setIs_liked(callback.getString("is_liked"));
                        post.setLikes_num(callback.getString("likes_num"));
                        post.setNick_name(callback.getString("nick_name"));
                        post.setUser_guid(callback.getString("user_guid"));
                        post.setUser_logo(callback.getString("user_logo"));
                        post.setTarget_id(callback.getString("target_id"));
                        post.setForum_type(callback.getString("forum_type"));
                        post.setTarget_from(callback.getString("from"));
                        post.setUpdate_time(update_time);

                        /* 数组转变List */
                        ArrayList<String> imgs = new ArrayList<>();
                        try {
                            JSONArray imgs_array = callback.getJSONArray("forum_imgs");

                            for(int i=0;i<imgs_array.length();i++) {
                                imgs.add(imgs_array.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        post.setForum_imgs(imgs);

                        // Items are gathered here and merged only after the whole array has
                        // parsed, so a failure midway leaves posts untouched.
                        newPosts.add(post);
                    }

                    boolean isFirstPage = false;
                    // "0" marks an answer to an initial load or a pull-down, so the page replaces
                    // the list instead of extending it.
                    if(updateTime.equals("0")) {
                        isFirstPage = true;
                        posts.clear();
                    }

                    posts.addAll(newPosts);

                    // The empty-state view is shown only when the merged list is empty, for
                    // example when a first page returns no items.
                    if (posts.size() != 0) noDataLayout.setVisibility(View.GONE);
                    else noDataLayout.setVisibility(View.VISIBLE);

                    adapter.notifyDataSetChanged();

                    // Pruning runs only after a first page and only if the screen started from
                    // cached rows; cleanupCachedPosts reads posts, so it must come after the merge
                    // above.
                    if (isFirstPage && (cachedPages.size() > 0)) cleanupCachedPosts();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());

            // Reached on success, on a server-reported error and after a caught JSONException, so
            // the list's pull state ends and the loading animation is hidden in each case.
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    };


    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            // Sets the flag just as the success path does, so a waiting load-more thread goes on
            // after a network failure too; the error code is passed empty because VolleyError
            // supplies none here.
            destroyed = true;
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            pullListView.onPullDownRefreshComplete();
            pullListView.onPullUpRefreshComplete();
            showErrorMessage("", error.getMessage());

        }
    };

    /**
     * Each request asks for pageSize items after updateTime and carries a token derived from the
     * current compact timestamp and the user guid; the same timestamp is also sent as its own
     * parameter.
     */
    private void requestPosts() {

        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "hot_forum_list");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("return_num", pageSize);
        params.put("update_time", updateTime);

        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));

        // The answer is delivered to responseListener on success or to errorListener on failure.
        RequestManager.getInstance(activity).postJson(params, ApiConstants.HOT_URL, responseListener, errorListener);

    }

    /**
     * 删除缓存数据库中不在当前列表里且早于列表最后一条的数据
     */
    private void cleanupCachedPosts() {

        // Cleared before the thread starts, so a load-more thread keeps waiting until pruning has
        // finished.
        destroyed = false;
        new Thread() {
            public void run() {
                super.run();

                int currentListSize = posts.size();
                int cachedSize = cachedPages.size();

                // If the first page came back empty, every cached row is removed with clearAll.
                if(currentListSize == 0) {
                    CirclePageManager.getInstance(activity).clearAll();
                    return;
                }

                // A cached row is deleted only if its forum_id appears nowhere in posts and it is
                // older than the last shown post; for example, with the last post at update time
                // 1000, an absent cached row at 900 is deleted and one at 1100 is kept.
                for(int indexCached = 0; indexCached < cachedSize; indexCached++) {

                    boolean theSame = false;

                    for(int indexCurrent = 0; indexCurrent < currentListSize; indexCurrent++) {

                        /* 同一个cached 用同一个 post的 id值*/
                        if (cachedPages.get(indexCached).getForum_id().equals(posts.get(indexCurrent).getForum_id())) {

                            theSame = true;
                        }

                    }

                    if( !theSame && (cachedPages.get(indexCached).getUpdate_time() < posts.get(currentListSize - 1).getUpdate_time() )) CirclePageManager.getInstance(activity).deleteByUserAndForumId(loginUser.getUser_guid(), cachedPages.get(indexCached).getForum_id());

                }

                // Lets a waiting load-more thread go on once the pass over all cached rows is
                // done.
                destroyed = true;
            }
        }.start();

    }
}
