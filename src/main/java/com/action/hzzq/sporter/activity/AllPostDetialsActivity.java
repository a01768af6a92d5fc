/*
 * Shows one forum post in detail and lets the signed-in user like it, comment on it, report it, or
 * delete it if they wrote it. onCreate reads the post and list position from the launching Intent,
 * then initViews fills two ListView headers and seeds comments and likes from the cached PostInfo
 * record. It then asks the server for fresh comment and like lists. Every server reply lands in a
 * Volley listener that updates the local record, mutates the shared lists in place and notifies
 * the adapters. Likes, new comments and deletions are broadcast with the caller's position so a
 * list screen can update its own row.
 */
package com.action.hzzq.sporter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.LikeListAdapter;
import com.action.hzzq.sporter.adapter.PostFollowAdapter;
import com.action.hzzq.sporter.adapter.PostImageAdapter;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.model.LikeInfo;
import com.action.hzzq.sporter.model.PostDiscussInfo;
import com.action.hzzq.sporter.view.HorizontalListView;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.facebook.drawee.view.SimpleDraweeView;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one AllPostInfo from the Intent as the source for header fields and request ids, and the
 * cached PostInfo row as the local copy that each network success rewrites.
 */
public class AllPostDetialsActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private LocalBroadcastManager broadcastManager;
    private AllPostInfo allPostInfo;
    private PostInfo postInfo;
    private LoginUserInfo loginUserInfo;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    private LinearLayout userBackground;
    private SimpleDraweeView userImage;
    private TextView userName;
    private TextView postDate;
    private TextView postContent;
    private GridView imageGrid;
    private ImageView likeIcon;
    private HorizontalListView likeAvatarList;
    private RelativeLayout likeLayout;
    private EditText contentEdit;
    private Button sendButton;

    private ListView listView;
    private PostFollowAdapter adapter;
    private View postHeadView;
    private View likeHeadView;
    private LikeListAdapter likeAdapter;

    /**
     * Handed by reference to PostFollowAdapter and later only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the same list object.
     */
    private List<PostDiscussInfo> discussData = new ArrayList<>();
    /**
     * Shared with LikeListAdapter in the same way as discussData: mutated in place, followed by
     * notifyDataSetChanged.
     */
    private List<LikeInfo> likeInfoList = new ArrayList<LikeInfo>();
    private PopupWindow morePopup;

    /**
     * Opaque row index from the caller, echoed back unchanged in every broadcast so the receiver
     * can find the row to patch.
     */
    private String position;
    /**
     * Needed only by deleteByForumId, which takes the forum type along with the user and post ids.
     */
    private String forum_type;
    private String is_leader_value;
    private String is_member_value;
    private LoadingPopupWindow waitPop;

    private int lastItem=0;

    /**
     * Extras must be read before initViews, which dereferences allPostInfo at once to fill the
     * header; the login record must also be loaded first because initViews queries the cache with
     * its user_guid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_all_post_detials);
        activity = this;
        loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        broadcastManager = LocalBroadcastManager.getInstance(activity);

        Intent intent = this.getIntent();
        if(intent != null){
            allPostInfo = (AllPostInfo) intent.getSerializableExtra("info");
            position = intent.getStringExtra("position");
            is_leader_value = intent.getStringExtra("is_leader");
            is_member_value = intent.getStringExtra("is_member");
            forum_type = intent.getStringExtra("forum_type");
        }
        initViews();
        initWaitting();
    }
    /**
     * Dismissing the loading popup here keeps a still-showing window from outliving the Activity.
     * Nulling it makes the delete listeners' null check skip dismissal if a reply arrives after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(waitPop!=null && waitPop.isShowing()){
            waitPop.dismiss();
        }
        waitPop = null;
    }
    /**
     * Built once per Activity and shown only by deletePost; the delete listeners dismiss it.
     */
    private void initWaitting() {
        View contentV = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null,false);
        waitPop = new LoadingPopupWindow(contentV, activity);
    }

    /**
     * Binds the two header layouts, fills the post header from allPostInfo, shows cached comments
     * and likes, then fires the two refresh requests. The cached data is drawn first so the screen
     * is filled before any reply returns.
     */
    private void initViews() {

        leftLayout = (LinearLayout)findViewById(R.id.ib_allpostdetials_left);
        rightLayout = (LinearLayout)findViewById(R.id.ib_allpostdetials_right);
        listView = (ListView)findViewById(R.id.listview_allpostdetials_list);
        postHeadView = getLayoutInflater().inflate(R.layout.act_all_post_detials_itemhead01, null);
        likeHeadView = getLayoutInflater().inflate(R.layout.act_all_post_detials_itemhead02, null);

        userBackground = (LinearLayout)postHeadView.findViewById(R.id.linearLayout_post_item_head_user_background);
        userImage = (SimpleDraweeView)postHeadView.findViewById(R.id.imageView_post_item_head_userimage);
        userName = (TextView)postHeadView.findViewById(R.id.textView_post_item_head_username);
        postDate = (TextView)postHeadView.findViewById(R.id.textView_post_item_head_postdate);
        postContent = (TextView)postHeadView.findViewById(R.id.textView_post_item_head_postcontent);
        imageGrid = (GridView)postHeadView.findViewById(R.id.gridView_post_item_head_postimage);

        likeAvatarList = (HorizontalListView)likeHeadView.findViewById(R.id.horizontallistview_post_item_head_likelist);
        likeLayout = (RelativeLayout)likeHeadView.findViewById(R.id.relativeLayout_post_item_head_like);
        likeIcon = (ImageView)likeHeadView.findViewById(R.id.imageView_post_item_head_like);

        sendButton = (Button)findViewById(R.id.button_allpostdetials_send);
        contentEdit = (EditText)findViewById(R.id.editText_allpostdetials_content);

        // Header text and avatar come only from the Intent's AllPostInfo, not from the cached
        // PostInfo row.
        userImage.setImageURI(Uri.parse(allPostInfo.getUser_logo()));
        userName.setText(allPostInfo.getNick_name());
        postDate.setText(allPostInfo.getForum_dtime());
        postContent.setText(allPostInfo.getForum_content());
        // The grid is sized by hand because a GridView inside a ListView header does not measure
        // its full height by itself; with no images it is hidden.
        if(allPostInfo.getForum_imgs().size() != 0){
            PostImageAdapter imageAdapter = new PostImageAdapter(activity,allPostInfo.getForum_imgs());
            imageGrid.setAdapter(imageAdapter);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageGrid.getLayoutParams(); //取控件gridView当前的布局参数

            // Row count is the ceiling of images over three columns, at 95dp per row in a
            // 285dp-wide grid. For example, 4 images give 4%3=1, so m=4/3+1=2 rows and h=190dp; 6
            // images give exactly 2 rows.
            int m = allPostInfo.getForum_imgs().size()%3==0?allPostInfo.getForum_imgs().size()/3:allPostInfo.getForum_imgs().size()/3+1;
            int h = (95)*m;
            linearParams.height =AppUtils.dpToPx(activity, h);
            linearParams.width =AppUtils.dpToPx(activity, 285);
            imageGrid.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

            imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    Intent intent = new Intent(activity, ImageDetailActivity.class);
                    // The full image list goes to the viewer, with the tapped index as the page to
                    // open first.
                    intent.putExtra("Forum_imgs", allPostInfo.getForum_imgs());
                    intent.putExtra("list_position", position);
                    startActivity(intent);
                }
            });
        }else{
            imageGrid.setVisibility(View.GONE);
        }

        // Headers are added before setAdapter, which older ListView versions require. Passing
        // false makes them non-selectable, so taps reach only the views' own listeners.
        listView.addHeaderView(postHeadView,null,false);
        listView.addHeaderView(likeHeadView,null,false);
        // The cached row for this user and post supplies the initial comment and like arrays;
        // follow_array_all holds every comment, while follow_array holds only the preview ones.
        postInfo = PostInfoManager.getInstance(activity).findLatestByForumId(loginUserInfo.getUser_guid(), allPostInfo.getForum_id());

        /*动态评论*/
        try {
            // Each cached array is parsed in its own try block, so a malformed comment string
            // still lets the like list load.
            if (!TextUtils.isEmpty(postInfo.getFollow_array_all())) {
                JSONArray followAll = new JSONArray(postInfo.getFollow_array_all());
                //添加元素
                addDiscussions(followAll);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        /*动态赞*/
        try {
            if (!TextUtils.isEmpty(postInfo.getLike_array())) {
                JSONArray likeArray = new JSONArray(postInfo.getLike_array());
                addLikes(likeArray);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The adapters are created after the cached items are added, so their first draw already
        // includes them.
        adapter = new PostFollowAdapter(activity, discussData);
        listView.setAdapter(adapter);

        likeAdapter = new LikeListAdapter(activity, likeInfoList);
        likeAvatarList.setAdapter(likeAdapter);
        // is_liked is compared as the string "1"; any other value, "0" included, shows the
        // not-liked icon.
        if(allPostInfo.getIs_liked().equals("1")){
            likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
        }else{
            likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
        }

        leftLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        userBackground.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // Both refresh calls run on every open. Each reply replaces its list and rewrites the
        // cached record.
        requestDiscussList();
        requestLikeList();
    }

    /**
     * One listener serves the Activity's own buttons and the views inside the two list headers,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_allpostdetials_left:
                finish();
                break;
            case R.id.ib_allpostdetials_right:
                showMorePopup();    //举报
                break;
            case R.id.linearLayout_post_item_head_user_background:
                openUserProfile();
                break;
            case R.id.relativeLayout_post_item_head_like:               //Like
                toggleLike();
                break;
            case R.id.button_allpostdetials_send:    //发表点击讨论
                // The keyboard is hidden before sending, so it closes even when sendComment
                // rejects the text.
                hideSoftKeyboard();
                sendComment();
                break;
            default:
                break;
        }
    }

    /*确认“举报”*/
    @SuppressLint("NewApi")
    private void showMorePopup() {
        // Builds a new popup on each tap with report, cancel and delete rows; each row dismisses
        // the popup after acting.
        View contentView = getLayoutInflater().inflate(R.layout.pop_report_view,
                null, false);
        int yOffset = AppUtils.dpToPx(activity, 5);
        int xOffset = AppUtils.dpToPx(activity, 5);
        LinearLayout feedbackLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_reportview_feedback);
        LinearLayout cancelLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_reportview_cancel);
        LinearLayout deleteLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_reportview_delete);
        View line = contentView.findViewById(R.id.delete_line);
        // The delete row and its divider appear only when the signed-in user's guid equals the
        // post author's guid.
        if (loginUserInfo.getUser_guid().equals(allPostInfo.getUser_guid())){
            deleteLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }else{
            deleteLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deletePost();
                if(morePopup != null && morePopup.isShowing()){
                    morePopup.dismiss();
                }
            }
        });
        feedbackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The report is sent as plain feedback text tagged with the post's forum id, so no
                // separate report endpoint is used.
                String str = "android{forum_id："+allPostInfo.getForum_id()+"} 举报帖子";
                sendFeedback(str);
                if(morePopup != null && morePopup.isShowing()){
                    morePopup.dismiss();
                }
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(morePopup != null && morePopup.isShowing()){
                    morePopup.dismiss();
                }
            }
        });
        // A background drawable is set so that the focusable popup can be closed with the back
        // key. It drops 5dp below the right-hand title button.
        morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopup.setAnimationStyle(R.style.UpdatePopupWindows);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(false);
        morePopup.setTouchable(true);
        morePopup.setFocusable(true);
        morePopup.showAsDropDown(rightLayout, 0, yOffset);
    }
    /*打开用户的主页*/
    private void openUserProfile(){
        // An empty user_guid is treated as signed out: a dialog offers the login screen instead of
        // opening the author's profile.
        if(TextUtils.isEmpty(loginUserInfo.getUser_guid())){
            MessageDialogHelper messageDialog = new MessageDialogHelper(activity);
            messageDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent intent = new Intent(activity,LoginActivity.class);
                    startActivity(intent);
                    arg0.cancel();
                }
            });
            messageDialog.show(getResources().getString(
                    R.string.dialog_login_text));
        }else{

            Intent intent = new Intent(activity, SearchFriendsMessageActivity.class);
            intent.putExtra("user_id", allPostInfo.getUser_guid());
            activity.startActivity(intent);
        }
    }
    /*点赞*/
    private void toggleLike() {
        // Updates optimistically: the icon, count, cached row and broadcast all change before the
        // server replies. likes_num must parse as a decimal integer, e.g. "3" becomes "2" on
        // cancel and "4" on like. The cached row must also exist, since its setters are called on
        // the lookup result.
        if (allPostInfo.getIs_liked().equals("1")) { //如果曾经已赞 --> 取消赞
            requestLikeAction("cancel", allPostInfo.getForum_id());
            likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
            allPostInfo.setLikes_num(String.valueOf(Integer.parseInt(allPostInfo.getLikes_num())-1));
            allPostInfo.setIs_liked("0");

            PostInfo post = PostInfoManager.getInstance(activity).findLatestByForumId(loginUserInfo.getUser_guid(), allPostInfo.getForum_id());
            post.setIs_liked(allPostInfo.getIs_liked());
            post.setLikes_num(allPostInfo.getLikes_num());
            PostInfoManager.getInstance(activity).update(post);
        } else {    //曾经未赞的事情
            requestLikeAction("likes", allPostInfo.getForum_id());
            likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
            allPostInfo.setLikes_num(String.valueOf(Integer.parseInt(allPostInfo.getLikes_num())+1));
            allPostInfo.setIs_liked("1");

            PostInfo post = PostInfoManager.getInstance(activity).findLatestByForumId(loginUserInfo.getUser_guid(), allPostInfo.getForum_id());
            post.setIs_liked(allPostInfo.getIs_liked());
            post.setLikes_num(allPostInfo.getLikes_num());
            PostInfoManager.getInstance(activity).update(post);
        }
        // Tells the list screen the new liked state and count for the row at position, so it can
        // refresh without reloading.
        Intent intent = new Intent();
        intent.setAction("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY");
        intent.putExtra("position", position);
        intent.putExtra("is_liked", allPostInfo.getIs_liked());
        intent.putExtra("likes_num", allPostInfo.getLikes_num());
        broadcastManager.sendBroadcast(intent);
    }


    /**
     * 获取某个帖子的评论
     */
    private void requestDiscussList() {
        // Each request carries an actioncode naming the server operation, plus user, post,
        // timestamp and a token. The token is derived from that same timestamp string and the user
        // guid, so both must come from a single getCompactDateTime call.
        HashMap<String,String> map = new HashMap<>();
        map.put("actioncode", "forum_detail_follow");
        map.put("user_guid", loginUserInfo.getUser_guid());
        map.put("forum_id", allPostInfo.getForum_id());
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
                loginUserInfo.getUser_guid()));
        RequestManager
                .getInstance(activity)
                .postJson(map, ApiConstants.FORUM_URL,
                        discussListListener, discussListErrorListener);
    }

    /**
     * On success, the whole server array replaces the cached follow_array_all and the on-screen
     * list. The clear happens only after the cached row is found, so a missing row leaves the
     * displayed comments as they were.
     */
    Response.Listener<JSONObject> discussListListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response){
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                JSONArray dataArray = apiResponse.getData();
                //更新当前帖子的讨论数据，放数据库
                PostInfo updatePostInfo = PostInfoManager.getInstance(activity).findLatestByForumId(loginUserInfo.getUser_guid(),allPostInfo.getForum_id());
                if (updatePostInfo == null) return; // the post was deleted meanwhile
                discussData.clear();
                updatePostInfo.setFollow_array_all(dataArray.toString());
                PostInfoManager.getInstance(activity).update(updatePostInfo);
                //添加元素
                addDiscussions(dataArray);
                adapter.notifyDataSetChanged();
            } else {
                showErrorMessage(apiResponse.getErrorCode(),
                        apiResponse.getErrorMessage());
            }
        }
    };

    /**
     * Network failures reach the same error display with an empty error code and Volley's message.
     */
    Response.ErrorListener discussListErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * Reads user_guid and user_logo from each element. A missing key throws, which ends the loop
     * at that element; entries added before it stay in the list.
     */
    private  void  addLikes(JSONArray dataArray){
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);

                LikeInfo info = new LikeInfo();
                info.setUser_guid(object.getString("user_guid"));
                info.setUser_logo(object.getString("user_logo"));
                likeInfoList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element must carry all five keys read here; the first element lacking one stops
     * parsing, keeping only the earlier comments. The cached JSON strings built in commentListener
     * are parsed here too, so they must use these same key names.
     */
    private  void  addDiscussions(JSONArray dataArray){
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject object = dataArray.getJSONObject(i);

                PostDiscussInfo info = new PostDiscussInfo();
                info.setForum_follow_content(object.getString("forum_follow_content"));
                info.setForum_follow_dtime(object.getString("forum_follow_dtime"));
                info.setNick_name(object.getString("nick_name"));
                info.setForum_follow_id(object.getString("forum_follow_id"));
                info.setUser_guid(object.getString("user_guid"));

                discussData.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取赞列表
     */
    private void requestLikeList() {
        // Same request shape as the comment list, with a different actioncode; the reply fills
        // likeInfoList and the cached like_array.
        HashMap<String,String> map = new HashMap<>();
        map.put("actioncode", "forum_likes_users");
        map.put("user_guid", loginUserInfo.getUser_guid());
        map.put("forum_id", allPostInfo.getForum_id());
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
                loginUserInfo.getUser_guid()));
        RequestManager
                .getInstance(activity)
                .postJson(map, ApiConstants.FORUM_URL,
                        likeListListener, likeListErrorListener);
    }

    /**
     * Replaces the like avatars wholesale with the server's list. It also runs after each
     * successful like or cancel, so the avatar row follows the server state, not the optimistic
     * one.
     */
    Response.Listener<JSONObject> likeListListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                JSONArray dataArray = apiResponse.getData();
                //更新当前帖子的Like数据，放数据库
                PostInfo updatePostInfo = PostInfoManager.getInstance(activity).findLatestByForumId(loginUserInfo.getUser_guid(),allPostInfo.getForum_id());
                if (updatePostInfo == null) return; // the post was deleted meanwhile
                likeInfoList.clear();
                updatePostInfo.setLike_array(dataArray.toString());
                PostInfoManager.getInstance(activity).update(updatePostInfo);
                //添加元素
                addLikes(dataArray);
                likeAdapter.notifyDataSetChanged();
            } else {
                showErrorMessage(apiResponse.getErrorCode(),
                        apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener likeListErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * 赞操作
     * @param todo 操作，显示赞 or 取消赞
     * @param forumId 帖子ID
     */
    private void requestLikeAction(String todo, String forumId) {
        HashMap<String,String> map = new HashMap<>();
        map.put("actioncode", "forum_likes");
        map.put("user_guid", loginUserInfo.getUser_guid());
        map.put("forum_id", forumId);
        map.put("todo", todo);
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
                loginUserInfo.getUser_guid()));
        RequestManager
                .getInstance(activity)
                .postJson(map, ApiConstants.FORUM_URL,
                        likeActionListener, likeActionErrorListener);
    }

    /**
     * The like action's reply is used only as a trigger: on success the like list is fetched
     * again, and on failure the optimistic UI change stays in place.
     */
    Response.Listener<JSONObject> likeActionListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                requestLikeList();
            } else {
                showErrorMessage(apiResponse.getErrorCode(),
                        apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener likeActionErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * 发送动态的评论
     */

    private String comment = "";//点击发表的评论

    /**
     * Rejects empty text and text over 150 characters with a toast. Otherwise it clears the edit
     * box at once and posts the comment.
     */
    private void sendComment() {
        comment = contentEdit.getText().toString();
        if(TextUtils.isEmpty(comment)){
            Toast.makeText(activity, R.string.tip_post_commont_cannot_be_empty, Toast.LENGTH_LONG).show();
        }else if (comment.length() > 150){
            Toast.makeText(activity, R.string.tip_post_content_cannot_be_long, Toast.LENGTH_LONG).show();
        }else{
            contentEdit.setText("");
            HashMap<String,String> map = new HashMap<>();
            map.put("actioncode", "forum_follow_new");
            map.put("user_guid", loginUserInfo.getUser_guid());
            map.put("forum_id", allPostInfo.getForum_id());
            map.put("follow_content", comment);
            String timestamp = AppUtils.getCompactDateTime();
            map.put("timestamp", timestamp);
            map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
                    loginUserInfo.getUser_guid()));
            // comment is a shared field that a later send overwrites. The wrapper puts back the
            // text of this request before delegating, so commentListener stores the text that
            // matches this response.
            final String sentComment = comment;
            RequestManager
                    .getInstance(activity)
                    .postJson(map, ApiConstants.FORUM_URL,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    comment = sentComment;
                                    commentListener.onResponse(response);
                                }
                            }, commentErrorListener);
        }
    }

    /**
     * Builds the new comment locally from the sent text, the returned forum_follow_id and the
     * device's current time. It then appends the comment to the cached arrays, redraws from the
     * full array and broadcasts the new count.
     */
    Response.Listener<JSONObject> commentListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray data = apiResponse.getData();
                    // Only the first element of the reply's data array is read, for the new
                    // comment's id.
                    JSONObject dataObject = data.getJSONObject(0);
                    PostDiscussInfo info = new PostDiscussInfo();
                    info.setForum_follow_id(dataObject.getString("forum_follow_id"));//评论的ID
                    info.setForum_follow_content(comment);//评论的内容
                    String forum_follow_dtime = AppUtils.getCurrentDateTime();
                    info.setForum_follow_dtime(forum_follow_dtime);
                    info.setNick_name(loginUserInfo.getNickname());//发表评论的人的昵称
                    info.setUser_guid(loginUserInfo.getUser_guid());//发表评论的人的global_id
                    Gson gson = new Gson();
                    String strDataObject = gson.toJson(info);
                    PostInfo updatePostInfo = PostInfoManager.getInstance(activity).findLatestByForumId(loginUserInfo.getUser_guid(), allPostInfo.getForum_id());
                    if (updatePostInfo == null) return; // the post was deleted meanwhile
                    // The cached array is extended by string splicing, not parsing. For example,
                    // "[{a}]" loses its last "]" and becomes "[{a}" + "," + "{b}]" = "[{a},{b}]".
                    // An empty or "[]" value starts a fresh one-element array instead.
                    if (TextUtils.isEmpty(updatePostInfo.getFollow_array_all()) || updatePostInfo.getFollow_array_all().equals("[]")) {
                        updatePostInfo.setFollow_array_all("[" + strDataObject + "]");
                    } else {
                        //更新所有评论的bean数据
                        updatePostInfo.setFollow_array_all(updatePostInfo.getFollow_array_all().substring(0, updatePostInfo.getFollow_array_all().lastIndexOf("]")) + "," + strDataObject +"]");
                    }
                    if (TextUtils.isEmpty(updatePostInfo.getFollow_array()) || updatePostInfo.getFollow_array().equals("[]")) {
                        //更新前两条评论的bean数据
                        updatePostInfo.setFollow_array("[" + strDataObject + "]");
                    } else {
                        // The preview array grows only while it holds fewer than two comments;
                        // once it has two, new comments go into follow_array_all alone.
                        JSONArray jsonArray = new JSONArray(updatePostInfo.getFollow_array());
                        if (jsonArray.length() < 2) {
                            //更新前两条评论的bean数据
                        updatePostInfo.setFollow_array(updatePostInfo.getFollow_array().substring(0, updatePostInfo.getFollow_array().lastIndexOf("]")) + "," + strDataObject + "]");
                        }
                    }
                    // The list is rebuilt from the spliced full array, not from the server, so the
                    // count set next is the number of comments that parsed. For example, three
                    // cached comments plus the new one give "4".
                    discussData.clear();
                    addDiscussions(new JSONArray(updatePostInfo.getFollow_array_all()));
                    adapter.notifyDataSetChanged();
                    updatePostInfo.setForum_follows_num(String.valueOf(discussData.size()));
                    PostInfoManager.getInstance(activity).update(updatePostInfo);

                    // Carries the new count and the PostDiscussInfo itself, so the receiver can
                    // add it to the row's preview.
                    Intent intent = new Intent();
                    intent.setAction("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY");
                    intent.putExtra("position", position);
                    intent.putExtra("forum_follows_num", updatePostInfo.getForum_follows_num());
                    intent.putExtra("info", info);
                    broadcastManager.sendBroadcast(intent);

                    Toast.makeText(activity, R.string.tip_comments_success, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                }
            } else {
                showErrorMessage(apiResponse.getErrorCode(),
                        apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener commentErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
        }
    };


    /**
     * 删除帖子，成功后发广播通知列表页刷新数据
     */
    private void deletePost() {
        // The loading popup blocks the screen until either delete listener dismisses it.
        waitPop.showAtLocation(rightLayout, Gravity.CENTER, 0, 0);
        HashMap<String,String> map = new HashMap<>();
        map.put("actioncode", "forum_delete");
        map.put("user_guid", loginUserInfo.getUser_guid());
        map.put("forum_id", allPostInfo.getForum_id());
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
                loginUserInfo.getUser_guid()));
        RequestManager.getInstance(activity).postJson(map, ApiConstants.FORUM_URL,
                deleteListener, deleteErrorListener);
    }

    /**
     * Dismisses the loading popup first on both outcomes. On success it deletes the cached row,
     * broadcasts the position so the list drops that row, and closes the screen.
     */
    Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            if (waitPop != null && waitPop.isShowing()) {
                waitPop.dismiss();
            }
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                PostInfoManager.getInstance(activity).deleteByForumId(loginUserInfo.getUser_guid(),forum_type,allPostInfo.getForum_id());

                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.DELETE_POST");
                intent.putExtra("position", position);
                broadcastManager.sendBroadcast(intent);
                finish();
            } else {
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

        }
    };

    /**
     * On a network failure the loading popup is dismissed and a toast shown, and the screen stays
     * open.
     */
    Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            if (waitPop != null && waitPop.isShowing()) {
                waitPop.dismiss();
            }
            AppUtils.showToast(activity, "", arg0.getMessage());
        }
    };

    /**
     * 发送反馈信息
     * @param feedback 反馈内容
     */
    private void sendFeedback(String feedback) {

        // Feedback goes to the settings endpoint, not the forum one, and carries no forum_id key;
        // the post id is only inside the text.
        HashMap<String,String> map = new HashMap<>();
        map.put("actioncode", "feedback");
        map.put("user_guid", loginUserInfo.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        map.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),
                loginUserInfo.getUser_guid()));

        map.put("feedback_content", feedback);
        map.put("feedback_type", "");

        RequestManager
                .getInstance(activity)
                .postJson(map, ApiConstants.SETTING_URL,
                        feedbackListener, feedbackErrorListener);
    }

    /**
     * Success only shows a toast; nothing local is changed.
     */
    Response.Listener<JSONObject> feedbackListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                Toast.makeText(activity, R.string.tip_report_successfully, Toast.LENGTH_LONG).show();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener feedbackErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            showErrorMessage("", arg0.getMessage());
        }
    };


}
