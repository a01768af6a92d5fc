/*
 * Binds a feed of posts to list rows. Each row shows the author, source, text, an image grid sized
 * by image count, and like and comment counts. A tap on the like control updates the post object
 * in the shared list, the row's views and the locally cached record right away, then sends a like
 * or cancel request whose reply is checked only to show an error. Taps on the comment control,
 * avatar, source or text open other screens. The comment and avatar paths first require a login
 * and otherwise show a dialog that leads to the login screen.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.CirclePageDetialsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.manager.CirclePageManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.CirclePageInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.roger.quickviewpage.ImageDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *  动态列表的适配器
 */
public class CirclePageAdapter extends BaseAdapter {

    /**
     * The like handler mutates these post objects in place, so the caller's list sees the changed
     * like state and count.
     */
    private ArrayList<AllPostInfo> posts;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Captured once at construction; an empty user guid here is how the like and comment taps
     * decide the user is not logged in.
     */
    private LoginUserInfo loginUser;

    public CirclePageAdapter(Context context, ArrayList<AllPostInfo> list, LoginUserInfo user) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        posts = list;
        loginUser = user;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CirclePageHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.act_circle_page_item,
                    parent, false);
            holder = new CirclePageHolder();
            holder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.imageView_circlepage_userimage);
            holder.userNameText = (TextView) convertView.findViewById(R.id.textView_circlepage_username);
            holder.fromTypeLayout=(LinearLayout)convertView.findViewById(R.id.linearLayout_circlepage_fromtype_click);
            holder.postTypeText = (TextView) convertView.findViewById(R.id.textView_circlepage_posttype);
            holder.postContentText = (TextView) convertView.findViewById(R.id.textView_circlepage_postcontent);
            holder.imageGrid = (GridView) convertView.findViewById(R.id.gridView_circlepage_postimage);
            holder.postDateText = (TextView) convertView.findViewById(R.id.textView_circlepage_postdate);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_circlepage_like_click);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.imageView_circlepage_like);
            holder.likeNumText = (TextView) convertView.findViewById(R.id.textView_circlepage_like_num);
            holder.followLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_circlepage_follow_click);
            holder.followNumText = (TextView) convertView.findViewById(R.id.textView_circlepage_follow_num);

            convertView.setTag(holder);
        } else {
            holder = (CirclePageHolder) convertView.getTag();
        }

        holder.userNameText.setText(posts.get(position).getNick_name());
        holder.postDateText.setText(posts.get(position).getForum_dtime());

        holder.postTypeText.setText("来自：" + posts.get(position).getTarget_from());
        // A fixed query suffix is appended to the logo URL before it is parsed.
        holder.avatarImage.setImageURI(Uri.parse(posts.get(position).getUser_logo() + "?imageView2/2/w/100/h/100"));
        holder.postContentText.setText(posts.get(position).getForum_content());

        // 点赞状态显示
        if (posts.get(position).getIs_liked().equals("1")) {//「1」为点赞过            「0」为未点赞
            holder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
        } else {
            holder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
        }
        // Counts are stored as strings and shown unchanged; an is_liked value other than "1" above
        // is treated as not liked.
        holder.likeNumText.setText(posts.get(position).getLikes_num());
        holder.followNumText.setText(posts.get(position).getForum_follows_num());

        // 动态图片显示
        if (posts.get(position).getForum_imgs().size() != 0) {
            holder.imageGrid.setVisibility(View.VISIBLE);
            // A new image adapter is made on every bind because the recycled grid may hold a
            // different post's images.
            PostImageAdapter postImageAdapter = new PostImageAdapter(context, posts.get(position).getForum_imgs());
            holder.imageGrid.setAdapter(postImageAdapter);

            //设置图片grid高度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageGrid.getLayoutParams();
            // The row count is the image count divided by 3, rounded up: 3 images give 1 row
            // (95dp), and 4 images give 4/3 = 1 plus 1 = 2 rows (190dp).
            final int gridHeight;
            if (posts.get(position).getForum_imgs().size() % 3 == 0) {
                gridHeight = posts.get(position).getForum_imgs().size() / 3;
            } else {
                gridHeight = (posts.get(position).getForum_imgs().size() / 3) + 1;
            }
            layoutParams.height = AppUtils.dpToPx(context, 95 * gridHeight);
            layoutParams.width = AppUtils.dpToPx(context, 285.0F);
            holder.imageGrid.setLayoutParams(layoutParams);

            // The outer position picks the post, and position2 is the tapped image's index within
            // that post's images, passed on so the viewer can open at it.
            holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    intent.putExtra("Forum_imgs", posts.get(position).getForum_imgs());
                    intent.putExtra("list_position", position2);
                    context.startActivity(intent);
                }
            });

        } else {
            // A recycled row may have shown a grid before, so posts without images must hide it
            // explicitly.
            holder.imageGrid.setVisibility(View.GONE);
        }

        final CirclePageHolder clickHolder = holder;

        //点赞点击事件
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view and local data are updated before the server replies, so the icon and
                // count change at once.
                if (!TextUtils.isEmpty(loginUser.getUser_guid())) {
                    if (posts.get(position).getIs_liked().equals("1")) {// 点赞后取消
                        sendLikeRequest("cancel", posts.get(position).getForum_id());
                        clickHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);

                        posts.get(position).setIs_liked("0");
                        // The count must parse as a decimal integer; "5" becomes "4" here, and a
                        // non-numeric count makes parseInt throw.
                        posts.get(position).setLikes_num(String.valueOf(Integer.parseInt(posts.get(position).getLikes_num()) - 1));
                        clickHolder.likeNumText.setText(posts.get(position).getLikes_num());

                        // The cached record for this user and post is loaded and given the same
                        // liked flag and count, so the local store agrees with the list.
                        CirclePageInfo info = CirclePageManager.getInstance(context).getLatestByUserAndForumId(loginUser.getUser_guid(), posts.get(position).getForum_id());
                        info.setIs_liked(posts.get(position).getIs_liked());
                        info.setLikes_num(posts.get(position).getLikes_num());

                        CirclePageManager.getInstance(context).updateInfo(info);
                    } else {// 未点赞点赞
                        // Mirror of the cancel branch: it sends "likes", sets the flag to "1" and
                        // adds one, so "4" becomes "5".
                        sendLikeRequest("likes", posts.get(position).getForum_id());
                        clickHolder.likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);

                        posts.get(position).setIs_liked("1");
                        posts.get(position).setLikes_num(String.valueOf(Integer.parseInt(posts.get(position).getLikes_num()) + 1));
                        clickHolder.likeNumText.setText(posts.get(position).getLikes_num());

                        CirclePageInfo info = CirclePageManager.getInstance(context).getLatestByUserAndForumId(loginUser.getUser_guid(), posts.get(position).getForum_id());
                        info.setIs_liked(posts.get(position).getIs_liked());
                        info.setLikes_num(posts.get(position).getLikes_num());

                        CirclePageManager.getInstance(context).updateInfo(info);

                    }
                } else {// 没有登录先登录
                    // The dialog's positive button opens the login screen and then dismisses the
                    // dialog.
                    MessageDialogHelper helper = new MessageDialogHelper(context);
                    helper.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    helper.show(context.getResources().getString(R.string.dialog_login_text));
                }
            }
        });

        // 评论点击事件
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen needs a login, judged by the guid captured at
                // construction.
                if (!TextUtils.isEmpty(loginUser.getUser_guid())) {
                    Intent intent = new Intent(context, CirclePageDetialsActivity.class);
                    // The position is sent as a String extra, and the post itself is sent as a
                    // Serializable extra.
                    intent.putExtra("position", String.valueOf(position));
                    intent.putExtra("info", (Serializable) posts.get(position));
                    context.startActivity(intent);
                } else {
                    MessageDialogHelper helper = new MessageDialogHelper(context);
                    helper.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    helper.show(context.getResources().getString(R.string.dialog_login_text));
                }
            }
        });

        // 图片头像点击事件
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the like and comment taps, this reads the latest login from the manager
                // at tap time, so a login made after the adapter was built is seen here.
                if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(context).getLatestLogin().getUser_guid())) {
                    //提示登陆
                    MessageDialogHelper helper = new MessageDialogHelper(context);
                    helper.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    helper.show(context.getResources().getString(R.string.dialog_login_text));
                } else {
                    Intent intent = new Intent(context, SearchFriendsMessageActivity.class);
                    intent.putExtra("user_id", posts.get(position).getUser_guid());
                    context.startActivity(intent);
                }
            }
        });

        // 来自theme点击事件
        holder.fromTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forum_type of "1" means the post comes from a team, and target_id is a team
                // id; any other value treats target_id as an activity id.
                if (posts.get(position).getForum_type().equals("1")) {
                    Intent intent = new Intent(context, SearchTeamsMessageActivity.class);
                    intent.putExtra("team_id", posts.get(position).getTarget_id());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, ActionDetailsActivity.class);
                    intent.putExtra("activity_id", posts.get(position).getTarget_id());
                    context.startActivity(intent);
                }

            }
        });

        // 文本点击事件
        holder.postContentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post text opens the same detail screen as the comment control, but with no
                // login check.
                Intent intent = new Intent(context, CirclePageDetialsActivity.class);
                intent.putExtra("position", String.valueOf(position));
                intent.putExtra("info", (Serializable) posts.get(position));// 实现Serializable接口的类
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Shared by every like request; a successful reply does nothing, because the row was already
     * updated on tap, and a failed one shows its code and message as a toast.
     */
    Response.Listener<JSONObject> loadListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (!apiResponse.isSuccess()) {
                AppUtils.showToast(context, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

        }
    };

    /**
     * Network or parse failures have no API error code, so an empty code is passed with the
     * library's message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.showToast(context, "", error.getMessage());
        }
    };

    /**
     * 点赞接口相关
     */
    private void sendLikeRequest(String todo, String forumId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "forum_likes");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("forum_id", forumId);
        params.put("todo", todo);
        // The token is signed from this same timestamp and the user guid, so both values must come
        // from this one call and be sent together.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
        params.put("token", token);
        RequestManager.getInstance(context).postJson(params, ApiConstants.FORUM_URL, loadListener, errorListener);
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip the lookups.
     */
    public class CirclePageHolder { // itemView view
        public SimpleDraweeView avatarImage;
        public TextView userNameText;
        public TextView postTypeText;
        public TextView postContentText;
        public GridView imageGrid;
        public TextView postDateText;
        public LinearLayout likeLayout;
        public ImageView likeIcon;
        public TextView likeNumText;
        public LinearLayout followLayout;
        public TextView followNumText;
        public LinearLayout fromTypeLayout;
    }
}
