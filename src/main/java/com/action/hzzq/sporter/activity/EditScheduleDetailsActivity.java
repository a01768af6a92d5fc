/*
 * Lets an organiser edit the rounds and matches of one competition group and submit them to the
 * server. The group arrives in the launching Intent, and its rounds are copied into roundList,
 * with a parallel titleList holding one tab title per round. currentRoundIndex selects the round
 * shown, and its matches are copied by reference into currentRoundDataList, which the list adapter
 * reads. The previous, next, title-popup and "+" controls change that index or append rounds and
 * matches. Saving validates every round, then posts the whole roundList as JSON and broadcasts
 * refresh notices on success.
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
import com.action.hzzq.sporter.model.MatchGroupInfo;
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
 * Every round switch refills currentRoundDataList in place with clear() plus addAll(), because the
 * adapter was built on that exact ArrayList object; reassigning the field would leave the adapter
 * showing the old list.
 */
public class EditScheduleDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private Activity activity;
    private LocalBroadcastManager mLocalBroadcastManager; // 广播

    private LinearLayout leftButton;
    private LinearLayout rightButton;

    private LinearLayout   agendaLastLayout;
    private LinearLayout   agendaCenterLayout;
    private LinearLayout   agendaNextLayout;
    private TextView       agendaLastText;
    private TextView       agendaCenterText;
    private TextView       agendaNextText;
    private ScheduleMatchAdapter matchAdapter;
    private ListView              agendaListView;

    private ImageView addScheduleIcon;//添加新赛程的"+"icon

    private MatchTitleAdapter titleAdapter;//比赛标题
    private ListView          titlePopupListView;
    private LinearLayout      titlePopupFirstLayout;
    private LinearLayout      titlePopupSecondLayout;
    private PopupWindow       titlePopupWindow;

    private Bundle         intentExtras;
    private MatchGroupInfo matchGroup;
    private String         activityId; // 赛程的id
    private String         groupId; //比赛组id
    private LoginUserInfo  loginUser;
    private LoadingPopupWindow waitingDialog;

    /**当前轮中的比赛数据，是roundList的子数据，切换轮次时需要重新赋值此数据*/
    private ArrayList<RoundDataInfo> currentRoundDataList=  new ArrayList<RoundDataInfo>();
    /**某一组比赛中的所有轮次比赛数据*/
    private ArrayList<RoundInfo>     roundList       =  new ArrayList<RoundInfo>();
    /**比赛标题*/
    private ArrayList<MatchTitleInfo> titleList        =  new ArrayList<MatchTitleInfo>();
    /**当前处于第几轮比赛(也是标题数组的索引)*/
    private int                       currentRoundIndex=  0;

    /**
     * The value is compared against msg.what in messageHandler. ScheduleMatchAdapter is given the
     * handler, and a match is deleted from the stored round data when a message carrying this
     * value arrives.
     */
    private static final int DELETE_ROUND_ITEM_WHAT = 101;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELETE_ROUND_ITEM_WHAT:
                    // msg.arg1 carries the row position from the adapter. It is used as an index
                    // into the current round's stored list in roundList, so it must be within that
                    // list's size when the message is handled.
                    int adapterIndex = msg.arg1;
                    //从数据集中删除相应位置上的比赛记录
                    ArrayList<RoundDataInfo> list = roundList.get(currentRoundIndex).getList();
                    list.remove(adapterIndex);
                    break;
            }
        }
    };
    /**
     * 创建Loading Dialog
     */
    private void showWaitingDialog() {
        // The loading popup is only built here. It is shown at save time in onSaveClicked and
        // dismissed by a submit listener or by a failed validation.
        View  view = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for,null,false);
        waitingDialog = new LoadingPopupWindow(view,activity);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setup_schedule_details);
        activity = this;
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        // The extras must contain "group_list" (a serialized MatchGroupInfo) and "activity_id".
        // matchGroup is dereferenced unconditionally in initViews, so launching without extras
        // stops there.
        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            matchGroup = (MatchGroupInfo) getIntent().getSerializableExtra("group_list");
            activityId = intentExtras.getString("activity_id");
            groupId = matchGroup.getGroup_id();
        }
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);

        initViews();

        showWaitingDialog();
    }

    private void initViews() {
        rightButton = (LinearLayout)findViewById(R.id.ib_editscheduledetails_right);
        leftButton = (LinearLayout)findViewById(R.id.ib_editscheduledetails_left);

        agendaLastLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_last);
        agendaCenterLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_center);
        agendaNextLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_next);
        agendaLastText = (TextView) findViewById(R.id.textView_schedule_agenda_last);
        agendaCenterText = (TextView) findViewById(R.id.textView_schedule_agenda_center);
        agendaNextText = (TextView) findViewById(R.id.textView_schedule_agenda_next);

        agendaListView = (ListView) findViewById(R.id.listview_schedule_agenda_list);
        // The adapter receives currentRoundDataList itself, the activity id and messageHandler.
        // Row edits therefore act on the RoundDataInfo objects that roundList also holds.
        matchAdapter = new ScheduleMatchAdapter(activity,activity,currentRoundDataList,activityId,messageHandler);
        //listview中显示的数据但不是子项
        View listViewFooter = getLayoutInflater().inflate(R.layout.add_schedule_bottom,null);
        addScheduleIcon = (ImageView) listViewFooter.findViewById(R.id.imageView_add_schedule_icon);
        // Passing false as isSelectable keeps the "+" footer out of item clicks. Only its own icon
        // listener reacts to taps.
        agendaListView.addFooterView(listViewFooter,null,false);
        agendaListView.setAdapter(matchAdapter);
        agendaListView.setOnItemClickListener(this);

        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        agendaLastLayout.setOnClickListener(this);
        agendaCenterLayout.setOnClickListener(this);
        agendaNextLayout.setOnClickListener(this);
        addScheduleIcon.setOnClickListener(this);

        //装载rounds并显示
        if (matchGroup.getRound_data().size() != 0) {//如果已经有了比赛数据
            // Rounds already in the group are loaded and the last one is selected. An empty group
            // instead gets a fresh round 1 at index 0.
            loadRounds();
        }else { //只添加第一轮比赛
            addFirstRound();
        }

    }
    private void loadRounds(){//如果已经有了比赛数据的装入方式
        ArrayList<RoundInfo> round_data = matchGroup.getRound_data();
        // Each pass overwrites the centre title, the displayed matches and currentRoundIndex, so
        // only the final round stays visible. With rounds "1","2","3", titles become 第1轮 to 第3轮,
        // the centre shows 第3轮 and the index ends at 2.
        for (int i = 0; i < round_data.size(); i++) {
            //设置标题信息
            MatchTitleInfo title = new MatchTitleInfo();
            title.setGroup_index(0);//新创建的设置为0
            // The round number comes from Integer.parseInt on the server string, so a non-numeric
            // round value throws NumberFormatException here.
            title.setRound_index(Integer.parseInt(round_data.get(i).getRound()));
            title.setMatch_title("第" + title.getRound_index() + "轮");
            agendaCenterText.setText(title.getMatch_title());
            agendaNextText.setText(R.string.schedulegroup_bottom_bar_tail);
            titleList.add(title);
            //添加已有的轮次信息，包含round的具体信息
            roundList.add(round_data.get(i));
            currentRoundDataList.clear();
            currentRoundDataList.addAll(roundList.get(i).getList());
            currentRoundIndex=i;
        }
        matchAdapter.notifyDataSetChanged();
    }

    private void addFirstRound(){//添加新一轮比赛时候需要设置的信息
        //设置标题信息
        MatchTitleInfo title = new MatchTitleInfo();
        title.setGroup_index(0);//新创建的设置为0
        // The new round's number is currentRoundIndex+1. Callers must have set currentRoundIndex
        // to roundList.size() first, so that get(currentRoundIndex) below finds the round just
        // added. For example, with index 2 this creates round "3" titled 第3轮.
        title.setRound_index(currentRoundIndex+1);
        title.setMatch_title("第" + (currentRoundIndex+ 1) + "轮");
        agendaCenterText.setText(title.getMatch_title());
        agendaNextText.setText(R.string.schedulegroup_bottom_bar_tail);
        titleList.add(title);
        //创建新的组信息，包含round的具体信息
        RoundInfo round = new RoundInfo();
        round.setRound(String.valueOf(currentRoundIndex+1));
        roundList.add(round);
        currentRoundDataList.clear();
        currentRoundDataList.addAll(roundList.get(currentRoundIndex).getList());
        matchAdapter.notifyDataSetChanged();
    }

    /**
     * 验证比赛数据的完整性
     * @return 1 数据完整， 2 数据不完整, 3 存在某一轮的两个队伍为同一个队
     */
    private int validateRounds() {
        int validation = 1;
        // Returns at the first failing match. Within a match, the empty-field test runs before the
        // same-team test, so a match lacking a team guid reports 2, never 3. Rounds with no
        // matches pass, so an all-empty schedule returns 1.
        for (int i = 0; i < roundList.size(); i++) {
            ArrayList<RoundDataInfo> list = roundList.get(i).getList();
            for (int j = 0; j < list.size(); j++) {
                if(TextUtils.isEmpty(list.get(j).getMatch_address()) ||
                        TextUtils.isEmpty(list.get(j).getMatch_time()) ||
                        TextUtils.isEmpty(list.get(j).getMatch_home_guid()) ||
                                TextUtils.isEmpty(list.get(j).getMatch_away_guid())){
                    validation = 2;
                    return validation;
                }
                // The equals call is reached only after both guids proved non-empty, so it cannot
                // see a null home guid.
                if(list.get(j).getMatch_home_guid().equals(list.get(j).getMatch_away_guid())){
                    validation = 3;
                    return validation;
                }
            }
        }
        return validation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //取消
            case R.id.ib_editscheduledetails_left: {
                finish();
                break;
            }
            //完成
            case R.id.ib_editscheduledetails_right:{
                onSaveClicked();
                break;
            }
            //上一轮
            case R.id.linearLayout_schedule_agenda_last:{
                onPreviousRound();
                break;
            }
            //标题点击
            case R.id.linearLayout_schedule_agenda_center:{
                showTitlePopup();
                break;
            }
            //下一轮
            case R.id.linearLayout_schedule_agenda_next:{
                onNextRound();
                break;
            }
            //添加比赛+号图标
            case R.id.imageView_add_schedule_icon:{
                addMatch();
                break;
            }

        }
    }
    /*
        点击提交按钮时调用此方法，往服务器发送比赛内容
     */
    private void onSaveClicked() {
        //先验证数据的完整性，然后再提交数据
        waitingDialog.showAtLocation(agendaLastLayout, Gravity.CENTER,0,0);
        int validation = validateRounds();
        if(validation == 1){
            try {
                submitSchedule();
                hideSoftKeyboard();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            if(validation == 2){
                Toast.makeText(activity,"比赛资料填写不完整，请填写完整",Toast.LENGTH_LONG).show();
            }else if(validation == 3){
                Toast.makeText(activity,"比赛的队伍不能有相同的哦！",Toast.LENGTH_LONG).show();
            }
            waitingDialog.dismiss();
        }
    }

    /**
     * 进入下一轮比赛
     */
    private void onNextRound() {
        //最后一场比赛填写了比赛地址、时间、主队、客队时，才可进入下一轮
        int listSize = currentRoundDataList.size();

        // A round with no matches cannot be left forward, whether or not later rounds already
        // exist.
        if(listSize==0){
            Toast.makeText(activity,"该轮次没有比赛，无法新增轮次",Toast.LENGTH_LONG).show();
            return;//listSize为0说明当前轮次位置没数据
        }

        // Completeness of the last match is only required when leaving the last round, since only
        // that path creates a new round. Moving forward into rounds that already exist skips this
        // check.
        if(currentRoundIndex==titleList.size() -1){
            if(TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_address()) ||
                    TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_time()) ||
                    TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_home_guid())){
                Toast.makeText(activity,"比赛资料填写不完整，无法新增轮次",Toast.LENGTH_LONG).show();
                return;
            }
            if(TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_away_guid())){
                Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Example: with three titles and index 1, the index becomes 2 and the label switches to
        // the tail text because 2 is the last index. With index 2 and a complete last match, the
        // else branch raises the index to 3 and addFirstRound appends round 4.
        if ((currentRoundIndex+1) < titleList.size()){//当前轮次组小于组的数量,说明新建过某些轮次了
            currentRoundIndex++;
            agendaCenterText.setText(titleList.get(currentRoundIndex).getMatch_title());
            if((currentRoundIndex+1)==titleList.size()) {
                agendaNextText.setText(R.string.schedulegroup_bottom_bar_tail);
            }
            currentRoundDataList.clear();
            currentRoundDataList.addAll(roundList.get(currentRoundIndex).getList());
            matchAdapter.notifyDataSetChanged();
        }else {
            currentRoundIndex++;//进入到这里是新轮次
            addFirstRound();//设置新轮次的初始信息
        }

    }

    /**
     * 在当前轮次中新增一场比赛
     */
    private void addMatch() {
        int listSize = currentRoundDataList.size();
        // A new match is refused while the current round's last match lacks an address, time, home
        // team or away team. An empty round always accepts its first match.
        if(listSize !=0){//如果当前轮次已经存在比赛信息时
            if(TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_address()) ||
                    TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_time()) ||
                    TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_home_guid())){
                Toast.makeText(activity,"比赛资料填写不完整，无法新增比赛",Toast.LENGTH_LONG).show();
                return;
            }
            if(TextUtils.isEmpty(currentRoundDataList.get(listSize - 1).getMatch_away_guid())){
                Toast.makeText(activity,"比赛资料填写不完整，无法新增比赛",Toast.LENGTH_LONG).show();
                return;
            }
        }
        //新建一个空的比赛信息
        RoundDataInfo tempIndex = new RoundDataInfo();
        // The same RoundDataInfo instance goes into both the stored round and the displayed copy,
        // so edits made through the adapter reach roundList and are serialized on submit.
        roundList.get(currentRoundIndex).getList().add(tempIndex);
        currentRoundDataList.add(tempIndex);
        matchAdapter.notifyDataSetChanged();
    }

    private void showTitlePopup() {
        View viewPopupTitle = activity.getLayoutInflater().inflate(R.layout.select_agenda_bottom_view,null,false);

        titleAdapter = new MatchTitleAdapter(activity,titleList);
        titlePopupListView = (ListView) viewPopupTitle.findViewById(R.id.listView_select_agendabottom_list);
        titlePopupListView.setAdapter(titleAdapter);
        titlePopupListView.setOnItemClickListener(titleItemClickListener);

        titlePopupFirstLayout = (LinearLayout) viewPopupTitle.findViewById(R.id.linearLayout_select_agendabottom_layout00);
        titlePopupSecondLayout = (LinearLayout) viewPopupTitle.findViewById(R.id.linearLayout_select_agendabottom_layout01);
        titlePopupFirstLayout.setOnClickListener(this);
        titlePopupSecondLayout.setOnClickListener(this);

        //ListView中的标题个数不超过5时popupwindow显示其container的大小，大于五个则显示固定高度
        int height = titleList.size()<=5?AppUtils.dpToPx(activity,titleList.size()*35):AppUtils.dpToPx(activity, (float) 175);
        titlePopupWindow = new PopupWindow(viewPopupTitle, LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        // The popup gets a background drawable together with outside-touchable and focusable
        // settings. On older platform versions, tapping outside only dismisses the popup when a
        // background is set.
        titlePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        titlePopupWindow.setOutsideTouchable(true);
        titlePopupWindow.setFocusable(true);
        titlePopupWindow.showAsDropDown(agendaCenterLayout,0,AppUtils.dpToPx(activity,5));
    }

    /** 点击标题上一行命令*/
    private void onPreviousRound() {

        // With a single round there is nowhere to move. A toast is shown and the index stays at 0.
        if(titleList.size()==1){
            Toast.makeText(activity,"已经到最后啦！",Toast.LENGTH_LONG).show();
            return;//只有一组的情况下，不用进行以下操作
        }

        // Stepping back always leaves a later round, so the right-hand label switches to the
        // "next" text rather than the tail text.
        if((currentRoundIndex-1)>=0){//当前轮次前面还有数据
            currentRoundIndex--;
            agendaCenterText.setText(titleList.get(currentRoundIndex).getMatch_title());
            agendaNextText.setText(R.string.schedulegroup_bottom_bar_next);
            currentRoundDataList.clear();
            currentRoundDataList.addAll(roundList.get(currentRoundIndex).getList());
            matchAdapter.notifyDataSetChanged();
        }else{
            Toast.makeText(activity,"已经到最前啦！",Toast.LENGTH_LONG).show();
        }

    }

    private AdapterView.OnItemClickListener titleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // The popup lists titleList in order and titleList runs parallel to roundList, so the
           // clicked position is used directly as the round index.
           currentRoundIndex = position;
            if(currentRoundIndex==titleList.size()-1){
                agendaNextText.setText(R.string.schedulegroup_bottom_bar_tail);
            }else {
                agendaNextText.setText(R.string.schedulegroup_bottom_bar_next);
            }
            agendaCenterText.setText(titleList.get(position).getMatch_title());
            currentRoundDataList.clear();
            currentRoundDataList.addAll(roundList.get(currentRoundIndex).getList());
            matchAdapter.notifyDataSetChanged();
            titlePopupWindow.dismiss();

        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    Response.Listener<JSONObject> submitSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // The dialog is dismissed before the result is checked, so it closes on both success
            // and server-reported failure.
            ApiResponse ar = new ApiResponse(jsonObject);

            waitingDialog.dismiss();
            if (ar.isSuccess()) {
                //提交成功，发送通知更新主页面的比赛和赛事列表
                Intent intent = new Intent();
                // Two local broadcasts go out, one for the match list and one for the agenda
                // fragment, and then the activity closes. Receivers must be registered with the
                // same LocalBroadcastManager and these actions.
                intent.setAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
                mLocalBroadcastManager.sendBroadcast(intent);

                Intent fragmentIntent = new Intent();
                fragmentIntent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
                mLocalBroadcastManager.sendBroadcast(fragmentIntent);
                finish();
            }else{
                ((BaseActivity)activity).showErrorMessage(ar.getErrorCode(), ar.getErrorMessage());
            }
        }
    };

    Response.ErrorListener submitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            waitingDialog.dismiss();
            ((BaseActivity)activity).showErrorMessage("", error.getMessage());
        }
    };

    /**
     *发送新建组的数据到服务器保存
     */
    private void submitSchedule() throws JSONException {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("actioncode", "activity_match_manage");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("group_id", groupId);


        // Gson serializes roundList to a string, which is then parsed into a JSONArray. This way
        // "round_data" is sent as a nested JSON array rather than as a quoted string.
        String jsonStr = new Gson().toJson(roundList);
        JSONArray massageToServer = new JSONArray(jsonStr);
        params.put("round_data", massageToServer);

        // The token depends on this timestamp, which is also sent. It is derived first through
        // SignUtil.scrambleKey and then signed with the user guid, so the timestamp and token must
        // be generated together for each request.
        String timestampStr = AppUtils.getCompactDateTime();
        params.put("timestamp", timestampStr);
        String uniqueKey = SignUtil.scrambleKey(timestampStr);
        String token = SignUtil.signWithSalt(uniqueKey, loginUser.getUser_guid());
        params.put("token", token);

        // The POST runs asynchronously. Its result arrives only through submitSuccessListener or
        // submitErrorListener, and both of them dismiss the waiting dialog.
        RequestManager.getInstance(activity).postJsonWithObjects(params, ApiConstants.ACTIVITY_URL, submitSuccessListener, submitErrorListener);
    }
}
