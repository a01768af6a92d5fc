/*
 * Shows a paged list of "near" activities for the most recent logged-in user, filling it first
 * from stored ActivityInfo rows and then from a signed POST to the activity endpoint. When
 * scrolling goes idle, the scroll position is saved as an OperationHabitInfo record. If that
 * record is under five minutes old at start, the screen restores that position and row count
 * instead of requesting. Pull-down resets offsetId to "0" and replaces the list, and the
 * scroll-load path appends the page that follows the last item's activity id. The volatile
 * selectionRestored flag orders these steps: next-page loading waits on a background thread until
 * the flag is true, and stale-cache deletion holds it false while it runs.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.NearbyActivityAdapter;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.manager.ActivityInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.OperationHabitInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.OperationHabitInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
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

public class NearbyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used as the activity-name key for OperationHabitInfo records, so saved scroll positions are
     * scoped to this screen and the current user.
     */
    private final String activityTag = "NearbyListActivity";
    /**
     * Type tag written onto every ActivityInfo row stored here and used to query them back.
     */
    private final String activityType = "near";
    /**
     * Used when no recent saved position exists, and always used as the page unit when scroll
     * positions are saved.
     */
    private final String defaultPageSize = "20";

    // 表示页内容长度
    private String pageSize = "20";
    // 表示加载的偏移量，每次加载时需要传递它来表示从哪开始加载
    private String offsetId = "0";

    /**
     * Holds this instance as the Context for managers, toasts and intents created inside the
     * anonymous listener classes.
     */
    private Activity activity;

    private LinearLayout leftButton;
    private LinearLayout rightButton;
    private LinearLayout publishButton;
    private SimpleDraweeView loadingImage;
    private RelativeLayout topBar;
    private RelativeLayout loadingLayout;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;

    private NearbyActivityAdapter adapter;
    /**
     * Backs the adapter; every change to it is followed by notifyDataSetChanged on the main
     * thread's response path.
     */
    private List<ActivityInfo> activityList = new ArrayList<>();
    /**
     * Snapshot of the rows read from storage at start, compared later against the first fresh page
     * so rows no longer returned can be deleted.
     */
    private List<ActivityInfo> cachedActivities = new ArrayList<>();
    /**
     * Collects the items parsed from the current response; pull-down and loadNextPage clear it
     * before each request so it holds only one page.
     */
    private List<ActivityInfo> newActivities = new ArrayList<>();

    private LoginUserInfo loginUserInfo;
    /**
     * While false, loadNextPage polls and does not request; it is set true after a restore, after
     * any response or error, and after stale-cache deletion finishes.
     */
    private volatile boolean selectionRestored = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearbylist);

        activity = this;
        loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        initViews();
    }


    private void initViews() {

        leftButton = (LinearLayout) findViewById(R.id.ib_nearbylist_left);
        rightButton = (LinearLayout) findViewById(R.id.ib_nearbylist_right);
        publishButton = (LinearLayout) findViewById(R.id.ib_nearbylist_right2);

        loadingImage = (SimpleDraweeView) findViewById(R.id.imageView_nearbylist_loading);
        topBar = (RelativeLayout) findViewById(R.id.relativeLayout_nearbylist_topbar);
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_nearbylist_loading);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_nearbylist_list);
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);

        // The newest saved record for this user and screen decides whether the last position is
        // restored.
        OperationHabitInfo operationHabitInfo = OperationHabitInfoManager.getInstance(activity)
                .findLatestByLoginUserGuidAndActivityName(loginUserInfo.getUser_guid(), activityTag);

        boolean needRestorePosition = false;

        if (operationHabitInfo != null) {
            // 5 * 60 is compared with the difference from isWithinDuration; a record saved 240
            // units ago passes because 240 < 300.
            boolean isWithinDuration = isWithinDuration(operationHabitInfo, 5 * 60);
            if (isWithinDuration) {
                needRestorePosition = true;
                // Key_2 holds the row count that was needed to reach the saved position, so
                // reading that many cached rows keeps the saved index inside the list; for example
                // "40" reads rows 0 to 39.
                pageSize = operationHabitInfo.getKey_2();
            } else {
                pageSize = defaultPageSize;
            }
        } else {
            pageSize = defaultPageSize;
        }


        // With stored rows the list shows them at once; otherwise an animated placeholder covers
        // the list until the first response or error hides it.
        boolean existsRecords = ActivityInfoManager.getInstance(activity)
                .existsByUserAndType(loginUserInfo.getUser_guid(), activityType);
        if (existsRecords) {
            List<ActivityInfo> cacheds = ActivityInfoManager.getInstance(activity)
                    .listPageByUserAndType(loginUserInfo.getUser_guid(), activityType, 0, Integer.parseInt(pageSize));
            activityList.addAll(cacheds);
            // Kept apart from activityList, which is cleared when the first fresh page arrives, so
            // removeStaleCache still knows what was stored.
            cachedActivities.addAll(cacheds);
        } else {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build();
            loadingImage.setController(controller);
            loadingImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        adapter = new NearbyActivityAdapter(activity, activityList);

        listView = pullToRefreshListView.getRefreshableView();
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setAdapter(adapter);

        pullToRefreshListView.setHasMoreData(true);

        pullToRefreshListView.setOnRefreshListener(refreshListener);
        pullToRefreshListView.setScrollChangedListener(scrollListener);
        listView.setOnItemClickListener(this);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        topBar.setOnClickListener(this);

        // The restore path jumps to the saved item index (Key_1) and pixel offset (Key_3) and
        // sends no request; the other path asks for the first page with offsetId "0".
        if (operationHabitInfo != null && needRestorePosition) {
            // Set before any request so that a scroll-load on the restored list can proceed at
            // once.
            selectionRestored = true;

            // 恢复到上一次显示的位置
            listView.setSelectionFromTop(Integer.parseInt(operationHabitInfo.getKey_1()),
                    Integer.parseInt(operationHabitInfo.getKey_3()));
        } else {
            requestActivities();
        }
    }

    /**
     * Both times pass through AppUtils.parseTimeToSeconds and are subtracted; the result is true
     * only when the gap is strictly below within, and a record dated after the current time also
     * counts as within.
     */
    private boolean isWithinDuration(OperationHabitInfo info, long within) {
        final String currentTime = AppUtils.getCurrentDateTime();
        final long currentMillis = AppUtils.parseTimeToSeconds(currentTime);

        final String date = info.getAdd_timestamp();
        final long dateMillis = AppUtils.parseTimeToSeconds(date);

        return (currentMillis - dateMillis) < within;
    }


    /**
     * 请求数据，从offsetId开始读取，默认为0，需要根据情况变换。
     */
    private void requestActivities() {
        // return_num is fixed at "20" whatever pageSize holds, so each request asks for one
        // default-sized page.
        String actionCode = "activity_list";
        String guestCity = "";
        String returnNum = "20";
        String recommend = "2";

        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", actionCode);
        params.put("guest_city", guestCity);
        params.put("recommend", recommend);
        params.put("return_num", returnNum);
        params.put("offset_id", offsetId);
        params.put("user_guid", loginUserInfo.getUser_guid());

        // The token is derived from this same timestamp and the user guid, so the timestamp sent
        // and the one signed must come from this single call.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);

        String key = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(key, loginUserInfo.getUser_guid());
        params.put("token", token);

        String url = ApiConstants.ACTIVITY_URL;
        // Volley calls responseListener or errorListener with the outcome.
        RequestManager.getInstance(activity).postJson(params, url, responseListener, errorListener);
    }

    /**
     * 刷新时间。
     */
    private void updateRefreshTime() {
        // Labels the pull-down header with the time the refresh started.
        pullToRefreshListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
    }

    /**
     * 该监听器用于处理网络请求错误的回调。
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Releases any loadNextPage thread still waiting, hides the placeholder and ends both
            // refresh indicators so the list can be pulled again.
            selectionRestored = true;
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();

            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    };

    /**
     * 该监听器用于处理网络请求正确的回调。
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {

            boolean isLatest = false;
            // Any response, successful or not, lets a waiting loadNextPage continue.
            selectionRestored = true;

            ApiResponse apiResponse = new ApiResponse(jsonResponse);
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray data = apiResponse.getData();
                    // All items from one response share this add timestamp.
                    String now = AppUtils.getCurrentDateTime();
                    // A missing key makes getString or getInt throw, which jumps to the catch, so
                    // this response then leaves the list and adapter unchanged.
                    for (int i = 0; i < data.length(); ++i) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        ActivityInfo activityInfo = new ActivityInfo();
                        activityInfo.setActivity_dtime(jsonObject.getString("activity_dtime"));
                        activityInfo.setActivity_id(Long.parseLong(jsonObject.getString("activity_id")));
                        activityInfo.setActivity_logo(jsonObject.getString("activity_logo"));
                        activityInfo.setActivity_name(jsonObject.getString("activity_name"));
                        activityInfo.setActivity_user_guid(jsonObject.getString("activity_user_guid"));
                        activityInfo.setActivity_user_logo(jsonObject.getString("activity_user_logo"));
                        activityInfo.setSport_name(jsonObject.getString("sport_name"));
                        activityInfo.setActivity_fav_num(jsonObject.getString("activity_fav_num"));
                        activityInfo.setActivity_address(jsonObject.getString("activity_address"));
                        activityInfo.setActivity_offical(jsonObject.getString("activity_offical"));
                        activityInfo.setActivity_status(jsonObject.getString("activity_status"));
                        activityInfo.setSortid(jsonObject.getInt("sortid"));
                        activityInfo.setLogin_user_guid(loginUserInfo.getUser_guid());
                        activityInfo.setAdd_timestamp(now);
                        activityInfo.setActivity_type(activityType);

                        // Upserts by activity id, so an item returned again replaces its stored
                        // row instead of duplicating it.
                        boolean existedActivity = ActivityInfoManager.getInstance(activity)
                                .existsByActivityId(activityInfo.getActivity_id());
                        if (existedActivity) {
                            ActivityInfoManager.getInstance(activity).updateInfo(activityInfo);
                        } else {
                            ActivityInfoManager.getInstance(activity).insertInfo(activityInfo);
                        }

                        newActivities.add(activityInfo);
                    }

                    // offsetId "0" marks the first page, from the initial load or a pull-down, and
                    // the list is replaced rather than extended; 20 cached rows plus 20 fresh ones
                    // thus show 20 rows, while a later page appends.
                    if (offsetId.equals("0")) {
                        isLatest = true;
                        activityList.clear();
                    }
                    activityList.addAll(newActivities);

                    adapter.notifyDataSetChanged();

                    // 更新后移除无用的缓存
                    if (isLatest && newActivities.size() > 0) {
                        removeStaleCache();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

            // Reached on both the success and error-code paths, so the indicators and placeholder
            // are cleared whatever the server answered.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    /**
     * 处理滑动事件。
     */
    private PullToRefreshListView.ScrollChangedListener<ListView> scrollListener = new PullToRefreshListView.ScrollChangedListener<ListView>() {
        @Override
        public void onScrollIdle(final AbsListView view, int scrollState) {

            // The save runs off the main thread; the old records are deleted first so only the
            // newest position remains for this user and screen.
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    OperationHabitInfoManager.getInstance(activity)
                            .deleteByLoginUserGuidAndActivityName(loginUserInfo.getUser_guid(), activityTag);

                    int pageSizeValue = Integer.parseInt(defaultPageSize);
                    int firstVisibleItem = view.getFirstVisiblePosition();
                    int lastVisibleItem = view.getLastVisiblePosition();
                    int offsetY = 0;
                    int multiple = 1;

                    // Child 0 is the first visible row; its top is zero or negative when it is
                    // partly scrolled off, and restoring uses it as the pixel offset.
                    View v = listView.getChildAt(0);
                    if (v != null) {
                        offsetY = v.getTop();
                    }

                    // multiple is the number of whole pages needed to reach lastVisibleItem,
                    // rounding up: last 25 gives 25/20*20 = 20 < 25, so 2; last 40 gives exactly
                    // 40, so 2.
                    if (lastVisibleItem / pageSizeValue * pageSizeValue < lastVisibleItem) {
                        multiple = lastVisibleItem / pageSizeValue + 1;
                    } else {
                        multiple = lastVisibleItem / pageSizeValue * 1;
                    }

                    OperationHabitInfo info = new OperationHabitInfo();
                    info.setOperationhabit_id(AppUtils.buildShortUniqueId());
                    info.setLogin_user_guid(loginUserInfo.getUser_guid());
                    info.setFor_activity_name(activityTag);
                    info.setKey_1(String.valueOf(firstVisibleItem));
                    info.setKey_3(String.valueOf(offsetY));
                    info.setAdd_timestamp(AppUtils.getCurrentDateTime());

                    // If the visible range crosses the page boundary, one more page is stored:
                    // first 35 and last 40 with multiple 2 give 35 < 40 and 40 >= 40, so Key_2 is
                    // 60; first 10 and last 25 give 40.
                    if (firstVisibleItem < multiple * pageSizeValue && lastVisibleItem >= multiple * pageSizeValue) {
                        info.setKey_2(String.valueOf(multiple * pageSizeValue + pageSizeValue));
                    } else {
                        info.setKey_2(String.valueOf(multiple * pageSizeValue));
                    }

                    OperationHabitInfoManager.getInstance(activity).insert(info);
                }
            }.start();

        }

        @Override
        public void onTouchScroll(AbsListView view, int scrollState) {

        }

        @Override
        public void onFling(AbsListView view, int scrollState) {

        }
    };


    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    updateRefreshTime();

                    // 刷新时偏移量重置为0
                    offsetId = "0";

                    newActivities.clear();
                    requestActivities();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadNextPage();
                }
            };

    /**
     * 加载下一页。 <br/>
     * offsetId用该页面最后一项中ActivityId的值填充。
     */
    private void loadNextPage() {

        // An empty list has no last id to use as the offset, so the indicators are ended and
        // nothing is requested.
        if (activityList.size() == 0) {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();

                // Polls every 100 ms until the flag is true, so the offset is not read while a
                // restore or the stale-cache deletion is still pending.
                while (!selectionRestored) {
                    try {
                        sleep(100);
                        Log.d("sleep", "等待加载计时器。");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The offset is the last shown item's id; for example a last id of 1234 sends
                // "1234", which is not "0", so the response is appended.
                offsetId = String.valueOf(
                        activityList.get(activityList.size() - 1).getActivity_id());

                newActivities.clear();
                requestActivities();

            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ActionDetailsActivity.class);
        // The position indexes activityList directly, and the detail screen receives the id as a
        // string.
        intent.putExtra("activity_id", String.valueOf(activityList.get(position).getActivity_id()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_nearbylist_left:
                finish();
                break;
            case R.id.ib_nearbylist_right:
                openSearch();
                break;
            case R.id.ib_nearbylist_right2:
                openPublishAction();
                break;
            case R.id.relativeLayout_nearbylist_topbar:
                handleTopBarTap();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the latest login again instead of the cached field; an empty guid shows a dialog whose
     * positive button opens the login screen, and any other guid opens the publish screen.
     */
    private void openPublishAction() {
        String user_guid = LoginUserInfoManager.getInstance(activity)
                .getLatestLogin().getUser_guid();
        if (TextUtils.isEmpty(user_guid)) {
            MessageDialogHelper helper = new MessageDialogHelper(activity);
            helper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.cancel();
                }
            });
            helper.show(getResources().getString(R.string.dialog_login_text));
        } else {
            Intent intent = new Intent(activity, PublishActionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Uptime of the first tap of a pending double tap; 0 means no first tap is waiting.
     */
    long lastTapTime = 0;
    long currentTapTime = 0;

    private void handleTopBarTap() {

        // A second tap within 500 ms of the first scrolls to the top. It also rewrites the saved
        // record to index 0, offset 0 and a fresh timestamp, so the next restore opens at the top
        // while Key_2 is kept.
        if (lastTapTime > 0) {
            currentTapTime = SystemClock.uptimeMillis();
            if (currentTapTime - lastTapTime < 500) {

                listView.setSelection(0);

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        OperationHabitInfo info = OperationHabitInfoManager.getInstance(activity)
                                .findLatestByLoginUserGuidAndActivityName(loginUserInfo.getUser_guid(), activityTag);
                        if (info != null) {
                            info.setKey_1("0");
                            info.setKey_3("0");
                            info.setAdd_timestamp(AppUtils.getCurrentDateTime());
                            OperationHabitInfoManager.getInstance(activity).update(info);
                        }
                    }
                }.start();
            }
            // After any second tap the pair is reset, so the next tap starts a new pair.
            lastTapTime = 0;
        } else {
            // The first tap is recorded, and a thread clears it after 500 ms so a late second tap
            // counts as a new first tap.
            lastTapTime = SystemClock.uptimeMillis();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        lastTapTime = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void openSearch() {
        Intent intent = new Intent(activity, SearchNearbyListActivity.class);
        startActivity(intent);
    }

    /**
     * 删除缓存中已不在最新列表里的活动，完成后允许加载下一页。
     */
    private void removeStaleCache() {

        // Cleared before the thread starts so no next page can be requested until the deletion is
        // finished.
        selectionRestored = false;
        new Thread() {

            @Override
            public void run() {
                super.run();
                final int newSize = activityList.size();
                final int oldSize = cachedActivities.size();
                List<ActivityInfo> results = new ArrayList<>();
                // Compares each cached id with every current id; for cached ids {1, 2, 3} and
                // current ids {2, 3, 4} only 1 is collected.
                for (int i = 0; i < oldSize; ++i) {
                    boolean existed = false;
                    for (int j = 0; j < newSize; ++j) {
                        if (cachedActivities.get(i).getActivity_id() == activityList.get(j).getActivity_id()) {
                            existed = true;
                        }
                    }
                    if (!existed) {
                        results.add(cachedActivities.get(i));
                    }
                }

                // Deletes each collected id for this user, then sets the flag true to let a
                // waiting loadNextPage proceed.
                for (ActivityInfo activityInfo : results) {
                    ActivityInfoManager.getInstance(activity)
                            .deleteByUserAndActivityId(loginUserInfo.getUser_guid(), activityInfo.getActivity_id());
                }

                selectionRestored = true;
            }
        }.start();
    }
}
