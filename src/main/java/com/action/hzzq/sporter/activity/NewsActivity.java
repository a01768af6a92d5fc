/*
 * Shows the logged-in user's message list, backed by a local cache through NewsInfoManager and
 * paged from the server's message endpoint. On start the list is filled from the cache if this
 * user has cached rows; otherwise a loading animation is shown and the first page is requested.
 * Pull-down resets offsetId to "0" and reloads, while scroll-load sends the last loaded message's
 * id as the offset. Each response row is appended to newsList, written to the cache and shown
 * through the adapter. Tapping marks a message read and opens a screen chosen by its code,
 * long-press deletes one message, and the right button clears all of them.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.NewsAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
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
 * The activity is its own listener for the header buttons and for both item click and item long
 * click on the list.
 */
public class NewsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private RelativeLayout emptyView;
    private ListView newsListView;
    private RelativeLayout loadingLayout;
    private SimpleDraweeView loadingImage;
    private PullToRefreshListView pullRefreshList;

    private Activity activity;
    private NewsAdapter newsAdapter;
    private LoginUserInfo loginUser;
    /**
     * Backing list passed to NewsAdapter; the code changes it in place and then calls
     * notifyDataSetChanged so the rows follow every change.
     */
    private List<NewsInfo> newsList = new ArrayList<>();
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Sent as return_num; it is a String because every request parameter goes into a
     * String-to-String map.
     */
    private final String PAGE_SIZE = "15";

    /**
     * Index into newsList of the row last tapped or confirmed for deletion.
     */
    private int selectedPosition;
    /**
     * "0" means load from the start; any other value is the message_id of the last loaded message,
     * sent as offset_id so the server returns the page after it. The response handler tests for
     * "0" to decide whether to clear list and cache first.
     */
    private String offsetId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_news);
        activity = this;
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE");
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Unregistered in onDestroy so the receiver does not outlive the activity.
        localBroadcastManager.registerReceiver(updateReceiver, filter);

        initViews();

    }

    // Reloads the list from the local cache when a new message arrives
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE")){

                // Replaces the list with the whole cached set instead of fetching from the server;
                // the empty and loading views are left as they are.
                newsList.clear();
                List<NewsInfo> tempList = NewsInfoManager.getInstance(activity).findByLoginUserGuid(loginUser.getUser_guid());
                newsList.addAll(tempList);
                // Guard needed because with an empty cache size() - 1 would be -1; otherwise the
                // next scroll-load continues after the last cached message.
                if (!newsList.isEmpty()) {
                    offsetId = newsList.get(newsList.size() - 1).getMessage_id();
                }
                newsAdapter.notifyDataSetChanged();

            }
        }
    };

    private void initViews(){

        leftButton = (LinearLayout)findViewById(R.id.ib_news_left);
        rightButton = (LinearLayout)findViewById(R.id.ib_news_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        emptyView = (RelativeLayout)findViewById(R.id.relativeLayout_news_list_nodata);
        emptyView.setVisibility(View.GONE);

        loadingImage = (SimpleDraweeView)findViewById(R.id.imageView_news_loading);
        loadingLayout = (RelativeLayout)findViewById(R.id.relativeLayout_news_loading);

        pullRefreshList = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView_news_list);
        // Loading more comes from scrolling to the end of the list rather than from a pull-up
        // gesture.
        pullRefreshList.setPullLoadEnabled(false);
        pullRefreshList.setScrollLoadGone(true);
        pullRefreshList.setScrollLoadEnabled(true);

        // Decides whether any network request happens on open: with cached rows nothing is fetched
        // until the user pulls down or scrolls to the end.
        boolean hasNewsCache = NewsInfoManager.getInstance(activity).existsByLoginUserGuid(loginUser.getUser_guid());
        if (hasNewsCache) {

            newsList.addAll(NewsInfoManager.getInstance(activity).findByLoginUserGuid(loginUser.getUser_guid()));
            // With 15 cached rows the 15th row's message_id becomes offsetId, so the first
            // scroll-load asks for the messages after it.
            offsetId = newsList.get(newsList.size() - 1).getMessage_id();
            emptyView.setVisibility(View.GONE);

        } else {

            // No cached messages: show the animated loading image until the first page arrives
            Uri imageUri = Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();

            loadingImage.setController(controller);
            loadingImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

        }

        // The adapter is built after the cache load so its first draw already shows the cached
        // rows.
        newsAdapter = new NewsAdapter(activity, newsList);
        newsListView = pullRefreshList.getRefreshableView();
        newsListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        newsListView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
        newsListView.setDividerHeight(AppUtils.dpToPx(activity, 0.5f));
        newsListView.setSelector(R.color.transparent);
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemLongClickListener(this);
        newsListView.setOnItemClickListener(this);
        // Set once here and not changed anywhere in this class, so scroll-load stays active even
        // when a page comes back short.
        pullRefreshList.setHasMoreData(true);
        pullRefreshList.setOnRefreshListener(refreshListener);
        leftButton.setOnClickListener(this);

        if (!hasNewsCache) {
            // The loading views shown above are hidden by both messageListListener and
            // messageListErrorListener, whichever answers this request.
            loadMessages();
        }

    }

    /**
     * Sets message_is_read to "1" on every item of the given list and writes each one through
     * NewsInfoManager on a new background thread; the caller's objects are changed in place.
     */
    public void markAsRead(final List<NewsInfo> newList){
        new Thread(){
            @Override
            public void run() {
                super.run();
                for(int i = 0 ; i < newList.size() ; i ++){
                    newList.get(i).setMessage_is_read("1");
                    NewsInfoManager.getInstance(activity).update(newList.get(i));
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE so receivers of that action can refresh after
        // messages were read or deleted here.
        Intent intent = new Intent();
        intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE");
        localBroadcastManager.sendBroadcast(intent);

        localBroadcastManager.unregisterReceiver(updateReceiver);

    }

    private void updateLastRefreshTime() {
        // The label shows the local time of the refresh as returned by
        // AppUtils.getCurrentDateTime.
        pullRefreshList.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            updateLastRefreshTime();
            // Resetting to "0" makes the response handler clear both the list and this user's
            // cache before adding the new first page.
            offsetId = "0";
            loadMessages();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // With no rows there is no last message_id to page from, so both refresh indicators
            // are ended at once and no request is sent.
            if (newsList.size() != 0) {
                offsetId = newsList.get(newsList.size() - 1).getMessage_id();
                loadMessages();
            } else {
                pullRefreshList.onPullDownRefreshComplete();
                pullRefreshList.onPullUpRefreshComplete();
            }
        }
    };

    /**
     * Builds the message_list request. The token is made by passing the request timestamp to
     * SignUtil.scrambleKey and that result with the user guid to SignUtil.signWithSalt;
     * deleteMessage and markMessageRead sign the same way. The reply is handled asynchronously,
     * and the handler reads offsetId again when it arrives rather than the value that was sent.
     */
    public void loadMessages () {
            HashMap<String, String> params = new HashMap<>();
            params.put("actioncode", "message_list");
            params.put("user_guid", loginUser.getUser_guid());
            params.put("return_num", PAGE_SIZE);
            params.put("offset_id", offsetId);

            String timestamp = AppUtils.getCompactDateTime();
            params.put("timestamp", timestamp);
            String signKey = SignUtil.scrambleKey(timestamp);
            String signToken = SignUtil.signWithSalt(signKey, loginUser.getUser_guid());
            params.put("token", signToken);

            RequestManager.getInstance(activity).postJson(params, ApiConstants.MESSAGE_URL, messageListListener, messageListErrorListener);
    }
        Response.Listener<JSONObject> messageListListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {

                ApiResponse apiResponse = new ApiResponse(jsonObject);
                if (apiResponse.isSuccess()) {

                    // A reply to a request from the start replaces everything: the in-memory list
                    // and this user's cached rows are dropped before the new rows are added.
                    if (offsetId.equals("0")) {
                        newsList.clear();
                        NewsInfoManager.getInstance(activity).deleteByLoginUserGuid(loginUser.getUser_guid());
                    }

                    try {

                        JSONArray DataArray = apiResponse.getData();
                        // getString throws JSONException when a key is missing, which ends the
                        // loop; rows handled before that stay in newsList and in the cache, and
                        // the catch block only ends the refresh indicators.
                        for (int i = 0; i < DataArray.length(); i++) {

                            JSONObject row = DataArray.getJSONObject(i);
                            NewsInfo newsInfo = new NewsInfo();
                            newsInfo.setLogin_user_guid(loginUser.getUser_guid());
                            newsInfo.setMessage_id(row.getString("message_id"));
                            newsInfo.setMessage_code(row.getString("message_code"));
                            newsInfo.setMessage_status(row.getString("message_status"));
                            newsInfo.setMessage_is_read(row.getString("message_is_read"));
                            newsInfo.setFrom_user_nickname(row.getString("from_user_nickname"));
                            newsInfo.setFrom_user_guid(row.getString("from_user_guid"));
                            newsInfo.setFrom_user_logo(row.getString("from_user_logo"));
                            newsInfo.setTo_user_guid(row.getString("to_user_guid"));
                            newsInfo.setTo_user_nickname(row.getString("to_user_nickname"));
                            newsInfo.setTo_user_logo(row.getString("to_user_logo"));
                            newsInfo.setMessage_content(row.getString("message_content"));
                            newsInfo.setMessage_target_id(row.getString("message_target_id"));
                            newsInfo.setMessage_time(row.getString("message_time"));
                            newsInfo.setMessage_title(row.getString("message_title"));
                            newsInfo.setFrom_team_id(row.getString("from_team_id"));
                            // Add_timestamp records the local time of the fetch, not a value from
                            // the server.
                            newsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());

                            newsList.add(newsInfo);

                            // Cache write is an upsert keyed by user guid and message id, so
                            // fetching the same message again updates its cached row instead of
                            // adding a second one.
                            if (NewsInfoManager.getInstance(activity).existsByLoginUserGuidAndMessageId(loginUser.getUser_guid(), row.getString("message_id"))) {
                                NewsInfoManager.getInstance(activity).update(newsInfo);
                            } else {
                                NewsInfoManager.getInstance(activity).insert(newsInfo);
                            }
                        }

                        // Empty view depends on the whole list after this reply: a first page with
                        // zero rows shows it, while an empty later page leaves earlier rows on
                        // screen and the view hidden.
                        if (newsList.size() != 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }

                        newsAdapter.notifyDataSetChanged();
                        pullRefreshList.onPullDownRefreshComplete();
                        pullRefreshList.onPullUpRefreshComplete();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        pullRefreshList.onPullDownRefreshComplete();
                        pullRefreshList.onPullUpRefreshComplete();
                    }
                } else {
                    showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
                    pullRefreshList.onPullDownRefreshComplete();
                    pullRefreshList.onPullUpRefreshComplete();
                }

                // Runs after every reply, success or error, so the first-load animation always
                // goes away once the server answers.
                loadingImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

            }

        };
        /**
         * Network-level failures have no API error code, so an empty code is passed with the
         * error's message; the refresh indicators and loading views are also ended here so the
         * list does not stay in a loading state.
         */
        Response.ErrorListener messageListErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                showErrorMessage("", volleyError.getMessage());

                pullRefreshList.onPullDownRefreshComplete();
                pullRefreshList.onPullUpRefreshComplete();

                loadingImage.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

            }

        };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_news_left: {
                finish();
                break;
            }
            // The right header button asks for confirmation before wiping all messages.
            case R.id.ib_news_right: {
                showClearAllDialog();
                break;
            }
        }
    }

    private void showClearAllDialog(){

        final MessageDialogHelper messageDialogHelper = new MessageDialogHelper(activity);

        messageDialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears only locally: offsetId goes back to "0", this user's cached rows are
                // deleted and the list is emptied, with no request sent to the server.
                offsetId = "0";
                NewsInfoManager.getInstance(activity).deleteByLoginUserGuid(loginUser.getUser_guid());
                newsList.clear();
                newsAdapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });

        messageDialogHelper.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        messageDialogHelper.show("是否清空所有消息？");

    }

    /**
     * Returning true consumes the long press, so onItemClick is not also triggered for the same
     * gesture.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final MessageDialogHelper messageDialogHelper = new MessageDialogHelper(activity);
        messageDialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The server delete request is sent first and its message_id read before the row
                // is removed; the cache row and list entry are then removed at once, without
                // waiting for the server's answer.
                selectedPosition = position;
                deleteMessage(newsList.get(position).getMessage_id());
                NewsInfoManager.getInstance(activity).deleteByMessageId(newsList.get(selectedPosition).getMessage_id());
                newsList.remove(selectedPosition);
                newsAdapter.notifyDataSetChanged();
                dialog.cancel();
            }

        });

        messageDialogHelper.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        messageDialogHelper.show("确定该删除消息吗？");

        return true;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The read flag is set on the list item, persisted and redrawn locally before the server
        // is told via markMessageRead.
        selectedPosition = position;

        newsList.get(selectedPosition).setMessage_is_read("1");
        NewsInfoManager.getInstance(activity).update(newsList.get(selectedPosition));
        newsAdapter.notifyDataSetChanged();
        markMessageRead(newsList.get(position).getMessage_id());
        // The first digit of the message code selects the screen to open
        String messageType = newsList.get(position).getMessage_code().substring(0,1);

        // Example: code "102" gives "1" and opens friend messages for the sender; "2xx" opens team
        // messages for message_target_id; among "3xx", "301" opens friend messages, "306" opens
        // team messages for from_team_id, and every other 3xx code opens activity details for
        // message_target_id. Any other first digit opens nothing, and an empty code makes
        // substring throw.
        if (messageType.equals("1")) {

            openFriendMessages(newsList.get(position).getFrom_user_guid(), newsList.get(position).getFrom_user_logo());

        } else if (messageType.equals("2")) {

            openTeamMessages(newsList.get(position).getMessage_target_id(), newsList.get(position).getFrom_user_guid());

        } else if (messageType.equals("3")) {

            if (newsList.get(position).getMessage_code().equals("301")) {
                openFriendMessages(newsList.get(position).getFrom_user_guid(), newsList.get(position).getFrom_user_logo());
            } else if (newsList.get(position).getMessage_code().equals("306")) {
                openTeamMessages(newsList.get(position).getFrom_team_id(), newsList.get(position).getFrom_user_guid());
            } else if (newsList.get(position).getMessage_code().equals("308")) {
                openActionDetails(newsList.get(position).getMessage_target_id());
            } else {
                openActionDetails(newsList.get(position).getMessage_target_id());
            }

        }
    }

    /**
     * Only team_id is put into the intent for SearchTeamsMessageActivity.
     */
    private void openTeamMessages(String team_id, String team_from_user_guid) {
        Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
        intent.putExtra("team_id", team_id);
        startActivity(intent);
    }

    /**
     * Opens ActionDetailsActivity with the activity id and a pager_arg extra of 2.
     */
    private void openActionDetails(String activity_id) {
        Intent intent = new Intent(activity, ActionDetailsActivity.class);
        intent.putExtra("activity_id", activity_id);
        intent.putExtra("pager_arg", 2);
        startActivity(intent);
    }

    /**
     * Only the sender's guid is passed, under the extra name user_id.
     */
    private void openFriendMessages(String user_id, String conversation_url) {
        Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
        intent.putExtra("user_id", user_id);
        startActivity(intent);
    }

    /**
     * Sends the message_delete request for one message; the caller has already removed it locally,
     * so a failure here is only reported, never undone.
     */
    private void deleteMessage(String message_id) {

        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "message_delete");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("message_id", message_id);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String signKey = SignUtil.scrambleKey(timestamp);
        String signToken = SignUtil.signWithSalt(signKey, loginUser.getUser_guid());
        params.put("token", signToken);

        RequestManager.getInstance(activity).postJson(params, ApiConstants.MESSAGE_URL, deleteListener, errorListener);

    }

        /**
         * A successful delete needs no UI work because the row is already gone; only failures are
         * shown.
         */
        Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                ApiResponse apiResponse = new ApiResponse(jsonObject);
                if (!apiResponse.isSuccess()) {
                    showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
                }

            }

        };

    /**
     * Sends message_read_callback so the server also records the message as read.
     */
    private void markMessageRead(String message_id) {

        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "message_read_callback");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("message_id", message_id);

        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String signKey = SignUtil.scrambleKey(timestamp);
        String signToken = SignUtil.signWithSalt(signKey, loginUser.getUser_guid());
        params.put("token", signToken);

        RequestManager.getInstance(activity).postJson(params, ApiConstants.MESSAGE_URL, readCallbackListener, errorListener);

    }

        /**
         * A successful read callback needs no UI work because the row was already marked read
         * locally.
         */
        Response.Listener<JSONObject> readCallbackListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {

                ApiResponse apiResponse = new ApiResponse(jsonObject);
                if (!apiResponse.isSuccess()) {
                    showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
                }

            }

        };

        /**
         * Shared by the delete and read-callback requests; unlike messageListErrorListener it
         * touches neither the refresh indicators nor the loading views.
         */
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                showErrorMessage("", volleyError.getMessage());

            }

        };

}
