/*
 * Shows a league's match schedule one round at a time, with previous and next buttons, a title
 * that opens a pick list, and a panel for "no schedule" or "not joined". The schedule JSON comes
 * from a signed POST request or from a copy cached in the local database per user and league.
 * parseGroups turns it into groupList (groups with their rounds), titleList (one flat entry per
 * round, or one per group without rounds) and roundDataList (the matches of the selected entry,
 * which the RecyclerView shows). selectedIndex points into titleList; buttons, the popup and
 * broadcasts all move it and refill roundDataList, and each title change is also sent out as a
 * local broadcast.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.adapter.MatchTitleAdapter2;
import com.action.hzzq.sporter.adapter.PostListAdapter2;
import com.action.hzzq.sporter.adapter.RoundScheduleAdapter;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.ActionMatchListInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.ActionMatchListInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.MatchGroupInfo;
import com.action.hzzq.sporter.model.MatchTitleInfo;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.model.RoundInfo;
import com.action.hzzq.sporter.view.DimPopupWindow;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联赛赛程fragment
 */
public class NewActionPagerAgendaFragment extends BaseFragment implements View.OnClickListener {

    /**
     * context
     */
    private Activity activity;

    /**
     * localBroadcastManager
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 赛程数据
     */
    private ArrayList<RoundDataInfo> roundDataList = new ArrayList<>();

    /**
     * 分组数据
     */
    private ArrayList<MatchGroupInfo> groupList = new ArrayList<>();

    /**
     * 标题数据
     */
    private ArrayList<MatchTitleInfo> titleList = new ArrayList<>();

    /**
     * 赛程列表
     */
    private RecyclerView recyclerView;
    /**
     * Created in setupViews over roundDataList; that list is cleared and refilled in place, so
     * each change must be followed by notifyDataSetChanged to reach the screen.
     */
    private RoundScheduleAdapter roundAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * 标题列表
     */
    private ListView titleListView;
    /**
     * Recreated each time the popup is built, always over the current titleList, so popup
     * positions equal titleList indexes.
     */
    private MatchTitleAdapter2 titleAdapter;

    /**
     * 轮次信息
     */
    private int selectedIndex = -1;

    /**
     * 无赛程提示
     */
    private NestedScrollView networkErrorView;

    /**
     * 上一轮
     */
    private LinearLayout lastButton;

    /**
     * 标题
     */
    private TextView centerTitleView;

    /**
     * 下一轮
     */
    private LinearLayout nextButton;

    /**
     * Set only in onCreate; setupViews compares it with the latest login, so a different account
     * makes setupViews clear dataRequested and fetch again.
     */
    private String userGuid = "";//user_guid

    /**
     * 比赛标题Popup
     */
    private DimPopupWindow titlePopup;

    /**
     * fragment arguments
     */
    private Bundle arguments;

    /**
     * 联赛id
     */
    private String activityId;

    /**
     * content
     */
    private TextView contentView;

    /**
     * fragment root View
     */
    private View rootView;

    /**
     * 比赛模式
     */
    private String matchType;

    /**
     * loadingPopup
     */
    private LoadingPopupWindow loadingPopup;

    /**
     * 组织者
     */
    private boolean isLeader;

    /**
     * 会员
     */
    private boolean isMember;

    /**
     * 动作广播
     */
    private BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver() {
        // Registered on the LocalBroadcastManager in registerReceivers and removed in
        // onDestroyView, so it only acts while the view exists. Each action maps to one step:
        // refetch, reload from the cache, re-read arguments and rebuild the views, or the same
        // round navigation and title popup the on-screen controls trigger.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the seven actions added to intentFilter1 arrive here, so getAction is one of
            // the compared strings.
            String action = intent.getAction();
            if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST")) {//更新赛程列表
                requestAgenda();
            } else if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST")) {//从数据库获取赛程列表
                reloadFromDatabase();
            } else if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")) {//更新联赛基础信息
                arguments = intent.getExtras();//数据
                readArguments();
                // Clearing the flag before setupViews makes the rebuilt view send a fresh network
                // request for the new league details.
                dataRequested = false;//允许重新请求
                setupViews();
            } else if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT")) {//更新联赛数据
                // Unlike the details branch, dataRequested is left as is, so setupViews rebuilds
                // from the cached copy and requests again only if the account changed.
                arguments = intent.getExtras();//数据
                readArguments();
                setupViews();
            } else if (action.equals("com.action.hzzq.CLICK_PAGER_AGENDA_LAST")) {//点击上一轮
                showPreviousRound();
            } else if (action.equals("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER")) {//点击中间标题
                // Order matters: showTitlePopupAtBottom only shows a popup that already exists,
                // and showTitlePopup builds a fresh one over the current titleList.
                showTitlePopup();
                showTitlePopupAtBottom();
            } else if (action.equals("com.action.hzzq.CLICK_PAGER_AGENDA_NEXT")) {//点击下一轮
                showNextRound();
            }
        }
    };

    /**
     * 列表广播
     */
    private BroadcastReceiver listUpdateReceiver = new BroadcastReceiver() {
        // Registered on the activity rather than locally, so the same refresh action also arrives
        // from ordinary broadcasts; a local refresh is handled by uiUpdateReceiver instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST")) {//更新赛程列表
                requestAgenda();
            }
        }
    };

    /**
     * 是否已经请求过数据
     */
    private boolean dataRequested = false;

    /**
     * 请求赛程的响应处理
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        // Runs when the request in requestAgenda returns. On success, the cached copy for this
        // user and league is replaced by the new data array and then parsed; on a server error the
        // error code and message are shown as a toast. Either way the loading popup is dismissed
        // at the end.
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse rs = new ApiResponse(response);
            if (rs.isSuccess()) {
                // parseGroups only appends, so these lists must be emptied first or groups and
                // titles would appear twice; roundDataList is cleared inside parseGroups, and
                // selectedIndex is kept and clamped there.
                groupList.clear();
                titleList.clear();
                //获取数据
                try {
                    JSONArray matchListArray = rs.getData();
                    //删除之前数据
                    LoginUserInfo loginUserInfo0 = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                    // Old rows are deleted before the insert, so later getLatestByUserAndActivity
                    // lookups in setupViews and reloadFromDatabase return this response.
                    ActionMatchListInfoManager.getInstance(activity).deleteByUserAndActivity(loginUserInfo0.getUser_guid(), activityId);
                    //保存到数据库--开始
                    ActionMatchListInfo model0 = new ActionMatchListInfo();
                    // A new id for each save; the row keys on user guid and league id, and the
                    // whole data array is stored as one JSON string.
                    model0.setActionMatchList_id(AppUtils.buildShortUniqueId());
                    model0.setFrom_activity_id(activityId);
                    model0.setJson(matchListArray.toString());
                    model0.setLogin_user_guid(loginUserInfo0.getUser_guid());
                    model0.setAdd_timestamp(AppUtils.getCurrentDateTime());
                    ActionMatchListInfoManager.getInstance(activity).insertInfo(model0);
                    //保存到数据库--结束
                    parseGroups(matchListArray);
                } catch (Exception e) {
                    // A failure while saving or parsing is only printed; hideLoading below still
                    // runs.
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(activity, rs.getErrorCode(), rs.getErrorMessage());
            }
            // hideLoading checks that the popup is showing, so this is harmless when no loading
            // was shown.
            hideLoading();//停止加载
        }
    };

    /**
     * 请求赛程的错误响应
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Network or parse failures from the request end here; the toast gets an empty error code
        // and the error message.
        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.showToast(activity, "", error.getMessage());
            hideLoading();//停止加载
        }
    };

    /**
     * Needs a logged-in user: getLatestLogin's result is dereferenced directly. The loading popup
     * is built here, before any view, because it only needs the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        //获取user_guid
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        userGuid = loginUserInfo.getUser_guid();
        //创建loadingPopup
        createLoadingPopup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate root view
        rootView = inflater.inflate(R.layout.fragment_action_page_agenda, container, false);
        // readArguments must run before setupViews, which reads activityId and matchType; the
        // arguments must carry match_type and is_member or setupViews and readArguments
        // dereference null.
        arguments = getArguments();
        //读取参数
        readArguments();
        //设置控件
        setupViews();
        //广播
        registerReceivers();
        return rootView;
    }

    /**
     * 设置控件
     */
    private void setupViews() {
        //获取user_guid
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        // A login other than the one seen in onCreate makes the next step fetch again even if a
        // request was already sent.
        if (!userGuid.equals(loginUserInfo.getUser_guid())) {
            dataRequested = false;
        }
        //清空数据
        roundDataList.clear();
        // setupViews can run many times (from onCreateView and the argument broadcasts), so it
        // resets all three lists and looks up the views and adapter again each time.
        groupList.clear();
        titleList.clear();
        //组件初始化
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_actionpager_agenda_fragment_list);
        networkErrorView = (NestedScrollView) rootView.findViewById(R.id.relativeLayout_actionpager_agenda_fragment_networkerror);
        lastButton = (LinearLayout) rootView.findViewById(R.id.linearLayout_pager_agenda_last);
        nextButton = (LinearLayout) rootView.findViewById(R.id.linearLayout_pager_agenda_next);
        centerTitleView = (TextView) rootView.findViewById(R.id.textView_pager_agenda_center);
        contentView = (TextView) rootView.findViewById(R.id.textView_actionpager_agenda_content);
        contentView.setText(R.string.no_schedule_tip);
        // A new adapter on every setupViews call, bound to the same roundDataList instance.
        roundAdapter = new RoundScheduleAdapter(activity, roundDataList);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(roundAdapter);
        // position indexes roundDataList, which holds only the selected round's matches; the
        // tapped match's url opens in WebActivity with the fixed page title "比赛数据".
        roundAdapter.setOnItemClickListener(new PostListAdapter2.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", roundDataList.get(position).getMatch_url());
                intent.putExtra("title", "比赛数据");
                startActivity(intent);
            }
        });//点击列表
        //监听器
        lastButton.setOnClickListener(this);
        // The three controls route through onClick to the same methods the CLICK_PAGER_AGENDA
        // broadcasts call.
        centerTitleView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        //从数据库获取赛程单
        ActionMatchListInfo actionMatchListInfo;
        // The cached schedule is shown first, so the list has content before any network reply
        // arrives.
        actionMatchListInfo = ActionMatchListInfoManager.getInstance(activity).getLatestByUserAndActivity(loginUserInfo.getUser_guid(), activityId);
        try {
            if (actionMatchListInfo != null) {
                // A cached string that is not valid JSON throws here and skips everything after it
                // in the try, including the match type handling and the request.
                parseGroups(new JSONArray(actionMatchListInfo.getJson()));
            }
            //不显示赛程
            if (matchType.equals("1")) {
                // Match type "1" makes no request and hides the list, the two buttons and the
                // title; only non-members get the panel with no_join_tip, while for members the
                // panel keeps whatever state parsing the cache left.
                if (!isMember) {
                    networkErrorView.setVisibility(View.VISIBLE);
                    contentView.setText(R.string.no_join_tip);
                }
                recyclerView.setVisibility(View.GONE);
                lastButton.setVisibility(View.GONE);
                centerTitleView.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            } else {
                //请求赛程单
                if (!dataRequested) {
                    // Set before the request so later setupViews calls in this view reuse cached
                    // data; it is cleared again by a details update or an account change.
                    dataRequested = true;
                    requestAgenda();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广播
     */
    private void registerReceivers() {
        // The local filter covers every action uiUpdateReceiver compares, including the refresh
        // action that listUpdateReceiver also handles.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
        intentFilter1.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST");
        intentFilter1.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
        intentFilter1.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT");
        intentFilter1.addAction("com.action.hzzq.CLICK_PAGER_AGENDA_LAST");
        intentFilter1.addAction("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER");
        intentFilter1.addAction("com.action.hzzq.CLICK_PAGER_AGENDA_NEXT");
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(uiUpdateReceiver, intentFilter1);
        //系统广播更新赛程列表
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
        // Registered on the activity so it also receives non-local broadcasts; onDestroyView
        // unregisters it.
        activity.registerReceiver(listUpdateReceiver, intentFilter2);
    }

    /**
     * 从数据库重新加载数据
     */
    private void reloadFromDatabase() {
        // Rebuilds the display from the cached row without any request; if no row exists nothing
        // changes, and invalid JSON is ignored.
        ActionMatchListInfo actionMatchListInfo;
        try {
            //从数据库获取赛程单
            LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
            actionMatchListInfo = ActionMatchListInfoManager.getInstance(activity).getLatestByUserAndActivity(loginUserInfo.getUser_guid(), activityId);
            if (actionMatchListInfo != null) {
                // Cleared first because parseGroups appends; roundDataList is cleared inside it.
                titleList.clear();
                groupList.clear();
                parseGroups(new JSONArray(actionMatchListInfo.getJson()));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 请求赛程
     */
    private void requestAgenda() {
        //获取user_guid
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        // Request fields: action code activity_match_list, the current login's user guid, the
        // league id, a compact timestamp and a token.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("actioncode", "activity_match_list");
        hashMap.put("user_guid", loginUserInfo.getUser_guid());
        hashMap.put("activity_id", activityId);
        String timestamp = AppUtils.getCompactDateTime();
        hashMap.put("timestamp", timestamp);
        // The token is computed by SignUtil from the same timestamp value sent in the request and
        // the user guid.
        hashMap.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid()));
        // Asynchronous; the reply goes to responseListener or errorListener.
        RequestManager.getInstance(activity).postJson(hashMap, ApiConstants.ACTIVITY_URL, responseListener, errorListener);
    }

    /**
     * 解析分组
     */
    private void parseGroups(JSONArray matchListArray) {
        // Appends to groupList and titleList, so callers clear them first. Example: group A with
        // two rounds and group B without round_data give titles "A 第1轮" (0,0), "A 第2轮" (0,1) and
        // "B暂无安排" (1,-1) as (group_index, round_index). Afterwards the selected entry is clamped,
        // shown and its matches copied into roundDataList.
        try {
            //循环分组
            for (int i = 0; i < matchListArray.length(); i++) {
                JSONObject groupObj = matchListArray.getJSONObject(i);
                MatchGroupInfo groupInfo = new MatchGroupInfo();
                // A missing group_id or group_name throws to the outer catch, which ends the whole
                // parse silently with the lists partly filled and no adapter refresh.
                groupInfo.setGroup_id(groupObj.getString("group_id"));
                groupInfo.setGroup_name(groupObj.getString("group_name"));
                MatchTitleInfo titleInfo;
                //round_data
                try {
                    // A missing round_data goes to the catch below, which adds one "暂无安排" entry
                    // with round_index -1; a failure later in the loop also adds that entry after
                    // the rounds already added.
                    JSONArray roundDataArray = groupObj.getJSONArray("round_data");
                    for (int m = 0; m < roundDataArray.length(); m++) {
                        JSONObject roundDataObj = roundDataArray.getJSONObject(m);
                        RoundInfo roundInfo = new RoundInfo();
                        // A missing list is caught quietly below: the round stays empty but still
                        // gets a title entry.
                        roundInfo.setRound(roundDataObj.getString("round"));
                        //list
                        try {
                            JSONArray listArray = roundDataObj.getJSONArray("list");
                            for (int n = 0; n < listArray.length(); n++) {
                                // Every field below is required; a missing one throws to the catch
                                // after the loop, dropping this match and the rest of the round
                                // while keeping earlier matches.
                                JSONObject listObj = listArray.getJSONObject(n);
                                RoundDataInfo roundDataInfo = new RoundDataInfo();
                                roundDataInfo.setMatch_id(listObj.getString("match_id"));
                                roundDataInfo.setMatch_home_guid(listObj.getString("match_home_guid"));
                                roundDataInfo.setMatch_home_name(listObj.getString("match_home_name"));
                                roundDataInfo.setMatch_home_logo(listObj.getString("match_home_logo"));
                                roundDataInfo.setMatch_url(listObj.getString("match_url"));
                                roundDataInfo.setMatch_away_guid(listObj.getString("match_away_guid"));
                                roundDataInfo.setMatch_away_name(listObj.getString("match_away_name"));
                                roundDataInfo.setMatch_away_logo(listObj.getString("match_away_logo"));
                                roundDataInfo.setMatch_time(listObj.getString("match_time"));
                                roundDataInfo.setMatch_address(listObj.getString("match_address"));
                                roundDataInfo.setWinner_guid(listObj.getString("winner_guid"));
                                roundDataInfo.setLoser_guid(listObj.getString("loser_guid"));
                                roundDataInfo.setIs_tie(listObj.getString("is_tie"));
                                roundDataInfo.setWinner_score(listObj.getString("winner_score"));
                                roundDataInfo.setLoser_score(listObj.getString("loser_score"));
                                roundInfo.getList().add(roundDataInfo);
                            }
                        } catch (JSONException e) {
                        }
                        //更新标题
                        titleInfo = new MatchTitleInfo();
                        titleInfo.setGroup_index(i);//组别index
                        titleInfo.setRound_index(m);//轮次index
                        // m is zero-based, so the first round (m = 0) is titled with 第1轮.
                        titleInfo.setMatch_title(groupInfo.getGroup_name() + " 第" + (m + 1) + "轮");
                        groupInfo.getRound_data().add(roundInfo);
                        //正确显示标题Index
                        String matchTitle = titleInfo.getMatch_title();
                        // The title is set and broadcast for every entry as it is built; after the
                        // loop it is overwritten by the selected entry's title, so these are only
                        // intermediate values.
                        centerTitleView.setText(matchTitle);
                        //更新标题
                        Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                        // Broadcasts the title with the action string reused as the extra key, so
                        // listeners can mirror the centre title.
                        intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", matchTitle);
                        localBroadcastManager.sendBroadcast(intent);
                        //更新标题
                        titleList.add(titleInfo);
                    }
                } catch (JSONException e) {
                    //无赛程
                    titleInfo = new MatchTitleInfo();
                    titleInfo.setGroup_index(i);//组别index
                    titleInfo.setRound_index(-1);//轮次index
                    titleInfo.setMatch_title(groupInfo.getGroup_name() + "暂无安排");
                    //正确显示标题Index
                    String matchTitle = titleInfo.getMatch_title();
                    centerTitleView.setText(matchTitle);
                    //更新标题
                    Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                    intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", matchTitle);
                    localBroadcastManager.sendBroadcast(intent);
                    //更新标题
                    titleList.add(titleInfo);
                }
                // Each group is appended once and in array order, so group_index i in titleList is
                // its position in groupList.
                groupList.add(groupInfo);
            }
            //清空数据
            roundDataList.clear();
            // Zero when the array is empty or every group failed before adding a title.
            int size = titleList.size();
            if (size == 0) {//无赛程
                centerTitleView.setText("无赛程");
                //更新标题
                Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", "无赛程");
                localBroadcastManager.sendBroadcast(intent);
                // Shows the no-schedule panel and hides the list; roundDataList is already empty.
                networkErrorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {//有数据
                networkErrorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // -1 is the initial value, so the first entry is chosen on first parse; afterwards
                // the selection survives reloads.
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                }
                // Clamps after a reload that shrank the list: selectedIndex 4 with 3 entries
                // becomes 2.
                if (selectedIndex >= size) {
                    selectedIndex = size - 1;
                }
                int groupIndex = titleList.get(selectedIndex).getGroup_index();
                int roundIndex = titleList.get(selectedIndex).getRound_index();
                String matchTitle = titleList.get(selectedIndex).getMatch_title();
                centerTitleView.setText(matchTitle);
                //更新标题
                Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", matchTitle);
                localBroadcastManager.sendBroadcast(intent);
                // For an entry without rounds the list stays empty; this path leaves the panel
                // hidden and contentView unchanged.
                if (roundIndex != -1) {
                    roundDataList.addAll(groupList.get(groupIndex).getRound_data().get(roundIndex).getList());
                }
            }
            //更新赛程单列表
            roundAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Page statistics start here and end in onPause, so each visible period is recorded as one
     * page view.
     */
    @Override
    public void onResume() {
        super.onResume();
        //启动统计-页面
        StatService.onPageStart(activity, ActionPagerAgendaFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        //关闭统计-页面
        StatService.onPageEnd(activity, ActionPagerAgendaFragment.class.getName());
    }

    /**
     * Both receivers were registered in onCreateView, so registration and removal happen once per
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //注销广播
        localBroadcastManager.unregisterReceiver(uiUpdateReceiver);
        activity.unregisterReceiver(listUpdateReceiver);
    }

    /**
     * 读取arguments
     */
    private void readArguments() {
        // With no arguments the fields keep their previous values.
        if (null != arguments) {
            activityId = arguments.getString("activity_id");
            matchType = arguments.getString("match_type");
            // getBoolean returns false when is_leader is absent.
            isLeader = arguments.getBoolean("is_leader");
            // is_member arrives as a string; only "1" marks a member, and a missing value makes
            // this call throw.
            isMember = arguments.getString("is_member").equals("1");
        }
    }

    /******************************************************************** loading -- 开始 **********************************************************************************/

    /**
     * 创建loadingPopup
     */
    private void createLoadingPopup() {
        // Inflated without a parent, so layout params come only from the popup window.
        View loadingPopupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingPopup = new LoadingPopupWindow(loadingPopupView, activity);
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // lastButton serves only as the anchor that supplies the window token; the popup is
        // centred.
        loadingPopup.showAtLocation(lastButton, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏loading
     */
    private void hideLoading() {
        // Null and showing checks let this be called from both response listeners whether or not
        // loading was shown.
        if (null != loadingPopup && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /******************************************************************** loading -- 结束 **********************************************************************************/

    /******************************************************************** title -- 开始 **********************************************************************************/

    /**
     * 显示赛段Popup
     */
    private void showTitlePopup() {
        //赛段样式
        titleAdapter = new MatchTitleAdapter2(activity, titleList);
        // A new container and list each time, so the popup always reflects the current titleList.
        View titleListContainer = activity.getLayoutInflater().inflate(R.layout.pop_pager_agenda_bottom, null, false);
        titleListView = (ListView) titleListContainer.findViewById(R.id.listView_pop_pager_agenda);
        titleListView.setAdapter(titleAdapter);//赛段列表
        titleListView.setOnItemClickListener(titleItemClickListener);//点击赛段listItem
        int popHeight;
        // One 45dp row per entry, capped at five rows: 3 entries give 135dp, 8 entries give 225dp
        // and the list scrolls; an empty titleList gives height 0.
        if (titleList.size() <= 5) {
            popHeight = titleList.size() * AppUtils.dpToPx(activity, 45.0F);
        } else  {
            popHeight = AppUtils.dpToPx(activity, 45.0F) * 5;
        }
        titlePopup = new DimPopupWindow(titleListContainer, activity, WindowManager.LayoutParams.MATCH_PARENT, popHeight);
        // A background drawable together with outside touch and focus lets a touch outside the
        // popup or the back key dismiss it.
        titlePopup.setBackgroundDrawable(new BitmapDrawable());
        titlePopup.setOutsideTouchable(true);
        titlePopup.setTouchable(true);
        titlePopup.setFocusable(true);
    }

    /**
     * 隐藏赛段Popup
     */
    private void hideTitlePopup() {
        if (null != titlePopup && titlePopup.isShowing()) {
            titlePopup.dismiss();
        }
    }

    /**
     * 显示titlePopupAtBottom
     */
    private void showTitlePopupAtBottom() {
        if (null != titlePopup && !titlePopup.isShowing()) {
            // Anchored at the window bottom and raised 46dp; a popup already on screen is not
            // shown again.
            titlePopup.showAtLocation(lastButton, Gravity.BOTTOM, 0, AppUtils.dpToPx(activity, 46.0F));
        }
    }

    /**
     * 赛段点击事件
     */
    private AdapterView.OnItemClickListener titleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup list uses the same order as titleList, so the tapped position is the new
            // selectedIndex.
            selectedIndex = position;
            String matchTitle = titleList.get(position).getMatch_title();
            centerTitleView.setText(matchTitle);
            //更新标题
            Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
            intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", matchTitle);
            localBroadcastManager.sendBroadcast(intent);
            hideTitlePopup();
            // Title and broadcast are updated and the popup closed before the list is refilled for
            // the chosen entry.
            int groupIndex = titleList.get(position).getGroup_index();
            int roundIndex = titleList.get(position).getRound_index();
            //清空数据
            roundDataList.clear();
            // An entry without rounds (round_index -1) shows the panel with no_schedule_match_tip
            // and an empty list.
            if (roundIndex != -1) {
                roundDataList.addAll(groupList.get(groupIndex).getRound_data().get(roundIndex).getList());
                networkErrorView.setVisibility(View.GONE);
            } else {
                networkErrorView.setVisibility(View.VISIBLE);
                contentView.setText(R.string.no_schedule_match_tip);
            }
            //更新列表
            roundAdapter.notifyDataSetChanged();
        }
    };

    /******************************************************************** title -- 结束 **********************************************************************************/

    /******************************************************************** 查看下一轮、查看上一轮 -- 开始 **********************************************************************************/

    /**
     * 查看下一轮
     */
    private void showNextRound() {
        // With zero or one entry there is nowhere to move, and the "already at the end" toast is
        // shown.
        if (titleList.size() == 0 || titleList.size() == 1) {
            Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
        } else {
            // Moves only while the next index is inside titleList; at the last entry the same
            // toast is shown instead.
            if (selectedIndex + 1 < titleList.size()) {
                selectedIndex ++;
                int groupIndex = titleList.get(selectedIndex).getGroup_index();
                int roundIndex = titleList.get(selectedIndex).getRound_index();
                String matchTitle = titleList.get(selectedIndex).getMatch_title();
                centerTitleView.setText(matchTitle);
                //更新标题
                Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", matchTitle);
                localBroadcastManager.sendBroadcast(intent);
                //清空数据
                roundDataList.clear();
                // Same refill rule as the popup: matches of the entry's round, or the no-match
                // panel for round_index -1.
                if (roundIndex != -1) {
                    roundDataList.addAll(groupList.get(groupIndex).getRound_data().get(roundIndex).getList());
                    networkErrorView.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                    contentView.setText(R.string.no_schedule_match_tip);
                }
                //更新列表
                roundAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 查看上一轮
     */
    private void showPreviousRound() {
        // Mirror of showNextRound: zero or one entry, or selectedIndex already at 0, only shows
        // the "already at the start" toast.
        if (titleList.size() == 0 || titleList.size() == 1) {
            Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
        } else {
            if (selectedIndex - 1 >= 0) {
                selectedIndex --;
                int groupIndex = titleList.get(selectedIndex).getGroup_index();
                int roundIndex = titleList.get(selectedIndex).getRound_index();
                String matchTitle = titleList.get(selectedIndex).getMatch_title();
                centerTitleView.setText(matchTitle);
                //更新标题
                Intent intent = new Intent("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT");
                intent.putExtra("com.action.hzzq.CLICK_PAGER_AGENDA_CENTER_TEXT", matchTitle);
                localBroadcastManager.sendBroadcast(intent);
                //清空数据
                roundDataList.clear();
                // Same refill rule as the other navigation paths.
                if (roundIndex != -1) {
                    roundDataList.addAll(groupList.get(groupIndex).getRound_data().get(roundIndex).getList());
                    networkErrorView.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                    contentView.setText(R.string.no_schedule_match_tip);
                }
                //更新列表
                roundAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /******************************************************************** 查看下一轮、查看上一轮 -- 结束 **********************************************************************************/

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Listeners are set in setupViews; each id calls the same method as the matching
        // CLICK_PAGER_AGENDA broadcast.
        switch (v.getId()) {
            case R.id.linearLayout_pager_agenda_last://上一轮
                showPreviousRound();
            break;
            case R.id.textView_pager_agenda_center://赛段标题
                showTitlePopup();
                showTitlePopupAtBottom();
            break;
            case R.id.linearLayout_pager_agenda_next://下一轮
                showNextRound();
            break;
        }
    }

}
