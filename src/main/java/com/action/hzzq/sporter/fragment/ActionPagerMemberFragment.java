/*
 * Lists the participants of one activity, showing rows cached in the local participants store at
 * once and then replacing them with the server's list. setupViews reads the activity id from the
 * arguments and fills the list from the cache. When needsRefresh is false it sets the flag and
 * sends a signed activity_members_list request; responseListener rewrites the cache for the
 * logged-in user and activity, rebuilds the list and broadcasts up to five avatar URLs. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, reloads the list from the
 * cache, rebuilds the views with new arguments, or only rereads the arguments. Tapping a row opens
 * a user or team profile, or asks a logged-out user to log in.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.adapter.MemberAdapter;
import com.action.hzzq.sporter.adapter.PostListAdapter2;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.ParticipantsInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页 成员
 */
public class ActionPagerMemberFragment extends BaseFragment{

    // UI引用
    private View contentView;
    /**
     * Looked up again on each setupViews call against the view inflated in onCreateView.
     */
    private RecyclerView recyclerView;
    private SimpleDraweeView loadingImage;
    private RelativeLayout loadingLayout;
    /**
     * Shown when the list is empty after a load, or when a refresh is skipped and the cache is
     * empty.
     */
    private RelativeLayout emptyLayout;

    // 本地广播管理器，用来注册接收者和发送广播
    private LocalBroadcastManager broadcastManager;
    //成员数据集合。
    private List<ParticipantsInfo> members = new ArrayList<>();
    //适配器
    private MemberAdapter memberAdapter;

    private LinearLayoutManager layoutManager;

    //标志 是否已请求过列表数据（为false时从网络获取）
    private boolean needsRefresh = false;
    //存储用户的GUID
    private String currentUserGuid = "";

    //判断是否是活动成员
    private boolean isMember;
    //判断是否是队长
    private boolean isLeader;
    //活动 ID
    private String activityId;
    /**
     * Type reported by the server for this activity; copied into each stored row, where "1" makes
     * a tapped row open a user profile and anything else a team profile.
     */
    private String activityType;
    /**
     * Replaced by the extras of incoming update broadcasts, so later readArguments calls see the
     * newest values.
     */
    private Bundle arguments;
    private Activity activity;
    /**
     * Logos of at most the first five members, sent to other screens by broadcast; cleared on each
     * successful response.
     */
    private ArrayList<String> avatarUrls = new ArrayList<>();

    // 接收成员列表与详情更新的本地广播
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The member-list action reloads from the cache only; the details action clears
            // needsRefresh so setupViews fetches again; the data action only rereads the
            // arguments.
            String action = intent.getAction();
            if (action.equals("com.action.hzzq.DETELE_ACTION_MEMBER_LIST")){
                reloadMembers();
                return;
            }
            if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")){
                needsRefresh = false;
                arguments = intent.getExtras();
                setupViews();
            }
            if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT")){
                arguments = intent.getExtras();
                readArguments();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Captured once here; setupViews compares it with the latest login and forces a network
        // load when the logged-in user has changed.
        currentUserGuid = LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid();
        // 用来过滤具体的某一个action,IntentFilter对象为了向 BroadcastReceiver 提供action来进行过滤
        IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction("com.action.hzzq.DETELE_ACTION_MEMBER_LIST");
        dynamic_filter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
        dynamic_filter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT");
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Matched by the unregister in onDestroy, which uses the same manager and receiver.
        broadcastManager.registerReceiver(updateReceiver, dynamic_filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消注册
        broadcastManager.unregisterReceiver(updateReceiver);
    }

    /**
     * Rebuilds the list from the cache without a network call and refreshes the adapter that
     * setupViews created.
     */
    private void reloadMembers(){
        // 更新页面队员人数
        LoginUserInfo usersDetail = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        members.clear();
        // 展示活动成员头像
        if (ParticipantsInfoManager.getInstance(activity).existsByLoginUserGuidAndActivityId(usersDetail.getUser_guid(), activityId)){
            List<ParticipantsInfo> participantsInfo = ParticipantsInfoManager.getInstance(activity)
                    .findByLoginUserGuidAndActivityId(usersDetail.getUser_guid(), activityId);
            members.addAll(participantsInfo);
        }
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A fresh view on every call, so setupViews must find all views and build a new adapter
        // each time.
        contentView = inflater.inflate(R.layout.fra_action_page_member, null);
        arguments = getArguments();
        setupViews();
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void setupViews() {
        readArguments();
        LoginUserInfo usersDetail = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        if (!currentUserGuid.equals(usersDetail.getUser_guid())){
            needsRefresh = false;
        }

        // The list object is kept and cleared rather than replaced, because the adapter built
        // below and the response listener both work on this same list.
        members.clear();
        loadingImage = (SimpleDraweeView) contentView.findViewById(R.id.imageView_actionpager_member_fragment_loading);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_actionpager_member_fragment);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_actionpager_member_fragment_loading);
        emptyLayout.setVisibility(View.GONE);

        // 展示活动成员头像
        boolean empty_participants_info = ParticipantsInfoManager
                .getInstance(activity).existsByLoginUserGuidAndActivityId(usersDetail.getUser_guid(), activityId);
        if (empty_participants_info){
            List<ParticipantsInfo> participantsInfo = ParticipantsInfoManager.getInstance(activity)
                    .findByLoginUserGuidAndActivityId(usersDetail.getUser_guid(), activityId);
            members.addAll(participantsInfo);
        }

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView_actionpager_member_fragment_listmember);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        memberAdapter = new MemberAdapter(activity, members);
        // Clicks read the row from members by position, so the list must match what the adapter
        // shows.
        memberAdapter.setOnItemClickListener(new PostListAdapter2.OnItemActionListener() {
            @Override
            public void onItemClick(View view, int position) {

                LoginUserInfo latestLogin = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                if (!TextUtils.isEmpty(latestLogin.getUser_guid())){
                    // Type "1" rows hold user guids and open a user profile; any other type opens
                    // a team profile, passing the same guid as the team id.
                    if (members.get(position).getActivity_type().equals("1")){
                        Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
                        intent.putExtra("user_id", members.get(position).getParticipants_guid());
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(activity, SearchTeamsMessageActivity.class);
                        intent.putExtra("team_id", members.get(position).getParticipants_guid());
                        startActivity(intent);
                    }
                }else {
                    // Logged-out users get a dialog whose confirm button opens LoginActivity.
                    MessageDialogHelper builder = new MessageDialogHelper(activity);
                    builder.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    builder.show(getResources().getString(R.string.dialog_login_text));
                }



            }
        });
        recyclerView.setAdapter(memberAdapter);

        // 首次进入内详情
        if (!needsRefresh) {
            // 从网络获取数据
            needsRefresh = true;
            // With cached rows the list is already filled, so the animation is shown only for an
            // empty cache while the request runs.
            if (!empty_participants_info){
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                loadingImage.setController(controller);
                loadingImage.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // needsRefresh was set true just before, so later setupViews calls skip the network
            // unless the details broadcast or a login change resets it.
            requestMembers();
        } else {
            // No request is made on this path, so the empty view reflects only the cached rows.
            if (members.size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    //从服务器获取数据
    private void requestMembers(){
        // Sends the action code, user guid, activity id, a compact timestamp and a token built by
        // scrambling the timestamp into a key and signing the user guid with it; the reply goes to
        // responseListener or errorListener.
        LoginUserInfo usersDetail = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "activity_members_list");
        params.put("user_guid", usersDetail.getUser_guid());
        params.put("activity_id", activityId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String scrambledKey = SignUtil.scrambleKey(timestamp);
        String userGuid = usersDetail.getUser_guid();
        String token = SignUtil.signWithSalt(scrambledKey, userGuid);
        params.put("token", token);
        RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, responseListener, errorListener);
    }

    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                members.clear();
                avatarUrls.clear();
                try {
                    LoginUserInfo usersDetail = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                    // The old cache rows for this user and activity are deleted before new ones
                    // are written, so the store holds only the latest server list.
                    ParticipantsInfoManager.getInstance(activity)
                            .deleteByLoginUserGuidAndActivityId(usersDetail.getUser_guid(), activityId);

                    // Taken once so every row of this response shares the same rounds timestamp.
                    String time = AppUtils.getCurrentDateTime();
                    JSONObject jObject = apiResponse.getData().getJSONObject(0);
                    activityType = jObject.getString("activity_type");
                    JSONArray jsonArray;
                    // A list that serialises as [[]] is treated as having no members.
                    if (jObject.getJSONArray("list").toString().equals("[[]]")){
                        jsonArray = new JSONArray();
                    }else {
                        jsonArray = jObject.getJSONArray("list");
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject memberObject = jsonArray.getJSONObject(i);
                        ParticipantsInfo memberInfo = new ParticipantsInfo();
                        memberInfo.setActivity_type(activityType);
                        memberInfo.setParticipants_guid(memberObject.getString("id"));
                        memberInfo.setParticipants_logo(memberObject.getString("logo"));
                        memberInfo.setParticipants_nickname(memberObject.getString("name"));
                        memberInfo.setParticipants_loaction(memberObject.getString("city_name"));
                        // The avatar list is sent once per non-empty list. With 3 members the size
                        // reaches 3 at i = 2 and equals the length. With 8 members the first five
                        // are added at i = 0 to 4 and the send happens at i = 5, after which the
                        // size stays 5 and never matches again. An empty list sends nothing.
                        if (i < 5){
                            avatarUrls.add(memberInfo.getParticipants_logo());
                        }

                        if (i == 5 || avatarUrls.size() == jsonArray.length()){
                            Intent intent = new Intent();
                            intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_MESSAGE_IMAGE_LIST");
                            intent.putStringArrayListExtra("imageUrlList", avatarUrls);
                            broadcastManager.sendBroadcast(intent);
                        }

                        // Each stored row gets a new short id plus the owning login guid and
                        // activity id, which are the keys the cache lookups use.
                        memberInfo.setParticipants_id(AppUtils.buildShortUniqueId());
                        memberInfo.setLogin_user_guid(usersDetail.getUser_guid());
                        memberInfo.setFrom_activity_id(activityId);
                        memberInfo.setAdd_timestamp(AppUtils.getMillisTimestamp());
                        memberInfo.setRounds_timestamp(time);
                        ParticipantsInfoManager.getInstance(activity)
                            .insert(memberInfo);
                        members.add(memberInfo);
                    }
                    memberAdapter.notifyDataSetChanged();
                    if (members.size() == 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Server-reported failures keep the current list and only show the error code and
                // message.
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
            // The loading overlay is hidden after both success and failure.
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network errors also hide the overlay and show the error message, leaving the list as
            // it was.
            loadingImage.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            AppUtils.showToast(activity, "", error.getMessage());
        }
    };


    private void readArguments() {
        if (arguments != null) {
            // "is_member" is a string flag where "1" means member, while "is_leader" is read as a
            // boolean.
            isMember = arguments.getString("is_member").equals("1");
            isLeader = arguments.getBoolean("is_leader");
            activityId = arguments.getString("activity_id");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same class-name key so Baidu statistics can
        // time the page.
        StatService.onPageStart(activity, ActionPagerMemberFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, ActionPagerMemberFragment.class.getName());
    }
}
