/*
 * Shows the logged-in user's fans, stored as list type "2", in a pull-to-refresh list backed by a
 * local table that mirrors the server. On start it shows the first stored page from the database
 * and then asks the server for the first page. Each response is upserted row by row into the
 * database and then either appended to the shown list or, at offset "0", replaces it. A first page
 * also starts a background pass that deletes stale stored rows. Pull-down restarts from offset
 * "0"; scrolling to the end asks for rows after the last shown friends_id; a local broadcast
 * reloads the list from the database at its current length.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.FriendsMessageActivity;
import com.action.hzzq.sporter.adapter.FollowListAdapter;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private Activity activity;
    private View rootView;
    private LoginUserInfo loginUser;
    private List<FriendsInfo> friendsList = new ArrayList<>();
    private FollowListAdapter adapter;
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private RelativeLayout noDataView;
    private LocalBroadcastManager broadcastManager;
    /**
     * "0" asks for the first page; otherwise it holds the friends_id of the last shown row, and
     * onResponse uses it to tell a first page from a later one.
     */
    private String offsetId = "0";
    /**
     * Kept as a string because it goes straight into the request as return_num; the database
     * queries parse it to the int 15.
     */
    private final String pageSize = "15";
    /**
     * Holds only the rows built from the latest server response; it is cleared before each request
     * and at the start of every response.
     */
    private List<FriendsInfo> pageFriends = new ArrayList<>();
    /**
     * How many rows the list held after the last successful response, so a broadcast reload can
     * show the same depth.
     */
    private int loadedCount = 0;
    /**
     * Items shown before the latest first page replaced the list.
     */
    private List<FriendsInfo> cachedFriends = new ArrayList<>();
    /**
     * Set only by pull-down and cleared by the next response or error, so a pull-down can wipe
     * stored rows at most once.
     */
    private boolean clearOnRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fra_fanslist, null);
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        refreshListView = (PullToRefreshListView)rootView.findViewById(R.id.pullToRefreshListView_fans_list);
        noDataView = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_fans_list_nodata);
        noDataView.setVisibility(View.GONE);
        return rootView;
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            updateRefreshTime();
            // Pull-down discards every cached row of list type "2" for this user once the
            // refetched first page succeeds, so the list is rebuilt from that page.
            offsetId = "0";
            pageFriends.clear();
            clearOnRefresh = true;
            requestFriends();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // An empty list has no last id to page from, so both indicators are closed without a
            // request.
            if (friendsList.size() == 0) {
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            } else {
                // The next page starts after the last shown row; if the list ends with friends_id
                // 120, the request sends offset_id "120".
                offsetId = String.valueOf(friendsList.get(friendsList.size() - 1).getFriends_id());
                pageFriends.clear();
                requestFriends();
            }
        }
    };

    private void updateRefreshTime() {
        refreshListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        friendsList.clear();
        // Loading more is driven by scrolling to the end rather than by a pull-up gesture.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        // Stored rows are shown at once so the list is not empty while the first request runs; the
        // server's first page then replaces them.
        if (FriendsInfoManager.getInstance(activity).existsFollowByUserGuid(loginUser.getUser_guid())) {
            friendsList.addAll(FriendsInfoManager.getInstance(activity).findFollowsPage(loginUser.getUser_guid(), 0, Integer.parseInt(pageSize)));
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        adapter = new FollowListAdapter(activity, friendsList);
        listView = refreshListView.getRefreshableView();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(layoutParams);
        Drawable divider = getResources().getDrawable(R.drawable.drawable_line);
        listView.setDivider(divider);
        listView.setDividerHeight(AppUtils.dpToPx(activity, 1.0F));
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        refreshListView.setHasMoreData(true);
        refreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Registered once per view and unregistered in onDestroyView, so each registration is
        // paired with one view.
        broadcastManager.registerReceiver(updateReceiver, intentFilter);
        // The startup request uses offset "0" without setting clearOnRefresh, so stored rows are
        // upserted but not wiped first.
        offsetId = "0";
        requestFriends();
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE")) {
                reloadFromDb();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, FriendsMessageActivity.class);
        // position indexes friendsList directly, and every extra is copied from that row.
        intent.putExtra("nickname", friendsList.get(position).getNickname());
        intent.putExtra("user_id", friendsList.get(position).getFriends_user_guid());
        intent.putExtra("user_logo", friendsList.get(position).getLogo());
        intent.putExtra("user_age", friendsList.get(position).getFriends_age());
        intent.putExtra("user_height", friendsList.get(position).getFriends_height());
        intent.putExtra("user_weight", friendsList.get(position).getFriends_weight());
        intent.putExtra("user_city", friendsList.get(position).getFriends_city());
        intent.putExtra("user_level", friendsList.get(position).getFriends_level());
        intent.putExtra("user_tags", friendsList.get(position).getFriends_tags());
        intent.putExtra("user_sex", friendsList.get(position).getFriends_sex());
        intent.putExtra("user_attack", friendsList.get(position).getFriends_attack());
        // Passes list type "2", the same value this fragment stores on its rows.
        intent.putExtra("list_type", "2");
        intent.putExtra("friends_type", friendsList.get(position).getFriends_type());
        startActivity(intent);
    }

    private void reloadFromDb() {
        friendsList.clear();
        if (FriendsInfoManager.getInstance(activity).existsFollowByUserGuid(loginUser.getUser_guid())) {
            // The reload depth is at least one page: a loadedCount of 0 becomes 15, while 40 after
            // paging stays 40, so the first 40 stored rows are shown again.
            if (loadedCount < Integer.parseInt(pageSize)) {
                loadedCount = Integer.parseInt(pageSize);
            }
            friendsList.addAll(FriendsInfoManager.getInstance(activity).findFollowsPage(loginUser.getUser_guid(), 0, loadedCount));
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject s) {
            ApiResponse response = new ApiResponse(s);
            boolean isFirstPage;
            // The flag is read and cleared before the success check, so a failed response also
            // ends the pending wipe from a pull-down.
            boolean clearStored = clearOnRefresh;
            clearOnRefresh = false;
            pageFriends.clear();
            if (response.isSuccess()) {
                // Stored rows are wiped only for a successful first page that follows a pull-down;
                // the loop below then writes this response's rows back.
                if (clearStored && offsetId.equals("0")) {
                    FriendsInfoManager.getInstance(activity).deleteByUserGuidAndListType(loginUser.getUser_guid(), "2");
                }
                try {
                    JSONArray responseArray = response.getData();
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject responseObj = responseArray.getJSONObject(i);
                        FriendsInfo friendsInfo = new FriendsInfo();
                        // Existing rows are updated in place and keep their stored tags, level,
                        // attack values and add timestamp; only new rows get the defaults below
                        // and their friends_id.
                        if (FriendsInfoManager.getInstance(activity).existsByUserGuidAndFriendsId(loginUser.getUser_guid(), responseObj.getString("friends_id"))) {
                            friendsInfo = FriendsInfoManager.getInstance(activity).findByUserGuidAndFriendsId(loginUser.getUser_guid(), Long.parseLong(responseObj.getString("friends_id")));
                            friendsInfo.setUser_guid(loginUser.getUser_guid());
                            friendsInfo.setNickname(responseObj.getString("nickname"));
                            friendsInfo.setLogo(responseObj.getString("logo"));
                            friendsInfo.setFriends_user_guid(responseObj.getString("friends_user_guid"));
                            friendsInfo.setFriends_city(responseObj.getString("friends_city"));
                            friendsInfo.setFriends_sex(responseObj.getString("friends_sex"));
                            friendsInfo.setFriends_age(responseObj.getString("age"));
                            friendsInfo.setFriends_height(responseObj.getString("height"));
                            friendsInfo.setFriends_weight(responseObj.getString("weight"));
                            // An is_hufen of "1" maps to friends type "2"; any other value maps to
                            // "3".
                            friendsInfo.setFriends_type(responseObj.getString("is_hufen").equals("1") ? "2" : "3");
                            friendsInfo.setList_type("2");
                            FriendsInfoManager.getInstance(activity).update(friendsInfo);
                        } else {
                            friendsInfo.setUser_guid(loginUser.getUser_guid());
                            friendsInfo.setNickname(responseObj.getString("nickname"));
                            friendsInfo.setLogo(responseObj.getString("logo"));
                            friendsInfo.setFriends_user_guid(responseObj.getString("friends_user_guid"));
                            friendsInfo.setFriends_id(Long.parseLong(responseObj.getString("friends_id")));
                            friendsInfo.setFriends_city(responseObj.getString("friends_city"));
                            friendsInfo.setFriends_sex(responseObj.getString("friends_sex"));
                            friendsInfo.setFriends_age(responseObj.getString("age"));
                            friendsInfo.setFriends_height(responseObj.getString("height"));
                            friendsInfo.setFriends_weight(responseObj.getString("weight"));
                            friendsInfo.setFriends_tags("");
                            friendsInfo.setFriends_level("1");
                            friendsInfo.setFriends_attack("0,0,0,0,0,0");
                            friendsInfo.setFriends_type(responseObj.getString("is_hufen").equals("1") ? "2" : "3");
                            friendsInfo.setList_type("2");
                            friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                            FriendsInfoManager.getInstance(activity).insert(friendsInfo);
                        }
                        pageFriends.add(friendsInfo);
                    }
                    // A first page replaces the shown list, and the old content is kept in
                    // cachedFriends so cleanupFriendsCache can compare it with the fresh rows. A
                    // later page is appended.
                    if (offsetId.equals("0")) {
                        isFirstPage = true;
                        cachedFriends = new ArrayList<>(friendsList);
                        friendsList.clear();
                    } else {
                        isFirstPage = false;
                    }
                    friendsList.addAll(pageFriends);
                    // loadedCount follows the list length, for example 15 after the first page and
                    // 30 after one more full page.
                    loadedCount = friendsList.size();
                    adapter.notifyDataSetChanged();
                    if (friendsList.size() != 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                    }
                    if (isFirstPage) {
                        // The cleanup compares against the last fresh id, so it runs only when
                        // there are fresh rows.
                        if (friendsList.size() > 0) {
                            cleanupFriendsCache();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            } else {
                AppUtils.showToast(activity, response.getErrorCode(), response.getErrorMessage());
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError s) {
            AppUtils.showToast(activity, "", s.toString());
            // Clearing the flag means a failed pull-down leaves stored rows untouched, and a later
            // request does not inherit the wipe.
            clearOnRefresh = false;
            refreshListView.onPullDownRefreshComplete();
            refreshListView.onPullUpRefreshComplete();
        }
    };

    private void requestFriends() {
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("actioncode", "mine_fans_list");
        postParams.put("user_guid", loginUser.getUser_guid());
        postParams.put("return_num", pageSize);
        postParams.put("offset_id", offsetId);
        // The same timestamp is sent in the request and passed to SignUtil with the user guid to
        // build the token.
        String currentTimestamp = AppUtils.getCompactDateTime();
        postParams.put("timestamp", currentTimestamp);
        String publicKey = SignUtil.scrambleKey(currentTimestamp);
        String encrypted = SignUtil.signWithSalt(publicKey, loginUser.getUser_guid());
        postParams.put("token", encrypted);
        // The answer arrives on responseListener or errorListener, and either one closes both
        // refresh indicators.
        RequestManager.getInstance(activity).postJson(postParams, ApiConstants.MINE_URL, responseListener, errorListener);
    }

    // Drops cached fans that are newer than the last loaded one but missing from the fresh first page
    private void cleanupFriendsCache() {
        // The worker thread works on copies, so it does not read pageFriends or cachedFriends
        // while a later response rebuilds them.
        final List<FriendsInfo> freshPage = new ArrayList<>(pageFriends);
        final List<FriendsInfo> cachedPage = new ArrayList<>(cachedFriends);
        // The database deletes run on a plain background thread and do not touch the list on
        // screen.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // This local pageSize counts the fresh rows and hides the field of the same name.
                int pageSize = freshPage.size();
                int cacheSize = cachedPage.size();
                if (pageSize == 0) {
                    FriendsInfoManager.getInstance(activity).deleteByUserGuidAndListType(loginUser.getUser_guid(), "2");
                } else {
                    for (int i = 0; i < cacheSize; i++) {
                        boolean found = false;
                        for (int j = 0; j < pageSize; j++) {
                            // The inner loop checks every fresh row without breaking; found ends
                            // true if any id matches.
                            found = (cachedPage.get(i).getFriends_id() == freshPage.get(j).getFriends_id()) || found;
                        }
                        // Example: fresh ids 50, 48, 45 and cached ids 52, 47, 40. 52 and 47 are
                        // absent and above 45, so both are deleted. 40 is absent but below 45, so
                        // it stays.
                        if (!found && (cachedPage.get(i).getFriends_id() > freshPage.get(pageSize - 1).getFriends_id())) {
                            FriendsInfoManager.getInstance(activity).deleteByFriendsId(cachedPage.get(i).getFriends_id());
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under the same class name in onResume and onPause, so
        // the statistics service can pair them.
        StatService.onPageStart(activity, FansListFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, FansListFragment.class.getName());
    }
}
