/*
 * Shows the participants of one activity and lets the user invite people, add a team, open
 * profiles and remove entries. The list is filled first from the local participant cache for this
 * user and activity, then rebuilt from the activity_members_list response, which clears the cache
 * rows and inserts them again. Adapter positions are offset from list indices by the leading
 * control rows: two in team mode (match_type "2") and one otherwise, and every handler converts
 * using that offset. Deletion and team addition send signed requests whose listeners update the
 * cache, the shared list and the adapter in that order. A loading popup stays up until one of
 * those listeners or the shared error listener closes it.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.ParticipantsRecyclerAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.ParticipantsInfoManager;
import com.action.hzzq.sporter.view.ItemClickSupport;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参与者界面
 */
public class ActionEntrantActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView entrantList;
    private LinearLayoutManager layoutManager;

    /**
     * Backs the adapter directly, so every change to it is followed by notifyDataSetChanged.
     * Indices here are adapter positions minus 2 in team mode and minus 1 otherwise, as the click
     * handlers show.
     */
    private List<ParticipantsInfo> participants = new ArrayList<>();
    private View headerView;
    private View footerView;
    private ParticipantsRecyclerAdapter adapter;
    private boolean isMember;
    private boolean isLeader;
    private Activity activity;
    private boolean isTeamMode = false; //是否是组队
    private Bundle extras;
    private String sportName = ""; //运动名
    private LocalBroadcastManager broadcastManager;
    private String activityId, matchType, creatorGuid, creatorLogo, creatorNickName;
    /**
     * Used both as the request code when starting the team picker and as the result code that
     * onActivityResult accepts.
     */
    private static final int REQUEST_SELECT_TEAM = 21;  //启动队伍列表
    private LinearLayout backButton;
    private LoadingPopupWindow waitingPopup;

    // 待保存的选择队伍Id
    private String teamId, teamName, teamCity;
    private LoginUserInfo loginUser;
    /**
     * Filled from the picker's result together with teamId, teamName and teamCity. addTeamListener
     * reads them later to build the cached row, because the add request itself sends only the id.
     */
    private String teamLogo;
    /**
     * Index into participants, not an adapter position, of the row whose deletion is waiting for
     * the server. It is set when the user confirms and read by deleteListener.
     */
    private int selectedPosition; //选中的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_action_entrant);

        activity = this;
        // Fetched once; its guid signs every request and keys the local participant cache.
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        Intent intent = getIntent();
         extras = intent.getExtras();
        if(extras != null) {
            // is_member arrives as a string flag and only "1" counts, while is_leader is a boolean
            // extra.
            isMember = extras.getString("is_member").equals("1");
            isLeader = extras.getBoolean("is_leader");
            activityId = extras.getString("activity_id");
            matchType = extras.getString("match_type");
            sportName = extras.getString("sport_name");
            creatorGuid = extras.getString("creator_guid");
            creatorLogo = extras.getString("creator_logo");
            creatorNickName = extras.getString("creator_nick_name");
        }
        // Match type "2" selects team mode, which adds the team-picker row at position 1 and makes
        // deletions send a team id instead of a user id.
        isTeamMode = matchType.equals("2") ? true : false;

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Runs after the extras are read because it uses activityId and isTeamMode to read the
        // cache, build the adapter and start loading.
        initViews();
        initWaitingPopup();
    }



    /**
     * 初始化视图
     */
    private void initViews() {
        backButton = (LinearLayout)findViewById(R.id.ib_actionentrant_left);
        // 参与者列表
        entrantList = (RecyclerView)findViewById(R.id.listview_entrantactivity_list_entrant_listmember);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        entrantList.setLayoutManager(layoutManager);
        //item点击
        ItemClickSupport.of(entrantList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                ActionEntrantActivity.this.onItemClick(recyclerView, position, v);
            }
        });

        //长按
        ItemClickSupport.of(entrantList).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
               // showDeleteDialog always returns true, so the long press is consumed and the
               // row's click does not also open the profile.
               return showDeleteDialog(recyclerView, position, v);
            }
        });

        //读取本地缓存队员
        if(ParticipantsInfoManager.getInstance(activity).existsByLoginUserGuidAndActivityId(loginUser.getUser_guid(),activityId)) {
            List<ParticipantsInfo> temps = ParticipantsInfoManager.getInstance(activity).findByLoginUserGuidAndActivityId(loginUser.getUser_guid(),activityId);
            participants.addAll(temps);
        }
        // The same list object is later changed in place by the listeners before they notify the
        // adapter.
        adapter = new ParticipantsRecyclerAdapter(activity,participants,isTeamMode);
        entrantList.setAdapter(adapter);
        backButton.setOnClickListener(this);
        loadMembers();
    }

    /**
     * 初始化进度对话框
     */
    private void initWaitingPopup() {
        View loadingView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitingPopup = new LoadingPopupWindow(loadingView, activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_actionentrant_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 对话框显示
     */
    public boolean showDeleteDialog(RecyclerView recyclerView, final int position, View v) {

        if(isTeamMode) { //团队模式

            if(position == 0 || position == 1) { //加号或者 邀请按钮

            }else if(position > 1) {
                final MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
                dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The popup stays up until deleteListener or errorListener dismisses it.
                        if(waitingPopup != null) {
                            waitingPopup.showAtLocation(entrantList, Gravity.CENTER, 0, 0);
                        }
                        //删除参与者参与项
                        String memberId = participants.get(position - 2).getParticipants_guid();
                        deleteMember(memberId);
                        // Stored here so deleteListener can find the row when the response
                        // arrives; only one pending deletion is tracked at a time.
                        selectedPosition = position - 2;
                        dialogInterface.cancel();
                    }
                });

                dialogHelper.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                dialogHelper.show(getResources().getString(R.string.dialog_delete_entrant_text));
            }

        }else {

            if (position == 0) { //加号

            } else if (position > 0) { //跳转

                //如果不是本人
                if (!loginUser.getUser_guid().equals(participants.get(position - 1).getParticipants_guid())) {

                    final MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
                    dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(waitingPopup != null) {
                                waitingPopup.showAtLocation(entrantList, Gravity.CENTER, 0, 0);
                            }
                            //删除参与者参与项
                            String memberId = participants.get(position - 1).getParticipants_guid();
                            deleteMember(memberId);
                            selectedPosition = position - 1;
                            dialogInterface.cancel();
                        }
                    });

                    dialogHelper.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
                    dialogHelper.show(getResources().getString(R.string.dialog_delete_entrant_text));
                }
            }
        }
        return true;
    }

    /**
     * Maps a tap using the same offsets as showDeleteDialog. Position 0 always opens the invite
     * list, and position 1 in team mode opens the team picker. A participant row opens a person's
     * profile when its activity_type is "1" and a team's profile for any other value. Example: in
     * individual mode, a tap on position 2 opens the profile for participants.get(1).
     */
    public void onItemClick(RecyclerView recyclerView, final int position, View v) {
        if (isTeamMode) {  //团队
            if (position == 0) { //加号
                openInviteList();
            } else if(position == 1){ //邀请
                openTeamSelector();
            } else if(position > 1) { //跳转
                if(participants.get(position -2).getActivity_type().equals("1")) {
                    openFriendProfile(position -2);
                }else {
                    openTeamProfile(position - 2);
                }
            }
        } else {
           if (position == 0) { //加号
                openInviteList();
            } else if(position > 0) { //跳转
                if(participants.get(position - 1).getActivity_type().equals("1")) {
                    openFriendProfile(position - 1);
                }else {
                    openTeamProfile(position - 1);
                }
            }
        }
    }

    /**
     * 打开队伍列表
     */
    private void openTeamSelector() {
        Intent intent = new Intent(activity,SelectTeamJoinActionActivity.class);
        // The picked team comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_SELECT_TEAM);
    }

    /**
     * 获得选中的Id
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on the result code: the picker is expected to finish with REQUEST_SELECT_TEAM,
        // and other results are ignored.
        if(resultCode == REQUEST_SELECT_TEAM) {
            if(data != null) {
                teamId = data.getStringExtra("team_id");
                teamLogo = data.getStringExtra("team_logo");
                teamName = data.getStringExtra("team_name");
                teamCity = data.getStringExtra("team_city");
                // Keeps the picked team's details in fields for addTeamListener, then asks the
                // server to add the team.
                addTeamToActivity(teamId);
            }
            // Sent even when no data came back, carrying the extras this screen was opened with.
            // ActionManagementActivity listens for this action and takes its title, logo and
            // extras from it.
            Intent intent = new Intent();
            intent.setAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
            intent.putExtras(extras);
            broadcastManager.sendBroadcast(intent);
        }
    }


    /**
     * 打开个人信息
     */
    private void openFriendProfile(int position) {
        // Takes a participants index, not an adapter position.
        Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
        intent.putExtra("user_id", participants.get(position).getParticipants_guid());
        startActivity(intent);
    }

    /**
     * 打开队伍信息页面
     */
    private void openTeamProfile(int position) {
        Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
        intent.putExtra("team_id", participants.get(position).getParticipants_guid());
        startActivity(intent);
    }

    /**
     * 打开邀请列表
     */
    private void openInviteList() {
        Intent intent = new Intent(activity,InviteListActivity.class);
        intent.putExtra("activity_id",activityId);
        // Sends false in both modes.
        intent.putExtra("is_team_invite",false);
        startActivity(intent);
    }

    /**
     *
     * 加载串场成员
     */
    private void loadMembers( ) {
        // Builds a signed request. The token comes from the compact timestamp passed through
        // SignUtil.scrambleKey and signed with the user's guid, so the timestamp and token must
        // come from the same call. deleteMember and addTeamToActivity follow the same pattern.
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("actioncode", "activity_members_list");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("activity_id", activityId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // 校验串
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
        params.put("token", token);

        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, membersListener, errorListener);
    }

    //串场成员列表监听器
    Response.Listener<JSONObject> membersListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            ApiResponse apiRes = new ApiResponse(json);
            // On success, both the in-memory list and this user's cache for the activity are
            // rebuilt from scratch; on failure, the rows already shown stay as they are.
            if (apiRes.isSuccess()) {
                // Cleared before parsing. If a JSONException stops the loop midway, only the rows
                // parsed so far remain, both in the list and in the cache.
                participants.clear();
                try {
                    LoginUserInfo curUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                    //删除现有参与者
                    ParticipantsInfoManager.getInstance(activity).deleteByLoginUserGuidAndActivityId(curUser.getUser_guid(),activityId);

                    // One timestamp is shared as the round stamp of every row from this response,
                    // while add_timestamp is read for each row.
                    String timestamp = AppUtils.getCurrentDateTime();
                    // Only the first element of data is read, and its activity_type applies to
                    // every member.
                    JSONObject rawMem = apiRes.getData().getJSONObject(0);
                    //首先判断是否组队
                    String activity_type = rawMem.getString("activity_type"); // "1" 个人 "2": 团队
                    // {"activity_type":"1","list":[[]]} 条件表达式
                    JSONArray membersPool = rawMem.getJSONArray("list").toString().equals("[[]]")?new JSONArray():rawMem.getJSONArray("list");

                    // Each member needs id, logo, name and city_name; a missing key throws and
                    // ends the loop.
                    for (int i = 0; i < membersPool.length(); i++)
                    {
                        JSONObject member = membersPool.getJSONObject(i);

                        ParticipantsInfo temp = new ParticipantsInfo();
                        temp.setActivity_type(activity_type);
                        temp.setParticipants_guid(member.getString("id"));
                        temp.setParticipants_logo(member.getString("logo"));
                        temp.setParticipants_nickname(member.getString("name"));
                        temp.setParticipants_loaction(member.getString("city_name"));//参与者城市
                        // The local row id is generated here. The server id goes into
                        // participants_guid, which deletion and the profile screens use.
                        temp.setParticipants_id(AppUtils.buildShortUniqueId());
                        temp.setLogin_user_guid(curUser.getUser_guid());
                        temp.setFrom_activity_id(activityId);
                        temp.setAdd_timestamp(AppUtils.getCurrentDateTime());
                        temp.setRounds_timestamp(timestamp);

                        ParticipantsInfoManager.getInstance(activity).insert(temp);
                        participants.add(temp);
                    }

                    adapter.notifyDataSetChanged();
                }catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                showErrorMessage(apiRes.getErrorCode(), apiRes.getErrorMessage());
            }
        }
    };


    //通用错误监听器
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by all three requests; it also closes the loading popup that deletion and
            // team addition show.
            showErrorMessage("", error.getMessage());
            if(waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
        }
    };

    /**
     * 注意
     * 组队传递的是团队Id，个人传递的是用户Id
     */
    private void deleteMember(String memberId) {
        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("actioncode", "activity_member_delete");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("activity_id", activityId);
        // Team mode sends the participant's guid as del_team_id, and individual mode sends it as
        // del_user_guid.
        if(isTeamMode ) {//队伍
            params.put("del_team_id",memberId);
        } else {
            params.put("del_user_guid",memberId);
        }

        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // 校验串
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
        params.put("token", token);

        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, deleteListener, errorListener);
    }

    //删除成员监听器
    Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            ApiResponse apiRes = new ApiResponse(json);
            // Closed before success is checked, so the popup also goes away on server-side errors.
            waitingPopup.dismiss();
            if (apiRes.isSuccess()) {
                Toast.makeText(activity,R.string.tip_delete_successfully,Toast.LENGTH_LONG).show();
                //移除参与者
                ParticipantsInfoManager.getInstance(activity).deleteByParticipantsId(participants.get(selectedPosition).getParticipants_id());
                participants.remove(selectedPosition);
                adapter.notifyDataSetChanged();
            }
            else {
                showErrorMessage(apiRes.getErrorCode(), apiRes.getErrorMessage());
            }
        }
    };

    /**
     * 添加队伍到参与者
     */
    private void addTeamToActivity(String teamId) {
        // Shown here rather than by the caller, so it covers the whole add request.
        if(waitingPopup != null) {
            waitingPopup.showAtLocation(entrantList, Gravity.CENTER, 0, 0);
        }

        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
        params.put("actioncode", "activity_myteam_add");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("activity_id", activityId);
        // Only the team id is sent; the name, logo and city stay in fields for the local row.
        params.put("team_id", teamId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // 校验串
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
        params.put("token", token);

        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, addTeamListener, errorListener);
    }

    //添加团队监听器
    Response.Listener<JSONObject> addTeamListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject json) {
            ApiResponse apiRes = new ApiResponse(json);
            if (apiRes.isSuccess()) {
                Toast.makeText(activity,R.string.tip_like_success, Toast.LENGTH_LONG).show();
                //加入到数据库缓存
                ParticipantsInfo temp = new ParticipantsInfo();
                // Built from the fields set in onActivityResult, so they must still hold the
                // picked team when the response arrives.
                temp.setParticipants_guid(teamId);
                temp.setParticipants_logo(teamLogo);
                temp.setParticipants_nickname(teamName);
                temp.setParticipants_loaction(teamCity);
                // matchType is "2" in team mode, so onItemClick opens this row as a team profile.
                temp.setActivity_type(matchType); //团队2

                temp.setParticipants_id(AppUtils.buildShortUniqueId());
                temp.setLogin_user_guid(loginUser.getUser_guid());
                temp.setFrom_activity_id(activityId);
                temp.setAdd_timestamp(AppUtils.getCurrentDateTime());
                temp.setRounds_timestamp(AppUtils.getCurrentDateTime());

                ParticipantsInfoManager.getInstance(activity).insert(temp);
                participants.add(temp);
                adapter.notifyDataSetChanged();
            }
            else {
                showErrorMessage(apiRes.getErrorCode(), apiRes.getErrorMessage());
            }

            // Closed on both outcomes, after the list has been updated.
            if(waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
        }
    };


}
