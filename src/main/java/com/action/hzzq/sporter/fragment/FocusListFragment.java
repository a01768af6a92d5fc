/*
 * Shows the logged-in user's followed contacts as a paged list, first from the local database and
 * then kept in step with the server. onActivityCreated fills friendsList with the first stored
 * page and always asks the server for the first page. A pull-down asks again from offset "0", and
 * reaching the end asks for the page after the last shown friends_id. Each successful reply
 * updates or inserts rows tagged list type "1", then either rebuilds friendsList or appends to it;
 * the adapter reads that list directly, and a first page also prunes stored rows the server left
 * out. A local broadcast reloads the list from the database and keeps the number of rows already
 * shown.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.action.hzzq.sporter.adapter.FocusListAdapter;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:关注联系人列表页面
 */
public class FocusListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View rootView;

    /**
     * Cached in onCreate and used as the context for every manager, request and toast, including
     * inside the pruning thread.
     */
    private Activity activity;

    /**
     * Read in onCreateView; its user guid keys every database query and every request, so it must
     * be set before onActivityCreated runs.
     */
    private LoginUserInfo loginUserInfo;

    private PullToRefreshListView pullToRefreshListView;

    private RelativeLayout noDataLayout;

    private ListView listView;

    private FocusListAdapter adapter;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Sent as return_num, and parsed to an int wherever a database page size is needed.
     */
    private final String pageSize="15";//每页数量

    /**
     * "0" asks for the first page; any other value is the friends_id of the last shown row.
     * onResponse reads it only when the reply arrives, to choose between replacing the list and
     * appending to it.
     */
    private String offsetId="0";//偏移ID

    /**
     * The adapter holds this same list object, so it is changed in place and then
     * notifyDataSetChanged is called. onItemClick indexes into it by position.
     */
    private List<FriendsInfo> friendsList=new ArrayList<FriendsInfo>();

    /**
     * Rows built from the latest reply. It is cleared before each request and again at the start
     * of each reply.
     */
    private List<FriendsInfo> pageFriends=new ArrayList<FriendsInfo>();

    /**
     * Size of friendsList after the last successful reply. reloadFromDatabase reads this many
     * rows, or at least one page.
     */
    private int friendsCount=0;

    /**
     * Set by a pull-down refresh; the stored rows of list type "1" are deleted only when the
     * matching first-page reply succeeds.
     */
    private boolean clearOnRefresh=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity=getActivity();
        localBroadcastManager=LocalBroadcastManager.getInstance(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.fra_focuslist, null);

        // Loaded before onActivityCreated, which needs the user guid straight away.
        loginUserInfo= LoginUserInfoManager.getInstance(activity).getLatestLogin();

        pullToRefreshListView=(PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView_focus_list);

        noDataLayout=(RelativeLayout) rootView.findViewById(R.id.relativeLayout_focus_list_nodata);
        // Stays hidden until onActivityCreated checks whether anything is stored.
        noDataLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fields outlive the view, so a recreated view would otherwise append to the rows of
        // the previous one.
        friendsList.clear();

        // Pull-up loading is off and scroll loading is on, so the next page comes from scrolling
        // rather than from a pull gesture.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);

        //从数据库加载朋友联系人数据
        if (FriendsInfoManager.getInstance(activity).existsFriendByUserGuid(loginUserInfo.getUser_guid())) {
            // Shows up to 15 stored rows from offset 0 before the server replies.
            friendsList.addAll(FriendsInfoManager.getInstance(activity).findFriendsPage(loginUserInfo.getUser_guid(),0, Integer.parseInt(pageSize)));
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // Takes friendsList itself, not a copy, so later changes to the list reach the adapter.
        adapter=new FocusListAdapter(activity,friendsList);

        listView=pullToRefreshListView.getRefreshableView();
        listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(getResources().getDrawable(R.drawable.drawable_line));
        listView.setDividerHeight(AppUtils.dpToPx(activity, 1.0F));
        listView.setSelector(R.color.transparent);
        listView.setAdapter(adapter);

        pullToRefreshListView.setHasMoreData(true);

        pullToRefreshListView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");

        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        // Paired with the unregister in onDestroyView, so each view lifetime registers the
        // receiver once.
        localBroadcastManager.registerReceiver(updateReceiver, intentFilter);

        //每次加载从服务器拉取最新联系人信息
        offsetId = "0";
        // Runs every time the view is created; when the reply arrives, the first page replaces the
        // rows loaded from the database.
        requestFriends();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        localBroadcastManager.unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateLastUpdatedLabel() {
        // Stamps the label with the time of the pull.
        pullToRefreshListView.setLastUpdatedLabel(AppUtils.getCurrentDateTime());
    }

    //刷新监听器
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            updateLastUpdatedLabel();

            offsetId = "0";

            pageFriends.clear();

            //下拉刷新时清空数据库中的关注联系人数据
            clearOnRefresh = true;

            // The stored rows of list type "1" are deleted only once this request succeeds. If it
            // fails, both the shown list and the database stay as they are.
            requestFriends();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            // With nothing shown there is no last friends_id to page from, so both indicators are
            // closed at once and no request is made.
            if (friendsList.size() == 0) {
                pullToRefreshListView.onPullDownRefreshComplete();
                pullToRefreshListView.onPullUpRefreshComplete();
            } else {
                // For example, if the last shown friend has id 120, offset_id "120" is sent.
                offsetId = "" + friendsList.get(friendsList.size() - 1).getFriends_id();
                pageFriends.clear();
                requestFriends();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent=new Intent(activity, FriendsMessageActivity.class);
        intent.putExtra("nickname",friendsList.get(position).getNickname());
        intent.putExtra("user_id",friendsList.get(position).getFriends_user_guid());
        intent.putExtra("user_logo",friendsList.get(position).getLogo());
        intent.putExtra("user_age",friendsList.get(position).getFriends_age());
        intent.putExtra("user_height",friendsList.get(position).getFriends_height());
        intent.putExtra("user_weight",friendsList.get(position).getFriends_weight());
        intent.putExtra("user_city",friendsList.get(position).getFriends_city());
        intent.putExtra("user_level",friendsList.get(position).getFriends_level());
        intent.putExtra("user_tags",friendsList.get(position).getFriends_tags());
        intent.putExtra("user_sex",friendsList.get(position).getFriends_sex());
        intent.putExtra("user_attack",friendsList.get(position).getFriends_attack());
        intent.putExtra("list_type","1");
        intent.putExtra("friends_type",friendsList.get(position).getFriends_type());

        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    //加载联系人列表
    private void requestFriends() {

        // Every request carries the same user guid and page size; only offset_id and the timestamp
        // change between calls.
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("actioncode","mine_follow_list_new");
        params.put("user_guid",loginUserInfo.getUser_guid());
        params.put("return_num",pageSize);
        params.put("offset_id",offsetId);
        String timestamp=AppUtils.getCompactDateTime();
        params.put("timestamp",timestamp);
        // The token signs a scrambled form of the same timestamp sent alongside it, combined with
        // the user guid.
        params.put("token",SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),loginUserInfo.getUser_guid()));

        // Replies arrive in responseListener, failures in errorListener.
        RequestManager.getInstance(activity).postJson(params,
                ApiConstants.MINE_URL,
                responseListener, errorListener);
    }

    //处理服务器返回的最新联系人数据
    Response.Listener<JSONObject> responseListener =new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse=new ApiResponse(response);

            boolean isRefresh=false;
            // The flag is read and reset at once, so only the reply that follows the pull-down can
            // clear stored rows; a later page reply cannot.
            boolean clearStored=clearOnRefresh;
            clearOnRefresh=false;

            pageFriends.clear();

            if (apiResponse.isSuccess()) {
                // Deletion needs both a pull-down and a successful first-page reply; a failed
                // reply leaves the stored rows in place.
                if(clearStored && offsetId.equals("0")){
                    FriendsInfoManager.getInstance(activity).deleteByUserGuidAndListType(loginUserInfo.getUser_guid(),"1");
                }
                try {
                    JSONArray followArray = apiResponse.getData();
                    for (int i = 0; i < followArray.length(); i++) {
                        JSONObject jsonObject = followArray.getJSONObject(i);

                        FriendsInfo friendsInfo = new FriendsInfo();

                        // A stored row is updated in place, keeping its tags, level, attack values
                        // and add timestamp; only a new row gets the default values.
                        if(FriendsInfoManager.getInstance(activity).existsByUserGuidAndFriendsId(
                                loginUserInfo.getUser_guid(),jsonObject.getString("friends_id"))){
                            friendsInfo=FriendsInfoManager.getInstance(activity).findByUserGuidAndFriendsId(
                                    loginUserInfo.getUser_guid(),Long.parseLong(jsonObject.getString("friends_id")));
                            friendsInfo.setUser_guid(loginUserInfo.getUser_guid());
                            friendsInfo.setNickname(jsonObject.getString("nickname"));
                            friendsInfo.setLogo(jsonObject.getString("logo"));
                            friendsInfo.setFriends_user_guid(jsonObject.getString("friends_user_guid"));
                            friendsInfo.setFriends_city(jsonObject.getString("friends_city"));
                            friendsInfo.setFriends_sex(jsonObject.getString("friends_sex"));
                            friendsInfo.setFriends_age(jsonObject.getString("age"));
                            friendsInfo.setFriends_height(jsonObject.getString("height"));
                            friendsInfo.setFriends_weight(jsonObject.getString("weight"));
                            // is_hufen "1" becomes friends_type "2"; any other value becomes "1".
                            friendsInfo.setFriends_type(jsonObject.getString("is_hufen").equals("1") ? "2" : "1");
                            friendsInfo.setList_type("1");

                            FriendsInfoManager.getInstance(activity).update(friendsInfo);
                        }else{
                            friendsInfo.setUser_guid(loginUserInfo.getUser_guid());
                            friendsInfo.setNickname(jsonObject.getString("nickname"));
                            friendsInfo.setLogo(jsonObject.getString("logo"));
                            friendsInfo.setFriends_user_guid(jsonObject.getString("friends_user_guid"));
                            friendsInfo.setFriends_id(Long.parseLong(jsonObject.getString("friends_id")));
                            friendsInfo.setFriends_city(jsonObject.getString("friends_city"));
                            friendsInfo.setFriends_sex(jsonObject.getString("friends_sex"));
                            friendsInfo.setFriends_age(jsonObject.getString("age"));
                            friendsInfo.setFriends_height(jsonObject.getString("height"));
                            friendsInfo.setFriends_weight(jsonObject.getString("weight"));
                            friendsInfo.setFriends_tags("");
                            // Defaults for a new row: empty tags, level "1" and six zero attack
                            // values.
                            friendsInfo.setFriends_level("1");
                            friendsInfo.setFriends_attack("0,0,0,0,0,0");

                            friendsInfo.setFriends_type(jsonObject.getString("is_hufen").equals("1") ? "2" : "1");

                            friendsInfo.setList_type("1");
                            friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                            FriendsInfoManager.getInstance(activity).insert(friendsInfo);
                        }
                        pageFriends.add(friendsInfo);
                    }

                    // A first page replaces the shown list; any other page is appended after it.
                    if(offsetId.equals("0")){
                        // Pruning runs only after a first-page reply that produced rows, and
                        // compares the rows shown until now against the page.
                        if(pageFriends.size() > 0){
                            removeStaleFriends();
                        }
                        // Cleared only after removeStaleFriends has copied the old rows.
                        friendsList.clear();
                        isRefresh=true;
                    }

                    friendsList.addAll(pageFriends);
                    friendsCount=friendsList.size();

                    adapter.notifyDataSetChanged();

                    // The no-data view follows the list size after this reply.
                    if(friendsList.size()!=0){
                        noDataLayout.setVisibility(View.GONE);
                    }else {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e){
                    // Rows saved before the error stay in the database, but friendsList and the
                    // adapter are not updated for this reply.
                    e.printStackTrace();
                }
            } else {
                // On a server-reported failure the shown list and the stored rows stay as they
                // are.
                AppUtils.showToast(activity,apiResponse.getErrorCode(),apiResponse.getErrorMessage());
            }

            // Both indicators close whatever the outcome, since the same listener serves pull-down
            // and pull-up.
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    };

    Response.ErrorListener errorListener =new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError volleyError) {

            AppUtils.showToast(activity, "", volleyError.toString());
            // Resets the flag so that a later, unrelated reply does not clear stored rows.
            clearOnRefresh=false;

            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    };

    //收到“朋友”更新通知消息重新从数据库加载初始化数据
    private BroadcastReceiver updateReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver was registered for this action only, but the action is still checked
            // before reloading.
            if(intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE")){
               reloadFromDatabase();
            }
        }
    };

    //删除不需要的朋友联系人内容
    private void removeStaleFriends(){

        // Runs off the main thread on copies of friendsList and pageFriends taken here.
        final List<FriendsInfo> shownFriends=new ArrayList<FriendsInfo>(friendsList);
        final List<FriendsInfo> latestPage=new ArrayList<FriendsInfo>(pageFriends);
        new Thread(){
            @Override
            public void run() {
                super.run();

                // This local count shadows the pageSize field and holds the number of rows in the
                // latest page.
                int pageSize=latestPage.size();
                int friendsSize=shownFriends.size();

                boolean isExist=false;

                // An empty page clears every stored row of list type "1" for this user.
                if(pageSize==0){
                    FriendsInfoManager.getInstance(activity).deleteByUserGuidAndListType(loginUserInfo.getUser_guid(),"1");
                }else{
                    for(int i=0;i<friendsSize;i++){
                        isExist=false;

                        for(int j=0;j<pageSize;j++){
                            // Marks the shown row as present if any row in the page has the same
                            // friends_id.
                            if(shownFriends.get(i).getFriends_id()==(latestPage.get(j).getFriends_id())){
                                isExist=true;
                            }
                        }

                        // A shown row is deleted only if the page lacks it and its id is greater
                        // than the page's last id. For a page of ids 90, 80, 70 and shown ids 95,
                        // 85, 60: 95 and 85 are deleted, and 60 is kept because it may belong to a
                        // later page.
                        if(isExist==false && shownFriends.get(i).getFriends_id()>latestPage.get(pageSize-1).getFriends_id()){
                            FriendsInfoManager.getInstance(activity).deleteByFriendsId(shownFriends.get(i).getFriends_id());
                        }
                    }
                }
            }
        }.start();
    }

    //从数据库重新加载“朋友”数据
    private void reloadFromDatabase(){

        // Only the shown list is rebuilt; offsetId and the refresh state stay as they are.
        friendsList.clear();

        if (FriendsInfoManager.getInstance(activity).existsFriendByUserGuid(loginUserInfo.getUser_guid())) {
            // Keeps the number of rows already shown, with one page as the minimum: 40 shown rows
            // reload 40, and 5 reload 15.
            if(friendsCount<Integer.parseInt(pageSize)){
                friendsCount=Integer.parseInt(pageSize);
            }
            friendsList.addAll(FriendsInfoManager.getInstance(activity).findFriendsPage(loginUserInfo.getUser_guid(),0, friendsCount));
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, both using the class name as the page key.
        StatService.onPageStart(activity, FocusListFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity,FocusListFragment.class.getName());
    }
}
