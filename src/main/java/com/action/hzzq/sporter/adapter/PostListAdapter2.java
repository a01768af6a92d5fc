/*
 * Feeds a RecyclerView with a forum post list framed by a header row at adapter position 0 and a
 * load-more footer at the last position, so a post's list index is its adapter position minus 1.
 * The header shows a banner for the user's queued post. The banner is set from the stored
 * SendForumsInfo draft when the header binds, and from three broadcasts the constructor registers
 * for; the owner must call unregisterSendReceiver when done. Each post row binds author, text, an
 * image grid, likes and up to two replies, and its tap handlers read the latest login before
 * liking, opening details or a profile. Likes and deletes go out as signed JSON requests: a like
 * updates the row and cached PostInfo at once, while a delete removes the row only after the
 * server reports success.
 */
package com.action.hzzq.sporter.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.AllPostDetialsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.PublishPostingActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.greendao.SendForumsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.manager.SendForumsManager;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.service.MainService;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.roger.quickviewpage.ImageDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PostListAdapter2  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The constructor stores the caller's list itself, so removals on delete and like changes made
     * here show up in the caller's list too.
     */
    private List<AllPostInfo> posts;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Flags compared against "1"; isLeader decides whether the delete icon shows, and both flags
     * are passed on to the detail screen.
     */
    private String isMember;
    private String isLeader;
    /**
     * Replaced with the latest login on most taps and requests, so after the first action it holds
     * the most recent login rather than the one passed in.
     */
    private LoginUserInfo loginUserInfo;
    /**
     * Index into posts of the post awaiting a delete reply; -1 until the first confirmed delete,
     * read by deleteSuccessListener.
     */
    private int deletePosition=-1;
    /**
     * Forum type key used with the user guid to find cached PostInfo rows and, with sendTag, the
     * queued SendForumsInfo draft.
     */
    private String forumType="";
    /**
     * Passed to PublishPostingActivity both when writing a new post and when reopening a stored
     * draft.
     */
    private final String activityId;
    /**
     * Set by bindHeader; null until the header row has been bound, which the receiver checks
     * before writing to it.
     */
    private HeaderHolder headerHolder;
    /**
     * Queued post record for this user, forum type and send tag, reloaded by updateSendingTip and
     * on a send-error broadcast; openSendingPost does nothing while it is null.
     */
    private SendForumsInfo sendForumsInfo;
    /**
     * Third lookup key, after user guid and forum type, for the stored draft.
     */
    private final String sendTag;
    /**
     * Runs on the thread that created the adapter; message 1, posted 2500 ms after a success
     * broadcast, hides the sending banner again.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // 发送标签
                    headerHolder.sendingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Maps each of the three send actions to a banner state: sending shows an animated sending
     * icon, update_post_list shows a success icon that the handler hides after 2.5 s, and the
     * error action shows an error icon and reloads the draft so a tap on the banner can reopen it.
     */
    private BroadcastReceiver sendReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Until the header row is bound there is no banner to set; bindHeader reads the draft then.
            if(headerHolder==null) return;
            String action = intent.getAction();
            if(action.equals("com.action.hzzq.sporter.update_post_list")){
                headerHolder.sendingLayout.setBackgroundColor(context.getResources().getColor(R.color.tip_posting_sending_success));
                headerHolder.sendingText.setText(R.string.tip_post_activity_layout_sending_success);
                // The banner icon is a bundled drawable loaded through Fresco by prefixing its
                // resource id with AppConstants.RES_URL_PREFIX.
                ImageRequest req = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_send_success))
                        .build();
                AbstractDraweeController cont = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(req).setAutoPlayAnimations(false).build();
                headerHolder.sendingImage.setController(cont);
                headerHolder.sendingLayout.setVisibility(View.VISIBLE);
                // Only the success banner hides itself; the sending and error banners stay until
                // the next broadcast or header bind.
                handler.sendEmptyMessageDelayed(1, 2500);
            }else if(action.equals("com.action.hzzq.sporter.send_publish_posting_inbackground")){
                headerHolder.sendingLayout.setBackgroundColor(context.getResources().getColor(R.color.tip_posting_sending));
                headerHolder.sendingText.setText(R.string.tip_post_activity_layout_sending);
                ImageRequest req = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_sending))
                        .build();
                AbstractDraweeController cont = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(req).setAutoPlayAnimations(true).build();
                headerHolder.sendingImage.setController(cont);
                headerHolder.sendingLayout.setVisibility(View.VISIBLE);
            }else if (action.equals("com.action.hzzq.sporter.update_post_list_error")){
                headerHolder.sendingLayout.setBackgroundColor(context.getResources().getColor(R.color.tip_posting_sending_error));
                headerHolder.sendingText.setText(R.string.tip_post_activity_layout_sending_error);
                ImageRequest req = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_send_error))
                        .build();
                AbstractDraweeController cont = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(req).setAutoPlayAnimations(false).build();
                headerHolder.sendingImage.setController(cont);
                headerHolder.sendingLayout.setVisibility(View.VISIBLE);
                // This local shadows the field, so the field keeps whatever login it last held.
                LoginUserInfo  loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
                sendForumsInfo = SendForumsManager.getInstance(context)
                        .findByUserTypeTarget(loginUserInfo.getUser_guid(),forumType,sendTag);
            }
        }
    };

    /**
     * Registers the receiver at once, so from construction on the adapter reacts to the three send
     * actions until unregisterSendReceiver is called.
     */
    public PostListAdapter2(Context context,ArrayList<AllPostInfo> posts,LoginUserInfo loginUserInfo,
                            String is_member,String isLeader,String forumType,final String sendTag,
                            final String activityId){
        this.isMember=is_member;
        this.isLeader=isLeader;
        this.loginUserInfo=loginUserInfo;
        this.forumType=forumType;
        this.context = context;
        this.posts = posts;
        this.sendTag=sendTag;
        this.activityId=activityId;
        this.inflater = LayoutInflater.from(context);
        registerSendReceiver();
    }
    /**
     * The owner must call this once the adapter is no longer used, since the constructor
     * registered the receiver on this context; calling it a second time makes Android throw
     * IllegalArgumentException.
     */
    public void unregisterSendReceiver(){
        context.unregisterReceiver(sendReceiver);
    }

    /**
     * The filter admits only the three post-sending actions that sendReceiver handles.
     */
    private void registerSendReceiver() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.action.hzzq.sporter.update_post_list");
        filter.addAction("com.action.hzzq.sporter.send_publish_posting_inbackground");
        filter.addAction("com.action.hzzq.sporter.update_post_list_error");
        context.registerReceiver(sendReceiver,filter);
    }
    /**
     * View types: the header at position 0 (-1), posts (0), and the load-more footer at the last
     * position (1).
     */
    private final static int TYPE_FOOTER = 1;
    private final static int TYPE_ITEM = 0;
    private final static int TYPE_HEADER = -1;



    /**
     * Post holders copy the current listener when created, so setOnItemActionListener must be
     * called before rows are created for their taps to be forwarded.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // 普通item
        if (viewType == TYPE_ITEM) {
            viewHolder = new PostHolder(inflater.inflate(R.layout.act_all_post_item,
                    parent, false),listener);
            return viewHolder;
        }
        // 底部
        else if (viewType == TYPE_FOOTER) {
            // 加载更多
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pull_to_load_footer, null);
            // The footer is inflated without a parent, so it needs explicit full-width,
            // wrap-content layout params.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Kept in a field so setFooterVisibility can toggle the footer later; it starts
            // hidden.
            footerHolder = new LoadMoreHolder(view);
            footerHolder.setFooterVisible(View.GONE);
            viewHolder = footerHolder;
        }
        // Header
        else if (viewType == TYPE_HEADER) {
            View headerLayout=inflater.inflate(R.layout.act_detials_post_head, parent, false);
            viewHolder = new HeaderHolder(headerLayout);
        }

        // Header and footer holders reach this return; post holders returned above.
        return  viewHolder;
    }

    /**
     * The footer is never bound here; only setFooterVisibility changes it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostHolder){
            bindPost(holder,position);
        }else if (holder instanceof HeaderHolder){
            bindHeader(holder,position);
        }
    }

    /**
     * Hides the banner first, then lets updateSendingTip show it again if a stored draft is
     * pending or failed, so a rebound header reflects the stored state rather than the last
     * broadcast. The new-post button leads to openPublishPost and the banner to openSendingPost.
     */
    private void bindHeader(RecyclerView.ViewHolder holder, int position) {
        this.headerHolder = (HeaderHolder) holder;
        this.headerHolder.sendingLayout.setVisibility(View.GONE);
        updateSendingTip(loginUserInfo);
        this.headerHolder.newPostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPublishPost();
            }
        });
        this.headerHolder.sendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSendingPost();
            }
        });
    }
    /**
     * Looks up the draft by user guid, forum type and send tag. is_ok "-1" shows the animated
     * sending banner, but only while MainService reports it is running; "0" shows the error
     * banner. Any other value, or no draft at all, leaves the banner hidden as bindHeader left it.
     */
    private void updateSendingTip(LoginUserInfo  loginUserInfo) {
        sendForumsInfo = SendForumsManager.getInstance(context)
                .findByUserTypeTarget(loginUserInfo.getUser_guid(),forumType,sendTag);
        if (sendForumsInfo!=null){
            if (sendForumsInfo.getIs_ok().equals("-1")){
                boolean serviceRunning = MainService.isRunning();
                if (serviceRunning){
                    headerHolder.sendingLayout.setBackgroundColor(context.getResources().getColor(R.color.tip_posting_sending));
                    headerHolder.sendingText.setText(R.string.tip_post_activity_layout_sending);
                    ImageRequest req = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_sending))
                            .build();
                    AbstractDraweeController cont = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(req).setAutoPlayAnimations(true).build();
                    headerHolder.sendingImage.setController(cont);
                    headerHolder.sendingLayout.setVisibility(View.VISIBLE);
                }
            }else if(sendForumsInfo.getIs_ok().equals("0")){
                headerHolder.sendingLayout.setBackgroundColor(context.getResources().getColor(R.color.tip_posting_sending_error));
                headerHolder.sendingText.setText(R.string.tip_post_activity_layout_sending_error);
                ImageRequest req = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.icon_post_send_error))
                        .build();
                AbstractDraweeController cont = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(req).setAutoPlayAnimations(false).build();
                headerHolder.sendingImage.setController(cont);
                headerHolder.sendingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows posts.get(position - 1) because adapter position 0 is the header; for example adapter
     * position 3 shows posts.get(2). Each tap handler keeps that index from bind time, so it acts
     * on the index the row had when it was bound.
     */
    private void bindPost(RecyclerView.ViewHolder holder, final int position) {
        final PostHolder postHolder = (PostHolder)holder;
        final int a=position-1;
        postHolder.userName.setText(posts.get(a).getNick_name());
        postHolder.postDate.setText(posts.get(a).getForum_dtime());
        // Loads the author's logo from its URL with a fixed query suffix appended.
        postHolder.userImage.setImageURI(Uri.parse(posts.get(a).getUser_logo()+"?imageView2/2/w/100/h/100"));
        postHolder.postContent.setText(posts.get(a).getForum_content());
        // A post with images gets a grid sized to its image count; with none the grid is set to
        // GONE, which also clears it on a recycled row.
        if (posts.get(a).getForum_imgs().size()!=0){
            postHolder.imageGrid.setVisibility(View.VISIBLE);
            PostImageAdapter imageAdapter=new PostImageAdapter(context,posts.get(a).getForum_imgs());
            postHolder.imageGrid.setAdapter(imageAdapter);
            ViewGroup.LayoutParams params = postHolder.imageGrid.getLayoutParams();
            // Assumes the grid's parent is a LinearLayout, as the cast fails for any other layout
            // params.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            int count = (posts.get(a).getForum_imgs().size());
            // Height is 95 dp per row of three images, rounded up: 4 images give 4/3+1 = 2 rows,
            // so 190 dp, and 6 images give exactly 2 rows, also 190 dp. Width is fixed at 285 dp,
            // three 95 dp cells.
            linearParams.height=AppUtils.dpToPx(context,(count%3==0?(count/3):(count/3)+1)*(95));
            linearParams.width= AppUtils.dpToPx(context,285);
            postHolder.imageGrid.setLayoutParams(linearParams);
            postHolder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {

                    // 点击图片后跳转
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    // Passes the post's full image list and the tapped index so the viewer opens
                    // on that image.
                    intent.putExtra("Forum_imgs", posts.get(a).getForum_imgs());
                    intent.putExtra("list_position", arg2);
                    context.startActivity(intent);

                }
            });
        }else {
            postHolder.imageGrid.setVisibility(View.GONE);
        }

        // The delete icon is shown only when isLeader is "1"; setting it GONE otherwise also
        // resets recycled rows.
        if(isLeader.equals("1")){
            postHolder.deleteIcon.setVisibility(View.VISIBLE);
        }else{
            postHolder.deleteIcon.setVisibility(View.GONE);
        }

        // Only the string "1" means liked; any other value shows the unliked icon.
        if(posts.get(a).getIs_liked().equals("1")){
            postHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
        }else{
            postHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
        }
        postHolder.likeCount.setText(posts.get(a).getLikes_num());
        postHolder.followCount.setText(posts.get(a).getForum_follows_num());

        // The server's reply total must be a decimal string or parseInt throws
        // NumberFormatException; it can exceed the number of replies carried in follow_array.
        int follow_num=Integer.parseInt(posts.get(a).getForum_follows_num());
        // Up to two replies are shown inline from follow_array; when the total exceeds two, a
        // third row shows the rest, e.g. a total of 5 shows "更多3条回复..".
        if(posts.get(a).getFollow_array().size()==0){
            postHolder.follow1Layout.setVisibility(View.GONE);
            postHolder.follow2Layout.setVisibility(View.GONE);
            postHolder.moreFollowLayout.setVisibility(View.GONE);
        }else if(posts.get(a).getFollow_array().size()==1){
            postHolder.follow1Layout.setVisibility(View.VISIBLE);
            postHolder.follow2Layout.setVisibility(View.GONE);
            postHolder.moreFollowLayout.setVisibility(View.GONE);
            postHolder.follow1User.setText(posts.get(a).getFollow_array().get(0).getNick_name() + "：");
            postHolder.follow1Date.setText(posts.get(a).getFollow_array().get(0).getForum_follow_dtime());
            postHolder.follow1Content.setText(posts.get(a).getFollow_array().get(0).getForum_follow_content());
        }else if(posts.get(a).getFollow_array().size()==2 && follow_num==2){
            postHolder.follow1Layout.setVisibility(View.VISIBLE);
            postHolder.follow2Layout.setVisibility(View.VISIBLE);
            postHolder.moreFollowLayout.setVisibility(View.GONE);
            postHolder.follow1User.setText(posts.get(a).getFollow_array().get(0).getNick_name() + "：");
            postHolder.follow1Date.setText(posts.get(a).getFollow_array().get(0).getForum_follow_dtime());
            postHolder.follow1Content.setText(posts.get(a).getFollow_array().get(0).getForum_follow_content());
            postHolder.follow2User.setText(posts.get(a).getFollow_array().get(1).getNick_name() + "：");
            postHolder.follow2Date.setText(posts.get(a).getFollow_array().get(1).getForum_follow_dtime());
            postHolder.follow2Content.setText(posts.get(a).getFollow_array().get(1).getForum_follow_content());
        }else if(posts.get(a).getFollow_array().size()>=2 && follow_num>2){
            postHolder.follow1Layout.setVisibility(View.VISIBLE);
            postHolder.follow2Layout.setVisibility(View.VISIBLE);
            postHolder.moreFollowLayout.setVisibility(View.VISIBLE);
            postHolder.follow1User.setText(posts.get(a).getFollow_array().get(0).getNick_name() + "：");
            postHolder.follow1Date.setText(posts.get(a).getFollow_array().get(0).getForum_follow_dtime());
            postHolder.follow1Content.setText(posts.get(a).getFollow_array().get(0).getForum_follow_content());
            postHolder.follow2User.setText(posts.get(a).getFollow_array().get(1).getNick_name() + "：");
            postHolder.follow2Date.setText(posts.get(a).getFollow_array().get(1).getForum_follow_dtime());
            postHolder.follow2Content.setText(posts.get(a).getFollow_array().get(1).getForum_follow_content());
            postHolder.moreFollowText.setText("更多" + (follow_num - 2) + "条回复..");
        }

        // 点赞
        postHolder.likeClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the like optimistically. The request is sent, then the icon, flag and
                // count change and the cached PostInfo row is updated at once, without waiting for
                // the reply; a failed reply only shows a toast. For example, likes_num "7" becomes
                // "8" on like and goes back to "7" on cancel.
                loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
                if (!TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                    if (posts.get(a).getIs_liked().equals("1")) {
                        likePost("cancel", posts.get(a).getForum_id());
                        postHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
                        posts.get(a).setIs_liked("0");
                        posts.get(a).setLikes_num(String.valueOf(Integer.parseInt(posts.get(a).getLikes_num()) - 1));
                        postHolder.likeCount.setText(posts.get(a).getLikes_num());
                        // 更新数据库
                        PostInfo postInfo = PostInfoManager.getInstance(context).findByForumId(loginUserInfo.getUser_guid(),
                                forumType, posts.get(a).getForum_id());
                        // 给需要更新的字段赋值
                        postInfo.setIs_liked(posts.get(a).getIs_liked());
                        // Only the liked flag and the count are copied into the cached row before
                        // it is saved.
                        postInfo.setLikes_num(posts.get(a).getLikes_num());
                        PostInfoManager.getInstance(context).update(postInfo);
                    } else {
                        likePost("likes", posts.get(a).getForum_id());
                        postHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
                        posts.get(a).setIs_liked("1");
                        posts.get(a).setLikes_num(String.valueOf(Integer.parseInt(posts.get(a).getLikes_num()) + 1));
                        postHolder.likeCount.setText(posts.get(a).getLikes_num());
                        // 更新数据库
                        PostInfo postInfo = PostInfoManager.getInstance(context).findByForumId(loginUserInfo.getUser_guid(),
                                forumType, posts.get(a).getForum_id());
                        // 给需要更新的字段赋值
                        postInfo.setIs_liked(posts.get(a).getIs_liked());
                        postInfo.setLikes_num(posts.get(a).getLikes_num());
                        PostInfoManager.getInstance(context).update(postInfo);
                    }
                } else {
                    // Logged-out users get a prompt whose positive button opens LoginActivity and
                    // cancels the dialog; no like is sent.
                    final MessageDialogHelper messageDialog2 = new MessageDialogHelper(context);
                    messageDialog2.setPositiveListener(new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    final String message2 = context.getResources().getString(R.string.dialog_login_text);
                    messageDialog2.show(message2);
                }
            }
        });
        // 查看所有回复
        postHolder.followClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full post view with the serialized post, the list index as a string,
                // the member and leader flags and the forum type.
                loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
                if (!TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                    Intent intent = new Intent(context, AllPostDetialsActivity.class);
                    intent.putExtra("is_member", isMember);
                    intent.putExtra("is_leader", isLeader);
                    // This is the list index, one less than the row's adapter position.
                    intent.putExtra("position", String.valueOf(a));
                    intent.putExtra("info", (Serializable) posts.get(a));
                    intent.putExtra("forum_type", forumType);
                    context.startActivity(intent);
                } else {
                    final MessageDialogHelper messageDialog2 = new MessageDialogHelper(context);
                    messageDialog2.setPositiveListener(new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    final String message2 = context.getResources().getString(R.string.dialog_login_text);
                    messageDialog2.show(message2);
                }
            }
        });
        // 判断是否点击用户名区域,验证是否登录
        postHolder.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user area acts only for logged-out users, by prompting them to log in; for a
                // logged-in user the tap does nothing.
                loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
                if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                    final MessageDialogHelper messageDialog2 = new MessageDialogHelper(context);
                    messageDialog2.setPositiveListener(new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    final String message2 = context.getResources().getString(R.string.dialog_login_text);
                    messageDialog2.show(message2);
                }
            }
        });
        // 点击删除区域,确认后删除帖子
        postHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion waits for the user to confirm; the index goes into deletePosition so
                // the success listener knows which row to drop.
                final MessageDialogHelper messageDialog2 = new MessageDialogHelper(context);
                messageDialog2.setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        deletePosition = a;
                        deletePost(posts.get(a).getForum_id());
                    }
                });
                final String message2 = context.getResources().getString(R.string.dialog_delete_actionpost_text);
                messageDialog2.show(message2);
            }
        });
        // 点击更多回复，查看所有回复
        postHolder.moreFollowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same destination and extras as tapping the reply count.
                loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
                if (!TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                    Intent intent = new Intent(context, AllPostDetialsActivity.class);
                    intent.putExtra("is_member", isMember);
                    intent.putExtra("is_leader", isLeader);
                    intent.putExtra("position", String.valueOf(a));
                    intent.putExtra("forum_type", forumType);
                    intent.putExtra("info", (Serializable) posts.get(a));
                    context.startActivity(intent);
                } else {
                    final MessageDialogHelper messageDialog2 = new MessageDialogHelper(context);
                    messageDialog2.setPositiveListener(new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    final String message2 = context.getResources().getString(R.string.dialog_login_text);
                    messageDialog2.show(message2);
                }
            }
        });
        // 点击用户头像,验证是否登录
        postHolder.userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in users go to the author's profile by user guid; logged-out users get
                // the login prompt.
                loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
                if (TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
                    final MessageDialogHelper messageDialog2 = new MessageDialogHelper(context);
                    messageDialog2.setPositiveListener(new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    final String message2 = context.getResources().getString(R.string.dialog_login_text);
                    messageDialog2.show(message2);
                } else {
                    Intent intent = new Intent(context, SearchFriendsMessageActivity.class);
                    intent.putExtra("user_id", posts.get(a).getUser_guid());
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Finds the row's views once per holder; a tap on the row itself goes to the listener given at
     * construction.
     */
    public static class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private OnItemActionListener actionListener;

        public TextView userName;
        public TextView postDate;
        public SimpleDraweeView userImage;
        public TextView postContent;
        public GridView imageGrid;
        public ImageView likeIcon;
        public TextView likeCount;
        public TextView followCount;
        public TextView follow1User;
        public TextView follow1Date;
        public TextView follow1Content;
        public TextView follow2User;
        public TextView follow2Date;
        public TextView follow2Content;

        public ImageView deleteIcon;
        public LinearLayout follow1Layout;
        public LinearLayout follow2Layout;
        public LinearLayout moreFollowLayout;
        public LinearLayout likeClick;
        public LinearLayout userLayout;
        public LinearLayout followClick;
        public TextView moreFollowText;

        public PostHolder(View itemView,OnItemActionListener actionListener) {
            super(itemView);
            this.actionListener=actionListener;
            itemView.setOnClickListener(this);

            userName = (TextView) itemView.findViewById(R.id.textView_post_item_username);
            postDate = (TextView) itemView.findViewById(R.id.textView_post_item_postdate);
            userImage = (SimpleDraweeView) itemView.findViewById(R.id.imageView_post_item_userimage);
            postContent = (TextView) itemView.findViewById(R.id.textView_post_item_postcontent);
            imageGrid = (GridView) itemView.findViewById(R.id.gridView_post_item_postimage);
            likeIcon = (ImageView) itemView.findViewById(R.id.imageView_post_item_like);
            likeCount = (TextView) itemView.findViewById(R.id.textView_post_item_like_num);
            followCount = (TextView) itemView.findViewById(R.id.textView_post_item_follow_num);
            follow1User = (TextView) itemView.findViewById(R.id.textView_post_item_follow_username01);
            follow1Date = (TextView) itemView.findViewById(R.id.textView_post_item_follow_date01);
            follow1Content = (TextView) itemView.findViewById(R.id.textView_post_item_follow_content01);
            follow2User = (TextView) itemView.findViewById(R.id.textView_post_item_follow_username02);
            follow2Date = (TextView) itemView.findViewById(R.id.textView_post_item_follow_date02);
            follow2Content = (TextView) itemView.findViewById(R.id.textView_post_item_follow_content02);

            deleteIcon = (ImageView) itemView.findViewById(R.id.imageView_post_item_delete);
            follow1Layout = (LinearLayout) itemView.findViewById(R.id.linearLayout_post_item_follow_layout01);
            follow2Layout = (LinearLayout) itemView.findViewById(R.id.linearLayout_post_item_follow_layout02);
            moreFollowLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_post_item_follow_layout03);
            likeClick = (LinearLayout) itemView.findViewById(R.id.linearLayout_post_item_like_click);
            userLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_post_item_user_background);
            followClick = (LinearLayout) itemView.findViewById(R.id.linearLayout_post_item_follow_click);
            moreFollowText = (TextView) itemView.findViewById(R.id.textView_post_item_follow_more);
        }

        @Override
        public void onClick(View v) {
            if (actionListener!=null){
                // getAdapterPosition counts the header, so the post index is this value minus 1;
                // it can be RecyclerView.NO_POSITION while the row is being removed.
                actionListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
    /**
     * The new-post button and the sending banner with its text and icon, all written by
     * sendReceiver, handler and updateSendingTip.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public LinearLayout newPostLayout;
        public LinearLayout sendingLayout;
        public TextView sendingText;
        public SimpleDraweeView sendingImage;

        public HeaderHolder(View itemView) {
            super(itemView);
            newPostLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_lookallpost_newposting);
            sendingLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_page_allpost_sendinglayout);
            sendingText = (TextView) itemView.findViewById(R.id.textView_page_allpost_sendcontent);
            sendingImage = (SimpleDraweeView) itemView.findViewById(R.id.imageview_page_allpost_sendloading);
        }
    }
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        View footerView;
        public LoadMoreHolder(View itemView) {
            super(itemView);
            footerView = itemView;
        }
        /**
         * Hiding also sets a negative top padding equal to the current height to pull the row out
         * of view; before the footer is laid out its height is 0, so the padding then changes
         * nothing. Any other visibility resets the padding to 0.
         */
        public void setFooterVisible(int visible) {
            footerView.setVisibility(visible);
            if (visible == View.GONE) {
                footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            } else {
                footerView.setPadding(0, 0, 0, 0);
            }
        }
    }
    private LoadMoreHolder footerHolder;
    @Override
    public int getItemCount() {
        // Adds two rows for header and footer, so 10 posts give 12 rows; an empty list still shows
        // header and footer, while a null list shows nothing.
        return posts!=null ? posts.size()+2 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first and relies on there being at least two rows: with 3 posts, 5
        // rows, position 4 is the footer, 0 the header, and 1 to 3 are posts.
        if ((position + 1) == getItemCount()) {
            return TYPE_FOOTER;
        }else if (position == 0) {
            return TYPE_HEADER;
        }else {
            return TYPE_ITEM;
        }
    }

    /**
     * Does nothing until onCreateViewHolder has created the footer holder.
     */
    public void setFooterVisibility(int visibility) {
        if (footerHolder!=null) {
            footerHolder.setFooterVisible(visibility);
        }
    }

    /**
     * Reopens the publisher for the stored draft by its id and the activity id; without a draft a
     * tap on the banner does nothing.
     */
    private void openSendingPost() {
        if (sendForumsInfo!=null){
            Intent intent=new Intent(context,PublishPostingActivity.class);
            intent.putExtra("activity_id",activityId);
            intent.putExtra("send_forums_id",sendForumsInfo.getSend_forums_id());
            context.startActivity(intent);
        }
    }

    /**
     * Reads the latest login; a logged-in user goes to the publisher for this activity, others get
     * the login prompt.
     */
    private void openPublishPost() {
        LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
        if (!TextUtils.isEmpty(loginUserInfo.getUser_guid())) {
            Intent intent = new Intent(context, PublishPostingActivity.class);
            intent.putExtra("activity_id",activityId);
            context.startActivity(intent);
        } else {
            final MessageDialogHelper messageDialog = new MessageDialogHelper(context);
            messageDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    dialog.cancel();
                }
            });
            final String message = context.getResources().getString(R.string.dialog_login_text);
            messageDialog.show(message);
        }
    }

    /**
     * On success, deletes the cached PostInfo row, then removes the entry at deletePosition and
     * redraws every row, which also refreshes the indexes the rows' tap handlers hold. The cache
     * delete must come before posts.remove because it reads the forum id from that entry. On
     * failure the server's error code and message are shown and the list stays as it was.
     */
    com.android.volley.Response.Listener<JSONObject> deleteSuccessListener=new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse=new ApiResponse(response);
            if(apiResponse.isSuccess()){
                // 删除数据库缓存
                PostInfoManager.getInstance(context).deleteByForumId(loginUserInfo.getUser_guid(),forumType,posts.get(deletePosition).getForum_id());
                posts.remove(deletePosition);
                notifyDataSetChanged();
            }else{
                AppUtils.showToast(context,apiResponse.getErrorCode(),apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * Network failures show the Volley message with an empty code; the row stays in the list.
     */
    com.android.volley.Response.ErrorListener deleteErrorListener=new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            AppUtils.showToast(context, "" , error.getMessage());
        }
    };
    /**
     * Sends a signed forum_delete request for the latest login. The token is built from the same
     * timestamp string that is sent with it and from the user guid, so both must come from this
     * one call. The reply goes to deleteSuccessListener or deleteErrorListener.
     */
    private void deletePost(String forum_id) {
        this.loginUserInfo= LoginUserInfoManager.getInstance(context).getLatestLogin();
        final HashMap<String, String> request = new HashMap<>();
        request.put("actioncode","forum_delete");
        request.put("user_guid",loginUserInfo.getUser_guid());
        request.put("forum_id",forum_id);
        String timestamp=AppUtils.getCompactDateTime();
        request.put("timestamp",timestamp);
        String token=SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),loginUserInfo.getUser_guid());
        request.put("token",token);
        RequestManager.getInstance(context).postJson(
                request,
                ApiConstants.FORUM_URL,
                deleteSuccessListener,
                deleteErrorListener);
    }

    /**
     * A successful like reply changes nothing, as the row was already updated on tap; only a
     * server-side failure is reported, as a toast, and the local like state keeps the value set on
     * tap.
     */
    com.android.volley.Response.Listener<JSONObject> likeSuccessListener=new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse=new ApiResponse(response);
            if(!apiResponse.isSuccess()){
                AppUtils.showToast(context,apiResponse.getErrorCode(),apiResponse.getErrorMessage());
            }
        }
    };
    com.android.volley.Response.ErrorListener likeErrorListener=new com.android.volley.Response.ErrorListener() {
        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            AppUtils.showToast(context, "" , error.getMessage());
        }
    };
    private void likePost(String todo,String forum_id) {
        this.loginUserInfo= LoginUserInfoManager.getInstance(context).getLatestLogin();
        final HashMap<String, String> request = new HashMap<>();
        request.put("actioncode","forum_likes");
        request.put("user_guid",loginUserInfo.getUser_guid());
        request.put("forum_id",forum_id);
        request.put("todo",todo);
        String timestamp=AppUtils.getCompactDateTime();
        request.put("timestamp",timestamp);
        String token=SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp),loginUserInfo.getUser_guid());
        request.put("token",token);
        RequestManager.getInstance(context).postJson(
                request,
                ApiConstants.FORUM_URL,
                likeSuccessListener,
                likeErrorListener
        );
    }
    /**
     * Only holders created after this call get the listener, because PostHolder copies it in its
     * constructor.
     */
    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener=listener;
    }
    private OnItemActionListener listener;
    /**
     * Receives taps on a whole post row with its adapter position, header included.
     */
    public interface OnItemActionListener{
        void onItemClick(View view,int position);
    }

}
