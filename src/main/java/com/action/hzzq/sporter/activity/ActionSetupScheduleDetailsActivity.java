/*
 * Lets the user build a match group's schedule round by round and then submit every round to the
 * server in one request. The rounds and matchTitles lists grow together, one entry per round, and
 * currentRoundIndex picks which round's stored match list is copied into currentMatches, the list
 * the schedule adapter shows. The previous and next arrows and a popup of round titles move that
 * index and recopy the list, and going forward from the last round appends a new round. Saving
 * validates every match in every round, posts the rounds as JSON with a signed token, and on
 * success broadcasts two local refresh actions and closes.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.MatchTitleAdapter;
import com.action.hzzq.sporter.adapter.ScheduleMatchAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.MatchTitleInfo;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.model.RoundInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑赛事赛程详情页面
 *
 */
public class ActionSetupScheduleDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    //Intent数据
    private String activityId;      //活动ID
    /**
     * Sent as group_id in the save request.
     */
    private String groupId;         //比赛组ID
    /**
     * Always this activity; used as the Context and cast to BaseActivity to show errors.
     */
    private Activity activity;
    private Bundle extras;

    //轮次数据
    private ArrayList<RoundDataInfo> currentMatches = new ArrayList<RoundDataInfo>();   //当前轮次的比赛数据
    /**
     * Index i here matches index i in matchTitles. Each RoundInfo's list is the stored copy of
     * that round's matches, while currentMatches only mirrors the selected one.
     */
    private ArrayList<RoundInfo> rounds = new ArrayList<RoundInfo>();                   //所有轮次的数据（初始化时有一条数据，第1轮的数据不管有没有）
    private ArrayList<MatchTitleInfo> matchTitles = new ArrayList<MatchTitleInfo>();    //所有轮次的标题数据
    /**
     * Must point at an existing round whenever rounds is read. goToNextRound briefly sets it to
     * rounds.size(), and the addNewRound call right after that appends the round it points to.
     */
    private int currentRoundIndex = 0;                                                  //当前轮次数据下标，用于轮播
    
    //适配器
    private ScheduleMatchAdapter scheduleAdapter;   //一个轮次的比赛数据的Adapter
    private MatchTitleAdapter matchTitleAdapter;    //所有轮次的数据Adapter

    //数据加载
    private LoadingPopupWindow loadingDialog;        //加载提示

    //控件
    //中间轮播的轮次
    private LinearLayout lastRoundLayout;
    private LinearLayout centerRoundLayout;
    private LinearLayout nextRoundLayout;
    private TextView lastRoundText;
    private TextView centerRoundText;
    private TextView nextRoundText;
    private ListView agendaListView;
    private ImageView addScheduleIcon;

    //选择轮次弹窗
    private PopupWindow roundPopupWindow;
    private LinearLayout popupFirstLayout;
    private LinearLayout popupSecondLayout;
    private ListView popupListView;

    /**
     * Used after a successful save to notify the other screens.
     */
    private LocalBroadcastManager broadcastManager;
    private LoginUserInfo loginUser;
    /**
     * The code for a message to the handler that removes one match from the current round.
     */
    private static final int MSG_REMOVE_MATCH = 101;
    private LinearLayout rightButton;
    private LinearLayout leftButton;

    /**
     * Handler消息处理
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REMOVE_MATCH:
                    int itemPosition = msg.arg1;
                    // msg.arg1 holds the item position, which indexes the stored list of the
                    // current round.
                    rounds.get(currentRoundIndex).getList().remove(itemPosition);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 选择某一轮次的回调
     */
    private AdapterView.OnItemClickListener matchTitleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // The popup adapter is built from matchTitles in round order, so the clicked row
            // position is also the round index.
            currentRoundIndex = position;
            //选中最后一个轮次时，下一轮按钮显示结束文字
            if (currentRoundIndex == matchTitles.size() - 1) {
                nextRoundText.setText(R.string.schedulegroup_bottom_bar_tail);
            } else {
                nextRoundText.setText(R.string.schedulegroup_bottom_bar_next);
            }

            //设置中间的轮次名称
            centerRoundText.setText(matchTitles.get(position).getMatch_title());

            //更新列表数据
            currentMatches.clear();
            // The selected round's stored list is copied into the adapter's list so the view
            // switches to that round.
            currentMatches.addAll(rounds.get(currentRoundIndex).getList());
            scheduleAdapter.notifyDataSetChanged();

            //隐藏轮次选择弹窗
            roundPopupWindow.dismiss();
        }
    };

    /**
     * 保存赛事赛程的响应回调
     */
    Response.Listener<JSONObject> saveResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonResponse) {
            ApiResponse response = new ApiResponse(jsonResponse);

            //取消加载提示框
            loadingDialog.dismiss();

            // On success, one action is broadcast for the agenda list and one for the match list,
            // and then the screen closes.
            if (response.isSuccess()) {
                Intent i = new Intent();
                i.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
                broadcastManager.sendBroadcast(i);
                Intent j = new Intent();
                j.setAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
                broadcastManager.sendBroadcast(j);
                finish();
            } else {
                //处理错误
                ((BaseActivity)activity).showErrorMessage(response.getErrorCode(), response.getErrorMessage());
            }
        }
    };

    /**
     * 保存赛事赛程失败的回调
     */
    Response.ErrorListener saveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            //取消加载提示窗
            loadingDialog.dismiss();

            //处理错误信息
            ((BaseActivity)activity).showErrorMessage("", error.getMessage());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_setup_schedule_details);

        activity = this;
        // Supplies the user_guid and the signing input when the schedule is submitted.
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        //获取Intent携带的数据
        extras = getIntent().getExtras();
        if (extras != null) {
            activityId = extras.getString("activity_id");
            // Read only when the Intent has extras, so otherwise groupId stays null and is sent as
            // null.
            groupId = getIntent().getStringExtra("group_id");
        }
        
        //初始数据
        initViews();
        
        //初始化加载提示
        initLoadingDialog();
    }

    /**
     * 初始化主要控件
     */
    private void initViews() {
        rightButton = (LinearLayout) findViewById(R.id.ib_editscheduledetails_right);
        leftButton = (LinearLayout) findViewById(R.id.ib_editscheduledetails_left);

        lastRoundLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_last);
        centerRoundLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_center);
        nextRoundLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_next);
        lastRoundText = (TextView) findViewById(R.id.textView_schedule_agenda_last);
        centerRoundText = (TextView) findViewById(R.id.textView_schedule_agenda_center);
        nextRoundText = (TextView) findViewById(R.id.textView_schedule_agenda_next);
        agendaListView = (ListView) findViewById(R.id.listview_schedule_agenda_list);
        // The adapter holds currentMatches by reference, so clearing and refilling that list and
        // calling notifyDataSetChanged is how every round switch updates the screen. It also
        // receives the handler for removal messages.
        scheduleAdapter = new ScheduleMatchAdapter(activity, activity, currentMatches, this.activityId, handler);
        View view = getLayoutInflater().inflate(R.layout.add_schedule_bottom, null);
        addScheduleIcon = (ImageView) view.findViewById(R.id.imageView_add_schedule_icon);
        // The footer holds the add-match icon and is passed as not selectable, so it is not
        // treated as a list row.
        agendaListView.addFooterView(view, null, false);
        agendaListView.setAdapter(scheduleAdapter);
        agendaListView.setOnItemClickListener(this);

        lastRoundLayout.setOnClickListener(this);
        centerRoundLayout.setOnClickListener(this);
        nextRoundLayout.setOnClickListener(this);
        addScheduleIcon.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // With the index at 0 and both lists empty, this creates round 1, so the screen always
        // starts with one round.
        addNewRound();
    }

    /**
     * 初始化加载等待布局
     */
    private void initLoadingDialog() {
        //表示加载等待的布局
        View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingDialog = new LoadingPopupWindow(popupView, activity);
    }

    @Override
    public void onClick(View v) {
        // Header buttons cancel or save, the three round-bar layouts navigate, and the footer icon
        // adds a match.
        switch (v.getId()) {
            case R.id.ib_editscheduledetails_left:
                finish();
                break;
            case R.id.ib_editscheduledetails_right:
                saveSchedule();
                break;
            // 点击上一轮
            case R.id.linearLayout_schedule_agenda_last:
                goToLastRound();
                break;
            // 选择轮次
            case R.id.linearLayout_schedule_agenda_center:
                showMatchTitlePopup();
                break;
            // 点击下一轮
            case R.id.linearLayout_schedule_agenda_next:
                goToNextRound();
                break;
            case R.id.imageView_add_schedule_icon:
                addNewMatch();
                break;
            default:
                break;
        }
    }

    /**
     * 保存当前编辑赛程
     */
    private void saveSchedule() {

        //显示加载提示框
        loadingDialog.showAtLocation(lastRoundLayout, Gravity.CENTER, 0, 0);

        //判断当前比赛轮次数据是否填写完整
        int roundStatus = validateRounds();

        //数据填写完整，发送请求
        if (roundStatus == 1) {
            try {
                submitSchedule();
                // Runs after the request is queued, so the keyboard closes while the save is in
                // progress.
                hideSoftKeyboard();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //数据填写不完整，提示用户
        else {
            if (roundStatus == 2) {
                Toast.makeText(activity, "比赛资料填写不完整，请填写完整", Toast.LENGTH_LONG).show();
            } else if (roundStatus == 3) {
                Toast.makeText(activity, "比赛的队伍不能有相同的哦！", Toast.LENGTH_LONG).show();
            }

            //隐藏加载提示框
            loadingDialog.dismiss();
        }
    }

    /**
     * 去往下一轮比赛
     */
    private void goToNextRound() {
        // An empty current round blocks moving forward at all, whether the next step is an
        // existing round or a new one.
        int matchesLength = currentMatches.size();

        if (matchesLength == 0) {
            Toast.makeText(activity, "该轮次没有比赛，无法新增轮次", Toast.LENGTH_LONG).show();
        }
        //当前轮次有比赛
        else {
            // 在最后一轮时（将新增轮次），先检查最后一场比赛资料
            if (currentRoundIndex == (matchTitles.size() - 1)) {
                // 当前比赛资料不完整，则提示不能添加新轮次
                if (TextUtils.isEmpty(currentMatches.get(matchesLength - 1).getMatch_address())
                        || TextUtils.isEmpty(currentMatches.get(matchesLength - 1).getMatch_time())
                        || TextUtils.isEmpty(currentMatches.get(matchesLength - 1).getMatch_home_guid())) {
                    Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(currentMatches.get(matchesLength - 1).getMatch_away_guid())) {
                    Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次", Toast.LENGTH_LONG).show();
                } else {
                    // 判断轮播指针是否在最后
                    if ((currentRoundIndex + 1) < matchTitles.size()) {
                        currentRoundIndex++;
                        centerRoundText.setText(matchTitles.get(currentRoundIndex).getMatch_title());
                        if ((currentRoundIndex + 1) == matchTitles.size()) {
                            nextRoundText.setText(R.string.schedulegroup_bottom_bar_tail);
                        }

                        // 更新轮次
                        currentMatches.clear();
                        currentMatches.addAll(rounds.get(currentRoundIndex).getList());
                        scheduleAdapter.notifyDataSetChanged();
                    } else {
                        // For example, with 3 rounds at index 2 the index becomes 3, and
                        // addNewRound appends the title 第4轮 with round "4" at index 3.
                        currentRoundIndex++;
                        addNewRound();
                    }
                }
            } else {
                // 判断轮播指针是否在最后
                if ((currentRoundIndex + 1) < matchTitles.size()) {
                    currentRoundIndex++;
                    centerRoundText.setText(matchTitles.get(currentRoundIndex).getMatch_title());
                    // Reaching the final existing round switches the next label back to the tail
                    // text.
                    if ((currentRoundIndex + 1) == matchTitles.size()) {
                        nextRoundText.setText(R.string.schedulegroup_bottom_bar_tail);
                    }

                    // 更新轮次
                    currentMatches.clear();
                    currentMatches.addAll(rounds.get(currentRoundIndex).getList());
                    scheduleAdapter.notifyDataSetChanged();
                } else {
                    currentRoundIndex++;
                    addNewRound();
                }
            }
        }
    }

    /**
     * 新增一场比赛
     */
    private void addNewMatch() {
        // This aliases currentMatches itself, not a copy.
        ArrayList<RoundDataInfo> list = currentMatches;
        int matchesLength = list.size();

        // 当前轮次有比赛
        if (matchesLength != 0) {
            // 当前比赛资料不完整，则提示不能添加新比赛
            if (TextUtils.isEmpty(list.get(matchesLength - 1).getMatch_address())
                    || TextUtils.isEmpty(list.get(matchesLength - 1).getMatch_time())
                    || TextUtils.isEmpty(list.get(matchesLength - 1).getMatch_home_guid())) {
                Toast.makeText(activity, "比赛资料填写不完整，无法新增比赛", Toast.LENGTH_LONG).show();
                return;
            } else if (TextUtils.isEmpty(list.get(matchesLength - 1).getMatch_away_guid())) {
                Toast.makeText(activity, "比赛资料填写不完整，无法新增比赛", Toast.LENGTH_LONG).show();
                return;
            }
        }

        //添加一场新比赛
        RoundDataInfo newMatch = new RoundDataInfo();

        // The stored round list and the displayed copy are separate lists, so the new match is
        // added to both to keep them in step.
        rounds.get(currentRoundIndex).getList().add(newMatch);
        currentMatches.add(newMatch);

        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * 选择轮次
     */
    private void showMatchTitlePopup() {
        // The view and adapter are rebuilt on every open, so titles added since the last open
        // appear.
        View view = activity.getLayoutInflater().inflate(R.layout.select_agenda_bottom_view, null, false);
        this.matchTitleAdapter = new MatchTitleAdapter(activity, matchTitles);

        int popupHeight;        //弹框高度
        popupListView = (ListView) view.findViewById(R.id.listView_select_agendabottom_list);
        popupListView.setAdapter(matchTitleAdapter);
        popupListView.setOnItemClickListener(matchTitleClickListener);

        popupFirstLayout = (LinearLayout) view.findViewById(R.id.linearLayout_select_agendabottom_layout00);
        popupSecondLayout = (LinearLayout) view.findViewById(R.id.linearLayout_select_agendabottom_layout01);
        popupFirstLayout.setOnClickListener(this);
        popupSecondLayout.setOnClickListener(this);

        //动态设置列表高度
        if (matchTitles.size() <= 5) {
            popupHeight = AppUtils.dpToPx(activity, matchTitles.size() * 35);
        } else {
            popupHeight = AppUtils.dpToPx(activity, 175.0F);
        }

        roundPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
        // A background is set so that outside touches can dismiss the popup along with
        // setOutsideTouchable.
        roundPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        roundPopupWindow.setOutsideTouchable(true);
        roundPopupWindow.setFocusable(true);
        // Drops just below the center round label with a 5dp gap.
        roundPopupWindow.showAsDropDown(centerRoundLayout, 0, AppUtils.dpToPx(activity, 5.0F));
    }

    /**
     * 去往上一轮比赛
     */
    private void goToLastRound() {
        // With a single round there is nowhere to go back to, so only a toast is shown.
        if (matchTitles.size() == 1) {
            Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
        } else {
            // 判断轮播指针是否在最前
            if ((currentRoundIndex - 1) >= 0) {
                currentRoundIndex--;
                centerRoundText.setText(matchTitles.get(currentRoundIndex).getMatch_title());
                // Moving back always leaves a later round, so the label returns to the normal next
                // text.
                nextRoundText.setText(R.string.schedulegroup_bottom_bar_next);

                // 更新轮次
                currentMatches.clear();
                currentMatches.addAll(rounds.get(currentRoundIndex).getList());
                scheduleAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * 新添加一轮比赛
     */
    private void addNewRound() {
        // Creates the round at currentRoundIndex, so callers must set the index to rounds.size()
        // first. The title and round number are the index plus 1.
        MatchTitleInfo matchTitle = new MatchTitleInfo();
        // The group index is always 0 for rounds created here.
        matchTitle.setGroup_index(0);
        matchTitle.setRound_index(currentRoundIndex);
        matchTitle.setMatch_title("第" + (currentRoundIndex + 1) + "轮");
        centerRoundText.setText(matchTitle.getMatch_title());
        nextRoundText.setText(R.string.schedulegroup_bottom_bar_tail);

        matchTitles.add(matchTitle);
        RoundInfo newRound = new RoundInfo();
        newRound.setRound((currentRoundIndex + 1) + "");
        rounds.add(newRound);

        // Makes the new round the displayed one.
        currentMatches.clear();
        currentMatches.addAll(rounds.get(currentRoundIndex).getList());

        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * 验证全局的轮次数据
     *
     * @return 返回一个整型值
     * 1：表示数据填写完整
     * 2：表示数据填写不完整
     * 3：表示主客场球队相同
     */
    private int validateRounds() {
    	//遍历所有轮次
        for (int i = 0; i < rounds.size(); i++) {
        	//遍历所有轮次的列表
            ArrayList<RoundDataInfo> datas = rounds.get(i).getList();
            // Stops at the first failing match in round order. The emptiness test runs first, so
            // the home guid is non-null by the time equals is called on it.
            for (int j = 0; j < datas.size(); j++) {

                // 判断数据是否完整
                if (TextUtils.isEmpty(datas.get(j).getMatch_address())
                        || TextUtils.isEmpty(datas.get(j).getMatch_time())
                        || TextUtils.isEmpty(datas.get(j).getMatch_home_guid())
                        || TextUtils.isEmpty(datas.get(j).getMatch_away_guid())) {
                    return 2;
                } else {
                    // 主客场球队双方不能相同
                    if (datas.get(j).getMatch_home_guid().equals(datas.get(j).getMatch_away_guid())) {
                        return 3;
                    }
                }

            }
        }
        // Also reached when there are no matches at all, since empty rounds are not rejected.
        return 1;
    }

    /**
     * 提交服务器编辑赛程信息
     * @throws JSONException
     */
    private void submitSchedule() throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("actioncode", "activity_match_manage");
        map.put("user_guid", loginUser.getUser_guid());
        map.put("group_id", groupId);
        // Rounds are serialized by Gson and parsed back into a JSONArray so round_data nests as
        // JSON rather than as a quoted string.
        String mdata = new Gson().toJson(rounds);
        map.put("round_data", new JSONArray(mdata));
        // This timestamp is sent and is also the input the token is derived from, so both come
        // from the same value.
        String nowTime = AppUtils.getCompactDateTime();
        map.put("timestamp", nowTime);
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(nowTime),
                loginUser.getUser_guid());
        map.put("token", token);
        // The result is delivered to saveResponseListener or saveErrorListener, which dismiss the
        // loading dialog.
        RequestManager.getInstance(activity).postJsonWithObjects(map, ApiConstants.ACTIVITY_URL, saveResponseListener, saveErrorListener);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }
}
