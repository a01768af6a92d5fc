/*
 * Shows a paged list of events fetched from the activity endpoint, with pull-down refresh and
 * scroll-to-load-more. offsetId is the shared paging cursor: "0" requests the first page and makes
 * the response handler clear the list, while a pull-up sets it to the last loaded item's
 * activity_id so the next page follows it. requestActivities builds a signed POST, and
 * responseListener parses the returned items into activityList, which is the same list instance
 * the adapter renders. Both response paths end both refresh indicators, so either gesture can
 * finish. Tapping an item opens its detail screen.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.HotEventsAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.android.volley.Response;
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
 * 专题赛事列表
 */
public class SpecialEventListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private final String pageSize = "20";
    /**
     * This is the paging cursor. "0" marks a first-page load and is the only value that clears
     * activityList on response.
     */
    private String offsetId = "0";

    private Activity activity;
    private LinearLayout leftButton;
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private HotEventsAdapter adapter;
    /**
     * The adapter is built with this exact list, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<ActivityInfo> activityList = new ArrayList<>();
    private LoginUserInfo loginUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_special_event_list);
        activity = this;
        loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        leftButton = (LinearLayout) findViewById(R.id.ib_specialevent_left);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView_specialevent_list);
        // More items load when the user scrolls to the end rather than on a pull-up gesture.
        // setHasMoreData starts true so the first scroll can load.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        pullToRefreshListView.setHasMoreData(true);
        pullToRefreshListView.setOnRefreshListener(refreshListener);

        adapter = new HotEventsAdapter(activity, activityList);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        leftButton.setOnClickListener(this);

        requestActivities();
    }

    private void requestActivities() {
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "activity_list_xba");
        params.put("guest_city", "");
        params.put("return_num", pageSize);
        params.put("offset_id", offsetId);
        // The same user_guid is sent in the request and used to sign the token.
        params.put("user_guid", loginUserInfo.getUser_guid());
        // The timestamp sent must be the one the token is derived from, so it is read once and
        // used for both.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid()));
        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, responseListener, errorListener);
    }

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {
            ApiResponse apiResponse = new ApiResponse(jsonResponse);
            if (apiResponse.isSuccess()) {
                try {
                    // Only a first-page response replaces the list; later pages append. Pull-down
                    // resets offsetId before requesting, so the old rows stay visible until the
                    // new first page arrives.
                    if (offsetId.equals("0")) {
                        activityList.clear();
                    }
                    JSONArray data = apiResponse.getData();
                    for (int i = 0; i < data.length(); ++i) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        ActivityInfo activityInfo = new ActivityInfo();
                        activityInfo.setActivity_dtime(jsonObject.getString("activity_dtime"));
                        // activity_id is parsed to a long because the pull-up cursor is taken from
                        // it. A non-numeric id throws NumberFormatException, which stops the loop
                        // but keeps the rows of this page added before it.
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
                        activityList.add(activityInfo);
                    }
                    // An empty page turns scroll loading off and any non-empty page keeps it on,
                    // so the end of the list is only found by one extra request that returns
                    // nothing.
                    pullToRefreshListView.setHasMoreData(data.length() > 0);
                    adapter.notifyDataSetChanged();
                    // The empty-data toast appears only when the whole list is empty, not when a
                    // later page returns nothing.
                    if (activityList.size() == 0) {
                        Toast.makeText(activity, R.string.my_activity_no_data_content, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // The adapter is still refreshed so that rows added before the parse failure
                    // are shown.
                    adapter.notifyDataSetChanged();
                }
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
            // Both completions are called because the handler does not know which gesture started
            // the request.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure leaves the list and the cursor unchanged, so the next gesture
            // repeats the request.
            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
            new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    pullToRefreshListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
                    offsetId = "0";
                    requestActivities();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Example: if the last item has activity_id 57, offset_id is sent as "57".
                    // With an empty list the cursor is left unchanged and the request repeats with
                    // it.
                    if (activityList.size() > 0) {
                        offsetId = String.valueOf(activityList.get(activityList.size() - 1).getActivity_id());
                    }
                    requestActivities();
                }
            };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ActionDetailsActivity.class);
        // The id is passed as a string extra, converted from the parsed long.
        intent.putExtra("activity_id", String.valueOf(activityList.get(position).getActivity_id()));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_specialevent_left) {
            finish();
        }
    }
}
